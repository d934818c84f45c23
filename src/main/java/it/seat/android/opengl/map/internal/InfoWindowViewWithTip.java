/*
 * Wraps an info window view with four tip views, one per side, and places the whole bubble around
 * a marker's screen point. adjustInfoViewPosition picks a side. When the point is at least a tip
 * width from both side edges, the tip goes on top or bottom and the bubble is centred
 * horizontally. Otherwise the tip goes left or right and the bubble is centred vertically. The
 * method writes the bubble's top-left into pos, keeps the tip's offset inside the bubble, and
 * returns how far the tip ends up from the marker point.
 */
package it.seat.android.opengl.map.internal;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.seat.android.opengl.map.MapView;
import it.seat.android.opengl.map.R;
import it.seat.android.opengl.map.model.BitmapDescriptor;
import it.seat.android.opengl.map.widget.InfoWindowView;

public class InfoWindowViewWithTip extends InfoWindowView {
	private static final int TP_INVALID = -1;
	private static final int TP_UP = 0;
	private static final int TP_DOWN = 1;
	private static final int TP_RIGHT = 2;
	private static final int TP_LEFT = 3;	

	/**
	 * The array index is the TP_ constant, so each slot must be filled with the tip for that side.
	 */
	private final View[] mTips = new View[4]; // hold the four tip views
	private int mTipPositionIndex = TP_INVALID;
	/**
	 * Holds the marker's screen point at the start of adjustInfoViewPosition, then is overwritten
	 * with the tip's offset relative to the bubble.
	 */
	private Point mTipPosition;

	public InfoWindowViewWithTip(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		View infoWindowTipContainer = inflater.inflate(R.layout.sm_info_view_wrapper, this, true);

		mTips[TP_UP] = infoWindowTipContainer.findViewById(R.id.sm_baloon_tip_top); // order is important
		mTips[TP_DOWN] = infoWindowTipContainer.findViewById(R.id.sm_baloon_tip_bottom);
		mTips[TP_RIGHT] = infoWindowTipContainer.findViewById(R.id.sm_baloon_tip_right);
		mTips[TP_LEFT] = infoWindowTipContainer.findViewById(R.id.sm_baloon_tip_left);
		mTipPosition = new Point();
	}

	@Override
	public Point getTipPosition() {
		return mTipPosition;
	}

	@Override
	public float adjustInfoViewPosition(MapView viewAssociated, Point pos, InfoWindow infoViewMarker, int viewWidth, int viewHeight) {
		int newTipPositionIndex;
		BitmapDescriptor markerBitmap = infoViewMarker.getMarkerImpl().getIcon();
		// The top tip's width and the bottom tip's height are used as the size of every tip.
		int tipsWidth = mTips[TP_UP].getMeasuredWidth();
		int tipsHeight = mTips[TP_DOWN].getMeasuredHeight();
		
		mTipPosition.set(pos.x, pos.y);
		// Example on a 1080-wide map with 40-wide tips: x=20 takes the side branch, while x=500
		// takes the top/bottom branch.
		if ((pos.x >= tipsWidth) && (pos.x <= (viewAssociated.getWidth() - tipsWidth))) {
			// infoY is the screen y of the icon's bottom edge; an anchorV of 0.5 with a 60-pixel
			// icon gives pos.y+30.
			int infoY = (int) (pos.y + ((1.0f - infoViewMarker.getMarkerImpl().getAnchorV()) * markerBitmap.getHeight()));
			// When there is room for the bubble and the icon above the marker, the tip points down
			// and the bubble is placed above the icon.
			if (infoY > viewHeight + markerBitmap.getHeight()) {
				newTipPositionIndex = TP_DOWN;

				// If the icon's top is below the map's bottom edge, the bubble is pinned to the
				// bottom of the map.
				if ((pos.y - (markerBitmap.getHeight() * infoViewMarker.getMarkerImpl().getAnchorV())) > viewAssociated.getHeight()) {
					pos.y = viewAssociated.getHeight() - viewHeight;
				} else {
					// Otherwise the bubble's bottom meets the icon's top; for example, viewHeight
					// 100, a 60-pixel icon and anchorV 1 move pos.y up by 160.
					int detaY = (int) (viewHeight + (markerBitmap.getHeight() * infoViewMarker.getMarkerImpl().getAnchorV()));
					pos.y -= detaY;
				}
			} else {
				newTipPositionIndex = TP_UP;

				// With the tip up, the bubble's top starts at the marker point, clamped to the
				// map's top edge.
				if (pos.y < 0) {
					pos.y = 0;
				}
			}
			setFuzzyHzPosition(viewAssociated, pos, viewWidth); // snap to map left or right if needed
		} else {
			if (pos.x < tipsWidth) {
				newTipPositionIndex = TP_LEFT;

				// With the left tip, the bubble starts half an icon right of the point, or at x 0
				// if that position is still off the left edge.
				if ((pos.x + (markerBitmap.getWidth() / 2)) < 0) {
					pos.x = 0;
				} else {
					pos.x += markerBitmap.getWidth() / 2;
				}
			} else {
				// With the right tip, the bubble's right edge sits half an icon left of the point
				// (or at the map edge if the point is far off the right), and the bubble is then
				// shifted left by its own width.
				newTipPositionIndex = TP_RIGHT;
				if (pos.x > viewAssociated.getWidth() + (markerBitmap.getWidth() / 2)) {
					pos.x = viewAssociated.getWidth();
				} else {
					pos.x -= markerBitmap.getWidth() / 2;
				}

				pos.x -= viewWidth;
			}
			setFuzzyVPosition(viewAssociated, pos, viewHeight); // snap to map top or bottom if needed
		}

		// Saves the marker point before mTipPosition is overwritten with the tip offset, because
		// the distance is measured from it.
		int errX = mTipPosition.x;
		int errY = mTipPosition.y;

		// Tip visibility is swapped only when the side changes, and the first call has no previous
		// tip to hide.
		if (mTipPositionIndex != newTipPositionIndex) {
			if (mTipPositionIndex != TP_INVALID) {
				mTips[mTipPositionIndex].setVisibility(View.INVISIBLE);
			}
			mTipPositionIndex = newTipPositionIndex;
			mTips[mTipPositionIndex].setVisibility(View.VISIBLE);
		}

		switch (mTipPositionIndex) {
			case TP_UP:
				setFuzzyHzTipPosition(viewAssociated, pos, viewWidth);
				mTipPosition.y = 0;
				break;

			case TP_RIGHT:
				setFuzzyVTipPosition(viewAssociated, pos, viewHeight);
				mTipPosition.x = viewWidth;
				break;

			case TP_LEFT:
				setFuzzyVTipPosition(viewAssociated, pos, viewHeight);
				mTipPosition.x = 0;
				break;

			case TP_DOWN:
				setFuzzyHzTipPosition(viewAssociated, pos, viewWidth);
				mTipPosition.y = viewHeight;
				break;
		}
		
		//Calculate distance
		errX = errX - (pos.x + mTipPosition.x + (tipsWidth / 2));
		errY = errY - (pos.y + mTipPosition.y + (tipsHeight / 2));
		return (float)Math.sqrt(Math.pow(errX, 2) + Math.pow(errY, 2));
	}

