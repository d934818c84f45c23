/*
 * Compresses an image off the main thread and hands the result to a handler. doInBackground loads
 * a bitmap, decoding the file at imageFile's path when a Uri is set and otherwise using
 * imageBitmap. It compresses the bitmap at quality 100 in the stored format into memory and
 * returns the bytes as an InputStream. The handler receives the Uri and the stream after
 * completion and also on cancellation. The static helper does the same with a caller-given format
 * at quality 90.
 */
package it.evrelio.core.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CompressImageTask extends AsyncTask<Void, Void, InputStream> {

    private CompressImageTaskHandler taskHandler;
    private Bitmap imageBitmap;
    private Bitmap.CompressFormat format;
    private Uri imageFile;

    /**
     * bitmap must be non-null; the whole compressed image is held in memory.
     */
    protected static InputStream getCompressedInputStream(Bitmap bitmap, Bitmap.CompressFormat defaultFormat) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(defaultFormat, 90, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    protected InputStream doInBackground(Void... params) {

        Bitmap obj = loadBitmap();

        return getCompressedInputStream(obj);
    }

    /**
     * Returns null when no bitmap was loaded, and the handler then receives a null stream.
     */
    private InputStream getCompressedInputStream(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        ByteArrayInputStream is = null;
        if (bitmap != null) {
            bitmap.compress(format, 100, baos);
            is = new ByteArrayInputStream(baos.toByteArray());
        }

        return is;
    }

    /**
     * Decoding errors are printed and yield null. The file stream is closed in finally whether or
     * not decoding succeeded.
     */
    private Bitmap loadBitmap() {
        FileInputStream in = null;
        Bitmap bitmap = null;
        try {

            if (imageFile == null) {
                bitmap = imageBitmap;
            } else {
                in = new FileInputStream(new File(imageFile.getPath()));
                bitmap = BitmapFactory.decodeStream(in);
            }

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
        return bitmap;
    }


    protected void onPostExecute(InputStream result) {
        if (taskHandler != null) {
            taskHandler.onImageCompressed(imageFile, result);
        }
    }

    /**
     * Lets the handler hear back even if the task is cancelled, with whatever result the
     * cancellation supplies.
     */
    protected void onCancelled(InputStream result) {
        if (taskHandler != null) {
            taskHandler.onImageCompressed(imageFile, result);
        }
    }

    public interface CompressImageTaskHandler {
        public void onImageCompressed(Uri imageFile, InputStream compressedStream);

    }
}
