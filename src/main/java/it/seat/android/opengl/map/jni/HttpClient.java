/*
 * Performs blocking HTTP GET requests over HttpURLConnection and packs the outcome into an
 * HttpResponse rather than throwing. getHttpData sends gzip and cache headers plus an optional
 * If-Modified-Since date. It reads the body only for a 200 response and gunzips it when the server
 * says so. downloadFile builds on getHttpData to write the body into a directory and returns the
 * Last-Modified time, which a caller can pass back on the next call to get a 304 instead of a new
 * download.
 */
package it.seat.android.opengl.map.jni;

import android.net.Uri;

import it.seat.android.opengl.map.net.CaptivePortalTracker;
import it.seat.android.opengl.map.utils.FileUtils;
import it.seat.android.opengl.map.utils.Ln;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpClient {
  private final static String TAG = HttpClient.class.getName();

  private final static int CONNECTION_TIMEOUT = 5000;

  private final static int SO_TIMEOUT = 2000;
  
  /**
   * Reported in place of 200 when the connection is judged to be behind a captive portal, so the
   * page served there is not read as data.
   */
  private static final int HTTP_CAPTIVE_PORTAL = 511;

  public static HttpResponse getHttpData(String url) {
    // A lastMod of 0 means no If-Modified-Since header is sent.
    return getHttpData(url, 0);
  }

  public static HttpResponse getHttpData(String address, long lastMod) {
    HttpResponse.Builder rsp = new HttpResponse.Builder();
    try {
      Ln.d(TAG, address);
      URL url = new URL(address);
      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
      urlConnection.setReadTimeout(SO_TIMEOUT);
      urlConnection.addRequestProperty("Accept-Encoding", "gzip");
      urlConnection.addRequestProperty("Cache-Control", "max-age=0");
      urlConnection.addRequestProperty("Surrogate-control", "s-maxage=7200, proxy-revalidate");
      // Only positive times send If-Modified-Since; the server may then answer 304, which leaves
      // success false and the data empty.
      if(lastMod > 0L) {
        urlConnection.setIfModifiedSince(lastMod);
      }
      try {
        // Every response code is recorded here; if an exception comes later the code stays, e.g. a
        // read failure after a 200 yields status 200 with success false, while a failure before
        // this line keeps the builder's default 500.
        rsp.statusCode(urlConnection.getResponseCode());
        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
          // When CaptivePortalTracker reports a walled-garden connection, the 200 is replaced by
          // 511 and the body is not read.
          if(CaptivePortalTracker.get().isWalledGardenConnection()) {
            rsp.statusCode(HTTP_CAPTIVE_PORTAL);
          } else {
            byte[] data = getData(urlConnection);
            Ln.d(TAG, "getHttpData(" + url + ").length=" + data.length);
            // Last-Modified falls back to 0 when the header is absent.
            rsp.data(data).success(true).lastModified(urlConnection.getHeaderFieldDate("Last-Modified", 0));
          }
        }
      } finally {
        // Runs in finally so the connection is released even when reading the body throws.
        urlConnection.disconnect();
      }
    } catch (Exception e) {
      Ln.e(TAG, "getHttpData(" + address + ") exception " + e.getMessage(), e);
      rsp.errorMessage(e.getMessage());
    }
    return rsp.build();
  }

  private static byte[] getData(HttpURLConnection urlConnection) throws IOException {
    final byte[] data;
    // Decides from the Content-Encoding header; any other or absent encoding reads the stream as
    // is.
    if ("gzip".equalsIgnoreCase(urlConnection.getContentEncoding())) {
      data = getResponseBody(new GZIPInputStream(urlConnection.getInputStream()));
    } else {
      data = getResponseBody(urlConnection.getInputStream());
    }
    return data;
  }

  /**
   * Buffers the whole stream in memory before returning it.
   */
  private static byte[] getResponseBody(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    FileUtils.copyStream(in, out);
    return out.toByteArray();
  }

  public static long downloadFile(Uri remoteFile, File destDir, long lastModified) throws IOException {
    HttpResponse httpData = HttpClient.getHttpData(remoteFile.toString(), lastModified);
    // An empty body, even on success, falls through to the else branch and throws unless the
    // status is 304.
    if (httpData.success && httpData.data.length > 0) {
      // Named after the URL's last path segment; FileOutputStream overwrites any existing file of
      // that name.
      File outputFile = new File(destDir, remoteFile.getLastPathSegment());
      OutputStream output = new FileOutputStream(outputFile);
      ByteArrayInputStream intput = new ByteArrayInputStream(httpData.data);
      FileUtils.copyStream(intput, output);
      output.close();
      intput.close();
      // Stamps the file with the server's time, the same value returned for use as the next
      // If-Modified-Since.
      outputFile.setLastModified(httpData.lastModified);
      lastModified = httpData.lastModified;
    } else {
      // A 304 keeps the caller's value, e.g. passing 1000 and getting 304 returns 1000 without
      // touching the file; any other failure, including a 511, throws.
      if(httpData.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
        Ln.d(TAG, String.format("will not redownload %s", remoteFile));
      } else {
        throw new IOException(String.format("error downloading %s", remoteFile));
      }
    }
    return lastModified;
  }
}
