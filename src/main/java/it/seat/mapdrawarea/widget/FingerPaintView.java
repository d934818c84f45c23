/*
 * A view on which the user traces a closed area with one finger. Touch events feed both a list of
 * raw points and a smoothed Path. When the finger lifts, the path is closed back to the first
 * point, filled and stroked with a dashed border into an offscreen bitmap, and the listener
 * receives the points. A LivePathSource instead makes onDraw redraw that source's points every
 * frame. SimplifierRunnable reduces a point list and builds its Path off the UI thread, and
 * setPath commits such a result.
 */
package it.seat.mapdrawarea.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.seat.mapdrawarea.MathUtils;
import it.seat.mapdrawarea.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draw directly on this view using the finger tips
 */
public class FingerPaintView extends View {
    /**
     * Path being traced; onDraw also reuses it as scratch space in live mode.
     */
    private Path mPath;
    private Paint mBitmapPaint;
    private Paint mPaint;
    private Paint mFillPaint;

    /**
     * Last point accepted into mPath, used for the movement threshold and the next curve segment.
     */
    private float mX, mY;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private LivePathSource mLivePathSource;
    /**
     * Raw points of the current gesture, one per down or move event, handed to onEnd.
     */
    private List<Point> mPathPoints;
    private OnPathListener mOnPathListener;

    /**
     * Callback for Path progress events
     */
    public interface OnPathListener {
        void onBegin();
        void onEnd(List<Point> points);
    }

    /**
     * No-op listener used in place of null, so listener calls need no checks.
     */
    private static class DefaultOnPathListener implements OnPathListener {
        @Override
        public void onBegin() {

        }

        @Override
        public void onEnd(List<Point> points) {

        }
    }

    public FingerPaintView(Context context) {
        super(context);
        init(context, null);
    }

    public FingerPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FingerPaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FingerPaintView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        initPaint(context);

