/*
 * Immutable result of an HTTP request, filled in through its Builder; HttpClient sets only the
 * fields it learns, so the builder's defaults describe a request that failed.
 */
package it.seat.android.opengl.map.jni;

import java.net.HttpURLConnection;

public class HttpResponse {
  public final boolean success;
  public final int statusCode;
  public final String errorMessage;
  public final byte[] data;
  public final long lastModified;
  
  private HttpResponse(boolean success, int statusCode, String errorMessage, byte[] data, long lastModified) {
    this.success = success;
    this.statusCode = statusCode;
    this.errorMessage = errorMessage;
    this.data = data;
    this.lastModified = lastModified;
  }

  static class Builder {
    private boolean success = false;
    /**
     * Defaults to 500 so a request that fails before a status is read still reports an error code.
     */
    private int statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
    private String errorMessage = "";
    private byte[] data = null;
    /**
     * Left at 0 unless set, as for any non-200 response.
     */
    private long lastModified;

    public Builder success(boolean v) {
      success = v;
      return this;
    }

    public Builder statusCode(int v) {
      statusCode = v;
      return this;
    }

    public Builder errorMessage(String v) {
      errorMessage = v;
      return this;
    }

    public Builder data(byte[] v) {
      data = v;
      return this;
    }
    
    public Builder lastModified(long v) {
      lastModified = v;
      return this;
    }
    
    public HttpResponse build() {
      // Substitutes an empty array so callers can read data.length without a null check, as
      // HttpClient.downloadFile does.
      if(data == null) {
        data = new byte[0];
      }
      
      return new HttpResponse(success, statusCode, errorMessage, data, lastModified);
    }
  }
}
