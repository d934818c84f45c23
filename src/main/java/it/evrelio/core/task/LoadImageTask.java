/*
 * Loads an image from a file URI on a background thread, scales it, optionally crops it to a
 * square, and hands the bitmap to a handler on the UI thread. doInBackground decodes the file,
 * calls scaleImage and then cropImage. PrepareImageTask also uses these static helpers. The
 * handler gets the URI and the result after normal completion and after cancellation, and gets
 * null if loading failed.
 */
package it.evrelio.core.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;

public class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

	private int newWidth;

	private int newHeight;

    private Uri imageFile;

    private boolean crop;

    private LoadImageTaskHandler taskHandler;

    public LoadImageTask(Uri imageFile, int newWidth, int newHeight, boolean crop, LoadImageTaskHandler taskHandler) {
        this.imageFile = imageFile;
        this.newWidth = newWidth;
        this.newHeight = newHeight;
        this.crop = crop;
        this.taskHandler = taskHandler;
    }

    /**
     * scale the original bitmap to the right size.
     * @param newWidth -1 if size limitless
     */
    static Bitmap scaleImage(Bitmap origBmp, int newWidth, int newHeight) {
        // Get current dimensions of original bitmap
        int width = origBmp.getWidth();
        int height = origBmp.getHeight();

        // A non-positive target width keeps the aspect ratio from the height: 800x600 with height
        // 300 gives width 800*(300/600)=400.
        int scaledWidth;
        if (newWidth <= 0)
            scaledWidth = (int) (width * ((float) newHeight / height));
        else
            scaledWidth = newWidth;

        // The same rule applies the other way, deriving the height from the requested width.
        int scaledHeight;
        if (newHeight <= 0)
            scaledHeight = (int) (height * ((float) newWidth / width));
        else
            scaledHeight = newHeight;

        // Recreate the new Bitmap by scaling the original
        return Bitmap.createScaledBitmap(origBmp, scaledWidth, scaledHeight, true);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            FileInputStream is = new FileInputStream(new File(imageFile.getPath()));

            // allocate memory for the full picture
            Bitmap origBmp = BitmapFactory.decodeStream(is);
            Bitmap scaledBmp = scaleImage(origBmp, newWidth, newHeight);

            // The square's side is the requested width, which cropImage clamps to the scaled
            // bitmap's size.
            if (crop)
                scaledBmp = cropImage(scaledBmp, newWidth);
            return scaledBmp;
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return null;

    }

	protected static Bitmap cropImage(Bitmap scaledBmp, int cropSize) {
		// Clamping to both dimensions makes the square fit: a 400x300 bitmap with size 400 gives a
		// 300x300 square.
		if (cropSize > scaledBmp.getWidth())
			cropSize = scaledBmp.getWidth();
		if (cropSize > scaledBmp.getHeight())
			cropSize = scaledBmp.getHeight();

		// These offsets put the square at the bottom-right corner; for 400x300 and side 300 it
		// starts at x=100, y=0.
		int newX = scaledBmp.getWidth() - cropSize;
		int newY = scaledBmp.getHeight() - cropSize;

		scaledBmp = Bitmap.createBitmap(scaledBmp, newX, newY, cropSize, cropSize);
		return scaledBmp;
	}

    @Override
    protected void onPostExecute(Bitmap image) {
        if (taskHandler != null) {
            taskHandler.onImageLoaded(imageFile, image);
        }
    }

   @Override
	protected void onCancelled(Bitmap result) {
        if (taskHandler != null) {
            taskHandler.onImageLoaded(imageFile, result);
        }
	}

    public interface LoadImageTaskHandler {
        public void onImageLoaded(Uri imageFile, Bitmap image);
    }
}
