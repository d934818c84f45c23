/*
 * Declares what a holder of marker info windows provides: creating one for a marker from its
 * options, hiding, removing and looking one up by marker, forcing a redraw, and storing the click
 * listener and adapter types declared in SeatMap.
 */
package it.seat.android.opengl.map.internal.interfaces;

import it.seat.android.opengl.map.SeatMap;
import it.seat.android.opengl.map.internal.InfoWindow;
import it.seat.android.opengl.map.internal.MarkerImpl;
import it.seat.android.opengl.map.model.MarkerOptions;

public interface InfoWindowsList {
  InfoWindow add(MarkerImpl impl, MarkerOptions options);

  void hide(InfoWindow infoWindow);

  void remove(InfoWindow infoWindow);

  InfoWindow get(MarkerImpl marker);

  void hideOther(InfoWindow infoWindow);

  void forceDraw();

  void setOnInfoWindowClickListener(SeatMap.OnInfoWindowClickListener listener);

  SeatMap.OnInfoWindowClickListener getOnInfoWindowClickListener();

  void setInfoWindowAdapter(SeatMap.InfoWindowAdapter adapter);

  SeatMap.InfoWindowAdapter getInfoWindowAdapter();
}
