/*
 * Polyline collection built on MapObjectList that can also hide and show a PolylineImpl it holds.
 */
package it.seat.android.opengl.map.internal.interfaces;

import it.seat.android.opengl.map.internal.PolylineImpl;
import it.seat.android.opengl.map.model.PolylineOptions;

public interface PolylineList extends MapObjectList<PolylineImpl, PolylineOptions> {
  void hide(PolylineImpl target);
  void show(PolylineImpl target);
}
