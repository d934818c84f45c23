package it.seat.android.opengl.map.internal;

import android.graphics.Point;

import it.seat.android.opengl.map.internal.interfaces.MarkersList;
import it.seat.android.opengl.map.model.BitmapDescriptor;
import it.seat.android.opengl.map.model.MarkerOptions;
import it.seat.android.opengl.map.model.Utm;
import it.seat.android.opengl.map.utils.IdGenerator;
import it.seat.android.opengl.map.utils.Ln;
import it.seat.android.opengl.map.widget.GLutils.MarkerGL;

/**
 * Internal marker implementation.
 * This class stores marker's data and delegates drawing.
 */
public class MarkerImpl implements Comparable<MarkerImpl>
{
  private static final String TAG = MarkerImpl.class.getName();

  /**
   * Identifier of the marker, obtained from IdGenerator.
   */
  private int id;

  private MarkersList layer;

  /**
   * The overall opacity of the marker.
   * 0 - completely transparent
   * 1 - completely opaque
   */
  private float alpha;

  /**
   * The rotation of the marker.
   */
  private float rotation;

  /**
   * Sets the draggability of the marker.
   */
  private boolean draggable;

  /**
   * Sets the flat setting of the marker.
   */
  private boolean flat;

  /**
   * Sets the visibility of the marker.
   */
  private boolean visible;

  /**
   * The horizontal distance of the anchor point from the left edge of the marker image.
   */
  private float anchorU;

  /**
   * The vertical position of the anchor point, relative to the marker image height.
   */
  private float anchorV;

  /**
   * The icon drawn for the marker.
   */
  private BitmapDescriptor icon;

  /**
   * Sets the location of the marker.
   */
  private Utm position;

  /**
   * Instantiates MarkerImpl with attributes specified in the given input.
   * A new id is assigned; visibility, anchor, icon and position are taken from the options.
   *
   * @param layer  The list of markers which contains this object.
   * @param opt The markerOptions.
   */
  public MarkerImpl(MarkersList layer, MarkerOptions opt)
  {
    // The id is still 0 here because it is logged before IdGenerator assigns it.
    Ln.d(TAG, "MarkerImpl " + this.id + ": " + opt);
    this.layer = layer;
    this.id = IdGenerator.getNewId();

    // Alpha, rotation, draggable and flat are not read from the options, so they start at 0 or
    // false; a new marker is fully transparent until setAlpha is called.
    visible = opt.isVisible();
    anchorU = opt.getAnchorU();
    anchorV = opt.getAnchorV();
    icon = opt.getIcon();
    position = opt.getPosition();
  }

  /**
   * Obtains the parameters of the marker associated to this object.
   *
   * @return A string containing the attributes of the marker.
   */
  @Override
  public String toString()
  {
    return toString("MarkerImpl");
  }

  /**
   * Obtains the parameters of the marker associated to this object.
   *
   * @param className The String representing the specified class name.
   * @return A string containing the attributes of the marker.
   */
  public String toString(String className)
  {
    return className + "{" +
        "id='" + id + '\'' +
        ", alpha=" + alpha +
        ", rotation=" + rotation +
        ", draggable=" + draggable +
        ", flat=" + flat +
        ", visible=" + visible +
        ", anchorU=" + anchorU +
        ", anchorV=" + anchorV +
        ", icon=" + icon +
        ", position=" + position +
        '}';
  }

  /**
   * Gets the id of the marker which is unique for a marker object.
   *
   * @return int indicating id of the marker.
   */
  public int getId()
  {
    return id;
  }

  /**
   * Checks for the visibility setting of the marker.
   *
   * @return true if marker is visible, false otherwise.
   */
  public boolean isVisible()
  {
    return visible;
  }

  /**
   * Sets the visibility of the marker.
   *
   * @param visible true to make this marker visible.
   */
  public void setVisible(boolean visible)
  {
    // Each setter asks the layer to redraw only when the value actually changes, so repeated calls
    // with the same value cost nothing.
    if (this.visible != visible){
      this.visible = visible;
      layer.forceDraw();
    }
  }

  /**
   * Gets the value between 0 (completely transparent) and 1 (completely opaque).
   *
   * @return The opacity of the marker.
   */
  public float getAlpha()
  {
    return alpha;
  }

  /**
   * Sets the opacity of the marker.
   * <p/>
   * Value between 0 (completely transparent) and 1 (completely opaque).
   *
   * @param alpha The opacity of the marker.
   */
  public void setAlpha(float alpha)
  {
    if (this.alpha != alpha) {
      this.alpha = alpha;
      layer.forceDraw();
    }
  }

  /**
   * Gets the location value for the marker.
   *
   * @return The location value of the marker.
   */
  public Utm getPosition()
  {
    return position;
  }

  /**
   * Sets the location for the marker.
   *
   * @param position The location value of the marker.
   */
  public void setPosition(Utm position)
  {
    // Positions are compared by reference, so a new Utm with equal coordinates still triggers a
    // redraw.
    if (this.position != position) {
      this.position = position;
      layer.forceDraw();
    }
  }

  /**
   * Gets the rotation of the marker.
   *
   * @return The rotation of the marker.
   */
  public float getRotation()
  {
    return rotation;
  }

