/*
 * Stream helpers: copyStream pumps bytes from an InputStream to an OutputStream through a fixed
 * buffer and counts them, readStreamToBytes collects a whole stream into memory through it, and
 * closeQuietly closes streams while swallowing IOException.
 */
package com.google.android.gms.common.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils
{
  public static void closeQuietly(Closeable closeable)
  {
    if (closeable != null) {
      try
      {
        closeable.close();
      }
      catch (IOException e) {}
    }
  }
  
  public static long copyStream(InputStream input, OutputStream output, boolean closeStreams)
    throws IOException
  {
    return copyStream(input, output, closeStreams, 1024);
  }
  
  /**
   * Reads until read returns -1 and returns the number of bytes written; with closeStreams set,
   * both streams are closed in the finally block even when a read or write throws.
   */
  public static long copyStream(InputStream input, OutputStream output, boolean closeStreams, int bufferSize)
    throws IOException
  {
    byte[] buffer = new byte[bufferSize];
    long total = 0L;
    try
    {
      for (;;)
      {
        int read = input.read(buffer, 0, bufferSize);
        if (read == -1) {
          return total;
        }
        total += read;
        output.write(buffer, 0, read);
      }
    }
    finally
    {
      if (closeStreams)
      {
        closeQuietly(input);
        closeQuietly(output);
      }
    }
  }
  
  public static byte[] readStreamToBytes(InputStream input, boolean closeStreams)
    throws IOException
  {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    copyStream(input, output, closeStreams);
    return output.toByteArray();
  }
}
