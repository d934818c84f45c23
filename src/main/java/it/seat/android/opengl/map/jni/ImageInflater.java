/*
 * Decodes compressed image bytes with BitmapFactory into a bitmap of the chosen pixel config, then
 * copies the raw pixels into a byte array returned with the width and height.
 */
package it.seat.android.opengl.map.jni;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;

/**
 * Takes a compressed image and converts it to RGBA or RGB565, depending on which option method is
 * used.
 */
public class ImageInflater {
  private final static String LOG_TAG = ImageInflater.class.getSimpleName();

  /**
   * Built once in the static block and reused by every call; the two differ only in
   * inPreferredConfig.
   */
  static final BitmapFactory.Options optionsRGBA8;
  static final BitmapFactory.Options optionsRGB565;

  static {
    optionsRGBA8 = new BitmapFactory.Options();
    optionsRGBA8.inPreferredConfig = Bitmap.Config.ARGB_8888;

    optionsRGB565 = new BitmapFactory.Options();
    optionsRGB565.inPreferredConfig = Bitmap.Config.RGB_565;
  }

  public static ImageInflaterResponse inflateImgToRGB565(byte[] pData) {
    return inflatePngToByte(pData, optionsRGB565);

  }

  public static ImageInflaterResponse inflateImgToRGBA8(byte[] pData) {
    return inflatePngToByte(pData, optionsRGBA8);
  }

  private static ImageInflaterResponse inflatePngToByte(byte[] pData,
          BitmapFactory.Options pOptions) {

    // decodeByteArray returns null for bytes it cannot decode, in which case getHeight below
    // throws NullPointerException.
    Bitmap imgData = BitmapFactory.decodeByteArray(pData, 0, pData.length, pOptions);

    final int imgHeight = imgData.getHeight();
    final int imgWidth = imgData.getWidth();
    // Sized by row bytes rather than width, e.g. 100 pixels of RGB_565 give 200 row bytes, times
    // 50 rows is 10000 bytes; any row padding stays in the array.
    final ByteBuffer b = ByteBuffer.allocate(imgData.getRowBytes() * imgHeight);
    imgData.copyPixelsToBuffer(b);

    // The pixels are already copied, so the bitmap's memory can be released before returning.
    imgData.recycle();

    return new ImageInflaterResponse(b.array(), imgWidth, imgHeight);
  }

}