        mPathPoints = new ArrayList<>();
        mOnPathListener = new DefaultOnPathListener();
    }

    private void initPaint(Context c) {
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        int mBgPaintInt = ContextCompat.getColor(c, R.color.pg_sm_drawarea_bg);

        final int DASH_WIDTH_PX = c.getResources().getDimensionPixelSize(R.dimen.pg_sm_drawarea_dashwidth);
        final int DASH_GAP_PX = c.getResources().getDimensionPixelSize(R.dimen.pg_sm_drawarea_dashgap);
        final int DASH_SIZE_PX = c.getResources().getDimensionPixelSize(R.dimen.pg_sm_drawarea_dashsize);
        final int DASH_CAPSIZE_PX = c.getResources().getDimensionPixelSize(R.dimen.pg_sm_drawarea_dashcapsize);

        // define line mPaint (border)
        mPaint = new Paint();
        // Antialiased stroke with round joins and caps, DASH_WIDTH_PX wide; the path effect below
        // combines corner rounding with a dash-gap pattern taken from dimension resources.
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(ContextCompat.getColor(c, R.color.pg_sm_drawarea_line));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(DASH_WIDTH_PX);

        // dashed line with rounded corners
        mPaint.setPathEffect(new ComposePathEffect(new CornerPathEffect(DASH_CAPSIZE_PX),
                new DashPathEffect(new float[]{DASH_SIZE_PX, DASH_GAP_PX, DASH_SIZE_PX, DASH_GAP_PX}, 0)));

        // define area paint
        mFillPaint = new Paint();
        mFillPaint.setColor(mBgPaintInt);
        mFillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if ((w > 0) && (h > 0)) {
            resetBitmap(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Live mode rebuilds mPath from the source on every frame and calls invalidate, so frames
        // keep coming until setIsLive(null) or reset clears the source.
        if (mLivePathSource != null) {
            // dynamically draw my live path
            List<Point> currentDrawPath = mLivePathSource.getLivePath();
            Path myLivePath = prepareDrawPath(currentDrawPath, mPath);
            canvas.drawPath(myLivePath, mFillPaint);
            canvas.drawPath(myLivePath, mPaint);
            invalidate(); // recall invalidate on the onDraw
        } else {
            // draw it only once, from the touched path
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            // The bitmap holds the committed area; the in-progress path is drawn on top as a
            // stroke only, without fill.
            canvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // Coordinates are clamped to 0..width-1 and 0..height-1, so a finger sliding off the view
        // pins points to the edge; for example, x = -12 becomes 0.
        float eventX = normalizeCoord(event.getX(), getWidth() - 1);
        float eventY = normalizeCoord(event.getY(), getHeight() - 1);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(eventX, eventY);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(eventX, eventY);
                break;
            case MotionEvent.ACTION_UP:
                onTouchEnd();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture discards everything, including the committed area.
                reset();
                break;
        }

        return true;
    }

    private void onTouchEnd() {
        // Closes the path toward the gesture's first point, which ACTION_DOWN recorded.
        touch_up(mPathPoints.get(0).x, mPathPoints.get(0).y);
        invalidate();
        mOnPathListener.onEnd(mPathPoints);
        // A fresh list replaces the one passed to onEnd, so later gestures never modify the list
        // the listener received.
        mPathPoints = new ArrayList<>();
    }

    private void onTouchMove(float eventX, float eventY) {
        // Every move is recorded here, including moves below the 4 px drawing threshold, so the
        // point list can be denser than the drawn curve.
        mPathPoints.add(new Point((int) eventX, (int) eventY));
        touch_move(eventX, eventY);
        invalidate();
    }

    private void onTouchDown(float eventX, float eventY) {
        mPathPoints.add(new Point((int) eventX, (int) eventY));
        touch_start(eventX, eventY);
        invalidate();
        mOnPathListener.onBegin();
    }

    private void resetBitmap(int newWidth, int newHeight) {
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        mBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    private void resetBitmap(Bitmap oldBitmap) {
        // Size is read before recycling because the argument is normally mBitmap itself; the net
        // effect is a blank bitmap of the same size, so mBitmap must already exist.
        int newWidth = oldBitmap.getWidth();
        int newHeight = oldBitmap.getHeight();
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        mBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    private void touch_start(float x, float y) {
        // Starting a gesture clears the previously committed area, so only one area is shown at a
        // time.
        resetBitmap(mBitmap);
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Moves under 4 px on both axes are skipped without updating mX/mY, so small motions add
        // up: from (10,10), a move to (12,13) is skipped but (12,14) is drawn.
        if (dx >= 4 || dy >= 4) {
            addPointToPath(mPath, x, y, mX, mY);
            mX = x;
            mY = y;
        }
    }

    private float normalizeCoord(float value, int max_value) {
        if (value < 0) {
            return 0;
        }
        if (value > max_value) {
            return max_value;
        }
        return value;
    }

    private void touch_up(float x, float y) {
        // complete this path
        addPointToPath(mPath, x, y, mX, mY);
        // terminate the path in start point
        mPath.close();

        // close() joins back to the starting point with a straight line, and the finished area is
        // then committed to the bitmap.
        drawPathOnBitmap();
    }

    private void drawPathOnBitmap() {
        // Fill first, then the dashed border, so the fill never covers the border.
        mCanvas.drawPath(mPath, mFillPaint);
        mCanvas.drawPath(mPath, mPaint);
        // kill this so we don't double draw
        mPath.reset();
    }

    public void reset() {
        // Relies on the bitmap from onSizeChanged; also leaves live mode and drops the current
        // points and path.
        resetBitmap(mBitmap);
        mLivePathSource = null;
        mPathPoints = new ArrayList<>();
        mPath.reset();
        invalidate();
    }

    /**
     * draw myself the currentDrawPath dynamically
     */
    public void setIsLive(LivePathSource drawFromPath) {
        // Null returns onDraw to drawing the bitmap and stops the per-frame invalidation.
        mLivePathSource = drawFromPath;
        invalidate();
    }

    public void setOnPathListener(OnPathListener onPathListener) {
        if (null == onPathListener) {
            mOnPathListener = new DefaultOnPathListener();
        } else {
            mOnPathListener = onPathListener;
        }
    }

    /**
     * Builds a closed, smoothed path through the points, resetting and reusing reuseOrNull when it
     * is given. Each segment is a quadratic curve ending halfway between consecutive points. A
     * last segment heads back to the first point before close(). An empty list yields an empty
     * path.
     */
    public static Path prepareDrawPath(List<Point> inputPathList, Path reuseOrNull) {
        Path result;
        if (reuseOrNull != null) {
            result = reuseOrNull;
            reuseOrNull.reset();
        } else {
            result = new Path();
        }

        Point pp0 = null;
        for (Point pi : inputPathList) {
            if (pp0 == null) {
                result.moveTo(pi.x, pi.y);
            } else {
                addPointToPath(result, pp0.x, pp0.y, pi.x, pi.y);
            }
            pp0 = pi;
        }

        // close path
        if (pp0 != null) {
            addPointToPath(result, pp0.x, pp0.y, inputPathList.get(0).x, inputPathList.get(0).y);
            result.close();
        }

        return result;
    }

    /**
     * Commits a precomputed path: mPath becomes drawPath and is reset after drawing, so the
     * caller's Path is empty afterwards, and mPathPoints now refers to pathPointList.
     */
    public void setPath(List<Point> pathPointList, Path drawPath) {
        resetBitmap(mBitmap);
        mPathPoints = pathPointList;
        mPath = drawPath;
        drawPathOnBitmap();
        invalidate();
    }

    /**
     * Base for off-UI-thread simplification; subclasses read simplifiedPointList and
     * simplifiedPath after run.
     */
    public abstract static class SimplifierRunnable implements Runnable {
        private final float PATH_EPSILON_PX;

        protected List<Point> simplifiedPointList;
        protected Path simplifiedPath;

        public SimplifierRunnable(Context c, List<Point> initialPointList) {
            PATH_EPSILON_PX = c.getResources().getDimensionPixelSize(R.dimen.pg_sm_drawarea_pathepsilon);
            this.simplifiedPointList = initialPointList;
        }

        @Override
        public void run() {
            // run in background
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            doInBackground();
        }

        /**
         * actually do the work
         */
        private void doInBackground() {
            this.simplifiedPointList = MathUtils.douglasPeucker(this.simplifiedPointList, PATH_EPSILON_PX);
            // Passing null builds a fresh Path instead of touching the view's mPath from another
            // thread.
            this.simplifiedPath = prepareDrawPath(this.simplifiedPointList, null);
        }

    }

    /**
     * Quadratic segment with its control point at (pp0x,pp0y), ending at the midpoint of the two
     * points; control (0,0) with (10,4) ends at (5,2). Chaining such segments rounds the corners.
     */
    private static void addPointToPath(Path path, float pp0x, float pp0y, float x, float y) {
        path.quadTo(pp0x, pp0y, (x + pp0x) / 2, (y + pp0y) / 2);
    }
}
