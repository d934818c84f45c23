package it.seat.android.opengl.map.model;

import android.os.Parcel;
import android.os.Parcelable;

import it.seat.android.opengl.map.widget.GLutils.MarkerGL;

/**
 * Defines an image. To create a marker with a custom image, you supply a bitmap descriptor to
 * the marker. You obtain a BitmapDescriptor using the factory class {@link BitmapDescriptorFactory}.
 * <p>
 * Parcelling is not supported: writeToParcel writes nothing and the Parcel constructor throws.
 * </p>
 * <p>
 * The descriptor wraps the MarkerGL holding the OpenGL texture.
 * </p>
 */
public class BitmapDescriptor implements Parcelable {
	public final MarkerGL markerGL;
	private final String uri;

	/**
	 * @param markerGL the encapsulated OpenGL data
	 * @param uri the URI describing the image resource
	 */
	public BitmapDescriptor(MarkerGL markerGL, String uri) {
		this.markerGL = markerGL;
		this.uri = uri;
	}

	/**
	 * Writes nothing, which matches the Parcel constructor that refuses to read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// parcelling is not supported
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getWidth() {
		return markerGL.getWidth();
	}

	public int getHeight() {
		return markerGL.getHeight();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof BitmapDescriptor))
			return false;

		BitmapDescriptor that = (BitmapDescriptor) o;

		// Equality and hashing depend only on the MarkerGL, so two descriptors sharing a cached
		// texture are equal even when their URIs differ.
		return markerGL.equals(that.markerGL);
	}

	@Override
	public int hashCode() {
		return markerGL.hashCode();

	}

	@Override
	public String toString() {
		return "BitmapDescriptor{" +
				"bitmap=" + markerGL +
				'}';
	}

	/**
	 * Parcelling is not supported: CREATOR reaches this constructor, so unparcelling a
	 * BitmapDescriptor always throws.
	 */
	public BitmapDescriptor(Parcel source) {
		throw new UnsupportedOperationException("parcel not implemented");
	}

	public static final Parcelable.Creator<BitmapDescriptor> CREATOR = new Parcelable.Creator<BitmapDescriptor>() {
		public BitmapDescriptor createFromParcel(Parcel source) {
			return new BitmapDescriptor(source);
		}

		public BitmapDescriptor[] newArray(int size) {
			return new BitmapDescriptor[size];
		}
	};

	/**
	 * This is the key under which the factory cached the MarkerGL: a resource URI or the
	 * descriptor string passed to fromBitmap.
	 */
	public String getBitmapUri() {
		return uri;
	}
}
