/*
 * Carries decoded pixel bytes together with the image's width and height.
 */
package it.seat.android.opengl.map.jni;

public class ImageInflaterResponse {

	public final byte[] mImgData;
	public final int mImgHeight;
	public final int mImgWidth;

	/**
	 * Takes width before height, the reverse of the field order.
	 */
	public ImageInflaterResponse(final byte[] pimgData, final int pimgWidth,
			final int pimgHeight) {

		mImgData = pimgData;
		mImgHeight = pimgHeight;
		mImgWidth = pimgWidth;
	}

}
