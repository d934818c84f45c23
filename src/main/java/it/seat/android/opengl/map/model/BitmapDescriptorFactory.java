package it.seat.android.opengl.map.model;

import android.content.Context;
import android.graphics.Bitmap;

import it.seat.android.opengl.map.R;
import it.seat.android.opengl.map.SeatMap;
import it.seat.android.opengl.map.widget.GLutils.MarkerGL;
import it.seat.android.opengl.map.widget.OpenGlMapView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates {@link BitmapDescriptor} objects.
 * <p>
 * Markers are images, so they are not colored according to a hue. Instead, this factory provides
 * a set of static colors, each mapped to a default marker image of that color.
 * </p>
 * <p>
 * The factory must be initialized with {@link #init(Context)} and {@link #setMap(OpenGlMapView)}.
 * fromAsset, fromFile and fromPath are not supported.
 * </p>
 * <p>
 * The MarkerGL textures are cached by URI (or descriptor) and reused, while a new BitmapDescriptor
 * wrapping the cached MarkerGL is created on each call.
 * </p>
 */
public class BitmapDescriptorFactory {

	//Constants definition --------------------------------------------------------------------------------------------

	private static final String TAG = BitmapDescriptorFactory.class.getName();

	/**
	 * Cache of the MarkerGL textures, keyed by resource URI or bitmap descriptor.
	 * Entries are never removed.
	 */
	private static Map<String, MarkerGL> resourceGL = new HashMap<String, MarkerGL>();

	//Static fields ---------------------------------------------------------------------------------------------------

	private static Context context;
	private static OpenGlMapView mapView;

	public static final int HUE_AZURE = 0x336699;

	public static final int HUE_RED = 0xFF0000;

	public static final int HUE_BLUE = 0x0000FF;

	public static final int HUE_GREEN = 0x00FF00;

	public static final int HUE_MAGENTA = 0x996699;

	/**
	 * Values marked DefaultMarkerHue are only matched by equality in defaultMarker(int), and the
	 * annotation is kept only in source.
	 */
	@DefaultMarkerHue
	public static final int HUE_ORANGE = 0xFF8000;

	@DefaultMarkerHue
	public static final int HUE_PINK = 0xCD3777;

	@DefaultMarkerHue
	public static final int HUE_VIOLET = 0x8C489F;

	@DefaultMarkerHue
	public static final int HUE_YELLOW = 0xFFFF00;

	@DefaultMarkerHue
	public static final int HUE_DARK_GRAY = 0xEEEEEE;

	@Retention(RetentionPolicy.SOURCE)
	public @interface DefaultMarkerHue {
	}

	//Initialization --------------------------------------------------------------------------------------------------

	public static void init(Context context_) {
		context = context_;
	}

	//Static methods --------------------------------------------------------------------------------------------------

	/**
	 * Creates a {@code BitmapDescriptor} that refers to the default marker image.
	 *
	 * @return an object with a default image and default color
	 */
	public static BitmapDescriptor defaultMarker() {
		return fromResource(R.drawable.sm_marker);
	}

	/**
	 * Creates a {@code BitmapDescriptor} that refers to the default marker image in the given color.
	 * The color is chosen among the basic ones defined in this class; any other value gives
	 * the default marker.
	 *
	 * @param color this value must be one of the basic hue values defined in this class
	 * @return an object with a default image and chosen color
	 */
	public static BitmapDescriptor defaultMarker(@DefaultMarkerHue int color) {
		// Any value that is not one of the constants falls through to the plain default marker.
		int drawable = R.drawable.sm_marker;
		if (color == HUE_AZURE) {
			drawable = R.drawable.sm_marker_azure;
		} else if (color == HUE_RED) {
			drawable = R.drawable.sm_marker_red;
		} else if (color == HUE_BLUE) {
			drawable = R.drawable.sm_marker_blue;
		} else if (color == HUE_GREEN) {
			drawable = R.drawable.sm_marker_green;
		} else if (color == HUE_MAGENTA) {
			drawable = R.drawable.sm_marker_magenta;
		} else if (color == HUE_ORANGE) {
			drawable = R.drawable.sm_marker; // no orange image: default marker
		} else if (color == HUE_PINK) {
			drawable = R.drawable.sm_marker_pink;
		} else if (color == HUE_VIOLET) {
			drawable = R.drawable.sm_marker_violet;
		} else if (color == HUE_YELLOW) {
			drawable = R.drawable.sm_marker_yellow;
		} else if (color == HUE_DARK_GRAY) {
			// HUE_DARK_GRAY maps to the brown marker image.
			drawable = R.drawable.sm_marker_brown;
		}
		return fromResource(drawable);
	}

	/**
	 * Not supported.
	 *
	 * @param assetName the name of the asset to use
	 * @throws UnsupportedOperationException always
	 */
	public static BitmapDescriptor fromAsset(String assetName) {
		throw new UnsupportedOperationException("Not implemented 'cause we are lazy");
	}

	/**
	 * Creates a BitmapDescriptor using the Bitmap provided and the custom descriptor string.
	 * An already loaded MarkerGL with the same descriptor is reused.
	 *
	 * @param descriptor this identifies the bitmap on map, relative to the OpenGlMapView
	 * @param bitmap     the provided bitmap
	 * @return an object that wraps the provided Bitmap
	 */
	public static BitmapDescriptor fromBitmap(String descriptor, Bitmap bitmap) {
		// The bitmap is used only when the descriptor is not cached yet or its texture is still
		// unloaded. A different bitmap under a known descriptor is ignored.
		MarkerGL glViewTexture = null;
		// The class lock covers the cache lookup, the insert and the load state check together, so
		// concurrent calls for one descriptor share a single MarkerGL.
		synchronized (BitmapDescriptorFactory.class) {
			// gets the MarkerGL if present
			if ((resourceGL.containsKey(descriptor)) && (resourceGL.get(descriptor) != null))
				glViewTexture = resourceGL.get(descriptor);
			if (glViewTexture == null) {
				// create MarkerGL object when the bitmap has not been loaded on OpenGL yet
				glViewTexture = new MarkerGL();
				resourceGL.put(descriptor, glViewTexture);
			}
			// A negative load state means the texture is not on OpenGL yet. Setting it to 0 before
			// the load keeps a second caller from loading the same texture again.
			if (glViewTexture.getTexLoadState() < 0) {
				// try to load the bitmap on OpenGL
				glViewTexture.setTexLoadState(0);
				// mapView and context must already be set through setMap and init; otherwise this
				// throws NullPointerException the first time a texture is loaded.
				mapView.textureLoad(glViewTexture, context, bitmap);
			}
		}
		return new BitmapDescriptor(glViewTexture, descriptor);
	}

	/**
	 * Not supported.
	 *
	 * @param fileName the name of the file to use.
	 * @throws UnsupportedOperationException always
	 */
	public static BitmapDescriptor fromFile(String fileName) {
		throw new UnsupportedOperationException("Not implemented 'cause we are lazy");
	}

	/**
	 * Not supported.
	 *
	 * @param uri the URI of the resource
	 * @throws UnsupportedOperationException always
	 */
	public static BitmapDescriptor fromPath(String uri) {
		throw new UnsupportedOperationException("Not implemented 'cause we are lazy");
	}

	/**
	 * Converts the specified {@code resourceId} into a bitmap descriptor.
	 *
	 * @param resourceId e.g., R.drawable.sm_marker
	 * @return the bitmap descriptor object for that resource
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		// build the URI
		final String uri = "android.resource://" + SeatMap.PACKAGE_NAME + "/" + resourceId;
		MarkerGL glViewTexture = null;
		synchronized (BitmapDescriptorFactory.class) {
			// gets the MarkerGL if present
			if ((resourceGL.containsKey(uri)) && (resourceGL.get(uri) != null))
				glViewTexture = resourceGL.get(uri);
			if (glViewTexture == null) {
				// create MarkerGL object when the bitmap has not been loaded on OpenGL yet
				glViewTexture = new MarkerGL();
				resourceGL.put(uri, glViewTexture);
			}
			if (glViewTexture.getTexLoadState() < 0) {
				// try to load the bitmap on OpenGL
				glViewTexture.setTexLoadState(0);
				mapView.textureLoad(glViewTexture, context, resourceId);
			}
		}
		// A new wrapper is returned on each call, but it wraps the cached MarkerGL, so the
		// descriptors are equal to each other.
		return new BitmapDescriptor(glViewTexture, uri);
	}

	public static void setMap(OpenGlMapView mapView_) {
		mapView = mapView_;
	}
}
