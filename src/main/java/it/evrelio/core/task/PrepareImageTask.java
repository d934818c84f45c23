/*
 * Turns an image URI into a resized, optionally cropped bitmap and a compressed stream of it,
 * working on a background thread. load stores the handler and then runs the task. doInBackground
 * opens the URI through the handler's ContentResolver, decodes it, scales and crops it with
 * LoadImageTask's helpers, and compresses it with CompressImageTask. The bitmap is kept in a field
 * so that onPostExecute can pass it to the handler with the stream. Cancellation is checked
 * between stages, and a cancelled task reports nulls.
 */
package it.evrelio.core.task;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

public class PrepareImageTask extends AsyncTask<Void, Bitmap, InputStream> {

	private final int newWidth;

	private final int newHeight;

    private Uri origImgUri;

    private LoadImageTaskHandler taskHandler;

	private Bitmap scaledBmp;

	private final Bitmap.CompressFormat format;

	private final boolean crop;

    /**
     * The size is the target width; a height of -1 makes scaleImage keep the aspect ratio.
     */
    public PrepareImageTask(Uri file, int size, boolean cropImage, Bitmap.CompressFormat format) {
		super();
		if (size <= 0) throw new RuntimeException("size must be greater than 0");
        origImgUri = file;
        newWidth = size;
        this.newHeight = -1;
        this.format = format;
        this.crop = cropImage;
	}

	public PrepareImageTask(Uri file, int size, boolean cropImage) {
		this(file, size, cropImage, Bitmap.CompressFormat.JPEG);
	}

	/**
	 * With both dimensions at -1 there is no scaling, and crop is off, so only the compression
	 * format applies.
	 */
	public PrepareImageTask(Uri selectedImage, Bitmap.CompressFormat compressFormat) {
		origImgUri = selectedImage;
		newWidth = -1;
		this.newHeight = -1;
		this.format = compressFormat;
		this.crop = false;
	}

	public static interface LoadImageTaskHandler {

        public ContentResolver getContentResolver();

		public void onImageLoaded(Uri uri, Bitmap scaledImg, InputStream scaledCompressedImg);
    }

	public void load(LoadImageTaskHandler taskHandler) {
		setTaskHandler(taskHandler);
        execute();

	}

	private void setTaskHandler(LoadImageTaskHandler taskHandler) {
		this.taskHandler = taskHandler;

	}

	@Override
    protected InputStream doInBackground(Void... params) {
		InputStream scaledCompressedIs = null;
    try {
			// Any failure from here on, including a missing handler or a decode error, falls to
			// the catch and yields null.
			ContentResolver resolver = taskHandler.getContentResolver();
			if (resolver == null) {
				return null;
			}
			InputStream origImgIs = resolver.openInputStream(origImgUri);
			if (origImgIs == null) {
				return null;
			}
			//cancellation check
			if (interruptHere(origImgIs)) return scaledCompressedIs;

        // allocate memory for the full picture
		Bitmap origBmp = BitmapFactory.decodeStream(origImgIs);
		origImgIs.close();

		// cancellation check
		if (isCancelled()) {
			return scaledCompressedIs;
		}

		// With the width set and the height at -1, a 1000x500 image at size 250 becomes 250x125.
		if (newHeight > 0 || newWidth > 0) {
			scaledBmp = LoadImageTask.scaleImage(origBmp, newWidth, newHeight);
			// The original is recycled only when a new scaled bitmap was made; otherwise
			// it is the same object.
			if (scaledBmp != origBmp) {
				origBmp.recycle();
			}
		} else {
			scaledBmp = origBmp;
		}

		// cancellation check
		if (isCancelled()) {
			return scaledCompressedIs;
		}

		// Cropping reuses the width as the square's side; in the example above the clamp yields a
		// 125x125 square.
		if (crop) {
			scaledBmp = LoadImageTask.cropImage(scaledBmp, newWidth);
		}

		// cancellation check
		if (isCancelled()) {
			return scaledCompressedIs;
		}

		scaledCompressedIs = CompressImageTask.getCompressedInputStream(scaledBmp, format);

        return scaledCompressedIs;
    	}  catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private boolean interruptHere(InputStream origImgIs) throws IOException {
		// cancellation check
		if (isCancelled()) {
			origImgIs.close();
            return true;
		}
        return false;
	}

	@Override
	protected void onPostExecute(InputStream scaledCompressedIs) {
		if (taskHandler != null) {
            taskHandler.onImageLoaded(origImgUri, scaledBmp, scaledCompressedIs);
       }
	}

	@Override
	protected void onCancelled(InputStream scaledCompressedIS) {
		// On cancellation the handler gets null for both the bitmap and the stream, not any
		// partial result.
		if (taskHandler != null) {
            taskHandler.onImageLoaded(origImgUri, null, null);
        }
	}     
}