  /**
   * Sets the rotation of the marker.
   *
   * @param rotation The rotation of the marker.
   */
  public void setRotation(float rotation)
  {
    if (this.rotation != rotation){
      this.rotation = rotation;
      layer.forceDraw();
    }
  }

  /**
   * Gets the draggability setting of the marker.
   *
   * @return true if current marker is draggable, false otherwise.
   */
  public boolean isDraggable()
  {
    return draggable;
  }

  /**
   * Sets the draggability setting of the marker.
   *
   * @param draggable true to make this marker draggable.
   */
  public void setDraggable(boolean draggable)
  {
    // Draggability does not affect drawing, so no redraw is forced.
    if (this.draggable != draggable){
      this.draggable = draggable;
    }
  }

  /**
   * Gets the flat setting of the marker.
   *
   * @return true if current marker is flat, false otherwise.
   */
  public boolean isFlat()
  {
    return flat;
  }

  /**
   * Sets the flat setting of the marker.
   *
   * @param flat true to make this a flat markers, false otherwise.
   */
  public void setFlat(boolean flat)
  {
    if (this.flat != flat) {
      this.flat = flat;
      layer.forceDraw();
    }
  }

  /*
   * Sets the anchor point for the marker, i.e. the point in the icon image that is
   * anchored to the marker's position on the screen.
   */
  public void setAnchor(float anchorU, float anchorV)
  {
    if (this.anchorU != anchorU || this.anchorV != anchorV) {
      this.anchorU = anchorU;
      this.anchorV = anchorV;
      layer.forceDraw();
    }
  }

  /**
   * Gets the horizontal distance of the anchor point from the left edge of the marker image.
   *
   * @return The relative position anchor.
   */
  public float getAnchorU()
  {
    return anchorU;
  }

  /**
   * Gets the vertical position of the anchor point, relative to the marker image height.
   *
   * @return The relative position anchor.
   */
  public float getAnchorV()
  {
    return anchorV;
  }

  /**
   * Sets the icon which will be drawn for the marker.
   *
   * @param bitmap for the marker.
   */
  public void setIcon(BitmapDescriptor bitmap)
  {
    if (this.icon != bitmap) {
      this.icon = bitmap;
      layer.forceDraw();
    }
  }

  /**
   * Returns an icon representing the marker.
   *
   * @return A {@link BitmapDescriptor}. It might be null if the marker icon was never set.
   */
  public BitmapDescriptor getIcon()
  {
    return icon;
  }

  /**
   * Modifies and returns the given point rather than a copy, so callers that still need the
   * unanchored position must pass a copy.
   */
  public Point calculateAnchoredScreenPosition(Point screenPos)
  {
    return subtractOffset(screenPos, anchorU, anchorV);
  }

  /**
   * Returns the marker icon width.
   *
   * @return width in pixels
   */
  public int getWidth()
  {
    // Throws if no icon was set; getHeight, getMarkerGL and anything that computes the anchor do
    // the same.
    return icon.getWidth();
  }

  /**
   * Returns the marker icon height.
   *
   * @return height in pixels
   */
  public int getHeight()
  {
    return icon.getHeight();
  }

  /**
   * Checks if an anchored touchLocation hits the marker icon, given its anchored screen coordinates.
   *
   * @param anchoredPosition     the anchored screen position
   * @param anchoredTouchLocation the anchored touch location
   *
   * @return a boolean value that indicates if the touchLocation hits the marker or not
   */
  public boolean isBitmapTouched(Point anchoredPosition, Point anchoredTouchLocation)
  {
    // The hit box is centred horizontally on the anchored x and extends downward from the anchored
    // y by the icon height; integer halving makes a 31 px wide icon accept 15 px either side.
    return anchoredTouchLocation.x >= anchoredPosition.x - getWidth() / 2 &&
           anchoredTouchLocation.x <= anchoredPosition.x + getWidth() / 2 &&
           anchoredTouchLocation.y >= anchoredPosition.y &&
           anchoredTouchLocation.y <= anchoredPosition.y + getHeight();
  }

  /**
   * Subtracts the anchor offset of the bitmap from the given point.
   *
   * @param pos     the point
   * @param anchorU the x anchor coordinate
   * @param anchorV the y anchor coordinate
   */
  private Point subtractOffset(Point pos, float anchorU, float anchorV)
  {
    // The x offset is measured from the icon centre: with anchorU 0.5 it is 0, and with anchorU 0
    // on a 40 px wide icon it is -20, shifting the point 20 px right.
    int deltaOffsetX = Math.round((anchorU - 0.5f) * getWidth());
    // The y offset is measured from the top edge: anchorV 1 on a 30 px tall icon moves the point
    // up 30 px.
    int deltaOffsetY = Math.round(getHeight() * anchorV);

    pos.x -= deltaOffsetX;
    pos.y -= deltaOffsetY;
    return pos;
  }

  /**
   * Removes the marker from the map.
   */
  public void remove()
  {
    layer.remove(this);
  }

  /**
   * Retrieves the GL representation of the marker icon.
   *
   * @return the MarkerGL object of the icon.
   */
  public MarkerGL getMarkerGL()
  {
    return icon.markerGL;
  }

  /**
   * Orders markers by position only, so two markers at the same place compare as equal.
   */
  @Override
  public int compareTo(MarkerImpl anotherMarker)
  {
    // Throws if either marker has no position.
    return position.compareTo(anotherMarker.getPosition());
  }
}
