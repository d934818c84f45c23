/*
 * Worker task that runs after the base class simplifies the drawn points and builds their Path. It
 * maps the simplified points to map coordinates through the Projection and posts the outcome to
 * the layout's handler. The message has what 0 with a PathSimplifierResult when enough points
 * remain, and what 1 with no object otherwise. cancel may arrive from another thread, so run
 * checks the flag between stages and sends nothing once it is set.
 */
package it.seat.mapdrawarea.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Message;

import it.seat.android.opengl.map.Projection;
import it.seat.mapdrawarea.MathUtils;
import it.seat.mapdrawarea.R;

import java.util.List;

class PathSimplifierRunnable extends FingerPaintView.SimplifierRunnable {
    private final int MIN_POINTS_COUNT;

    private boolean isCancelled = false;

    private SeatMapDrawAreaLayout seatMapDrawAreaLayout;
    private Projection seatMapProjection;
    private MathUtils.AreaResult simplifiedArea;

    public PathSimplifierRunnable(Context c, SeatMapDrawAreaLayout seatMapDrawAreaLayout, Projection seatMapProjection, List<Point> initialPointList) {
        super(c, initialPointList);
        this.seatMapDrawAreaLayout = seatMapDrawAreaLayout;
        this.seatMapProjection = seatMapProjection;
        MIN_POINTS_COUNT = c.getResources().getInteger(R.integer.pg_sm_drawarea_minpointcount);
    }

    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }
        // super.run runs the base class's private doInBackground; the doInBackground below is a
        // separate method, not an override.
        super.run();
        if (isCancelled()) {
            return;
        }
        doInBackground();
        if (isCancelled()) {
            return;
        }
        Message message = onPostExecute();
        if (isCancelled()) {
            return;
        }
        message.sendToTarget();
        clean();
    }

    private void doInBackground() {
        Projection projection;
        // The projection is read under the lock because cancel clears it concurrently; the
        // conversion itself runs without the lock.
        synchronized (this) {
            if (isCancelled() || simplifiedPointList == null) {
                return;
            }
            projection = this.seatMapProjection;
        }
        simplifiedArea = MathUtils.pointsToCoords(projection, this.simplifiedPointList);
    }

    protected Message onPostExecute() {
        int resultId;
        PathSimplifierResult result = null;

        // message what: 0 = valid area, 1 = invalid area
        if (simplifiedPointList == null) {
            resultId = 1;
        } else if (simplifiedPointList.size() < MIN_POINTS_COUNT) {
            resultId = 1;
        } else {
            resultId = 0;
            result = new PathSimplifierResult(simplifiedArea, simplifiedPath, this.simplifiedPointList);
        }

        SeatMapDrawAreaLayout layout;
        synchronized (this) {
            layout = seatMapDrawAreaLayout;
        }
        // The layout is null only after clean(), which cancel runs after setting the flag under
        // the same lock, so the next check in run stops before this null is sent.
        if (layout == null) {
            return null;
        }
        return layout.mHandler.obtainMessage(resultId, result);
    }

    private void clean() {
        seatMapProjection = null;
        simplifiedArea = null;
        seatMapDrawAreaLayout = null;
    }

    public synchronized void cancel(boolean mayInterruptIfRunning) {
        this.isCancelled = true;

        if (seatMapDrawAreaLayout != null) {
            if (seatMapDrawAreaLayout.mHandler != null) {
                // Removes this runnable if it was posted to the layout's handler and has not
                // started.
                seatMapDrawAreaLayout.mHandler.removeCallbacks(this);
            }
        }
        clean();
    }

    public synchronized boolean isCancelled() {
        return isCancelled;
    }
}
