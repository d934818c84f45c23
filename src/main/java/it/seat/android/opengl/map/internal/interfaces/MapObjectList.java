/*
 * Generic contract for collections that build a map object of type Impl from an Options value and
 * later remove it.
 */
package it.seat.android.opengl.map.internal.interfaces;

public interface MapObjectList<Impl, Options> {
  Impl add(Options options);
  void remove(Impl impl);
}
