/*
 * Groups file helpers: stream copying, recursive deletion, copying an asset folder into a
 * directory with a given modification time, and moving a directory's files into another. Copying
 * goes from copyAssetFolder to copyAsset, then copyFile, then copyStream. copyAsset and
 * copyAssetFolder turn failures into a false result.
 */
package it.seat.android.opengl.map.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static int copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int count = 0;
        int n;
        // Reads until end of stream in 8 KB chunks and returns the byte count; the output is
        // flushed but not closed.
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
            count += n;
        }
        output.flush();
        return count;
    }

    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir!= null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) { }
    }

    public static boolean deleteDir(File dir) {
        // Works depth-first: children go before their directory. The first child that cannot be
        // deleted stops the walk, and entries already deleted stay gone.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) return false;
            }
        }
        return dir.delete();
    }

    public static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toDir, long timestamp) {
        boolean res;
        try {
            String[] files = assetManager.list(fromAssetPath);
            res = true;
            // &= keeps copying after a failure, so one bad entry yields false while the other
            // entries are still copied. An empty folder yields true.
            for (String file : files)
                res &= copyAsset(assetManager, fromAssetPath + File.separator + file, toDir + File.separator + file, timestamp);
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }
        return res;
    }

    private static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String filename, long timestamp) throws IOException {
        InputStream in = null;
        try {
            in = assetManager.open(fromAssetPath);
            FileUtils.copyFile(in, filename, timestamp);
            in.close();
            in = null;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null)
                in.close();
        }
    }

    private static void copyFile(InputStream in, String filename, long timestamp) throws IOException {
        OutputStream out = null;
        try {
            File newFile = new File(filename);
            out = new BufferedOutputStream(new FileOutputStream(newFile), 16 * 1024);
            FileUtils.copyStream(in, out);
            newFile.setLastModified(timestamp);
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }

    public static boolean moveDirContent(File sourceDir, File destDir){
        boolean result = true;
        if(sourceDir.isDirectory() && destDir.isDirectory()) {
            for (File srcFile : sourceDir.listFiles()) {
                File destFile = new File(destDir, srcFile.getName());
                // Only non-empty source files are moved, and an existing target is deleted first.
                // Any skipped or failed file makes the result false without stopping the loop.
                // Example: a.bin of 10 bytes and b.bin of 0 bytes gives a.bin moved, b.bin left
                // behind, result false. If either argument is not a directory, true is returned.
                boolean seg1 = srcFile.length() > 0;
                boolean seg2 = !destFile.exists() || destFile.exists() && destFile.delete();
                result &= seg1 && seg2 && srcFile.renameTo(destFile);
            }
        }
        return result;
    }

}
