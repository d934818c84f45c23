/*
 * Holds a camera's view and projection matrices as copies of the given double arrays.
 */
package it.seat.android.opengl.map.jni;

public class CameraMatrices {
  public final double[] view, projection;

  public CameraMatrices(double[] view, double[] projection) {
    this.view = view.clone();
    this.projection = projection.clone();
  }
}