	/**
	 * Turns the marker's y into an offset within the bubble: 0 if the marker is above the map,
	 * viewHeight if it is below, and otherwise its distance from the bubble top. The value is then
	 * centred by half the tip height and applied to the tip view.
	 */
	private void setFuzzyVTipPosition(MapView viewAssociated, Point pos, int viewHeight) {
		int tipHeight = mTips[mTipPositionIndex].getMeasuredHeight() / 2;
		if (mTipPosition.y < 0) { // snap to map top or bottom if needed
			mTipPosition.y = 0;
		} else if (mTipPosition.y > viewAssociated.getHeight()) {
			mTipPosition.y = viewHeight;
		} else {
			mTipPosition.y = (mTipPosition.y - pos.y);
		}

		mTipPosition.y -= tipHeight;

		viewCompatImpl.setY(mTips[mTipPositionIndex], mTipPosition.y);
	}

	/**
	 * The horizontal counterpart: it turns the marker's x into an offset within the bubble,
	 * clamped the same way, centres it by half the tip width and applies it to the tip view.
	 */
	private void setFuzzyHzTipPosition(MapView viewAssociated, Point pos, int viewWidth) {
		int tipWidth = mTips[mTipPositionIndex].getMeasuredWidth() / 2;
		if (mTipPosition.x < 0) { // snap to map left or right if needed
			mTipPosition.x = 0;
		} else if (mTipPosition.x > viewAssociated.getWidth()) {
			mTipPosition.x = viewWidth;
		} else {
			mTipPosition.x = (mTipPosition.x - pos.x);
		}

		mTipPosition.x -= tipWidth;

		viewCompatImpl.setX(mTips[mTipPositionIndex], mTipPosition.x);						
	}

	/**
	 * Centres the bubble on pos.y, so pos.y 500 with height 200 gives 400. The bubble is pinned to
	 * the top or bottom edge if half of it would overflow.
	 */
	private void setFuzzyVPosition(MapView viewAssociated, Point pos, int viewHeight) {
		if ((pos.y - viewHeight / 2) < 0) {
			pos.y = 0;
		} else if ((pos.y + viewHeight / 2) > viewAssociated.getHeight()) {
			pos.y = viewAssociated.getHeight() - viewHeight;
		} else {
			pos.y -= viewHeight / 2;
		}
	}

	/**
	 * Example: map width 1080, bubble width 300, x 1000; since 1000+150 exceeds 1080, x becomes
	 * 780 so the bubble's right edge meets the map's edge.
	 */
	private void setFuzzyHzPosition(MapView viewAssociated, Point pos, int viewWidth) {
		if ((pos.x - viewWidth / 2) < 0) {
			pos.x = 0;
		} else if ((pos.x + viewWidth / 2) > viewAssociated.getWidth()) {
			pos.x = viewAssociated.getWidth() - viewWidth;
		} else {
			pos.x -= viewWidth / 2;
		}
	}	
}
