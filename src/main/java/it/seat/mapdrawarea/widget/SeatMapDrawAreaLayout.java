/*
 * Overlays a finger-drawing surface and a button bar on a SeatMap so the user can outline an area,
 * have it simplified and then confirm or discard it. The begin button calls setAsDrawing, which
 * freezes the map and asks the OnAreaListener to move the camera; the drawing view is enabled only
 * once that camera callback finishes or is cancelled. FingerPaintView reports the stroke through
 * onBegin and onEnd, and onEnd hands the points to a PathSimplifierRunnable. mHandler then applies
 * a simplified result or warns that the area is too small. setSeatMap and setOnAreaListener are
 * expected to have been called before drawing starts.
 */
package it.seat.mapdrawarea.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import it.seat.android.opengl.map.SeatMap;
import it.seat.android.opengl.map.model.LatLng;
import it.seat.android.opengl.map.model.Utm;
import it.seat.mapdrawarea.MathUtils;
import it.seat.mapdrawarea.R;

import java.util.List;

import static it.seat.mapdrawarea.MathUtils.coordsToPoints;

/**
 * Acts as the FingerPaintView stroke listener and, while following the map, as the live path
 * source for that view.
 */
public class SeatMapDrawAreaLayout extends FrameLayout implements FingerPaintView.OnPathListener, LivePathSource {

    private ViewGroup mBtnBar;
    private View mBeginDrawBtn;
    private View mPositiveBtn;
    private View mNegativeBtn;
    private FingerPaintView mDrawaArea;

    private MathUtils.AreaResult mAreaResult;

    private OnAreaListener mOnAreaListener;

    private SeatMap mSeatMap;
    /**
     * Kept so that resetTask can cancel a simplification still in progress; onEnd sets it and
     * resetTask clears it.
     */
    private PathSimplifierRunnable mSimplifierTask;


    //<editor-fold desc="Constructor">
    public SeatMapDrawAreaLayout(Context context) {
        super(context);
        init(context, null);
    }

    public SeatMapDrawAreaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SeatMapDrawAreaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SeatMapDrawAreaLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While this layout is disabled, intercepting every touch keeps events away from the
        // buttons and the drawing view.
        return !isEnabled();
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context);
        setupEvents(context);
        setEnabled(true);
    }
    //</editor-fold>

    //<editor-fold desc="Initialization">
    private void inflate(Context context) {
        super.onFinishInflate();
        // Because the layout is inflated with this as root and attached, rootView is this layout
        // itself.
        View rootView = LayoutInflater.from(context).inflate(R.layout.sm_drawarealayout, this, true);
        mBtnBar = (ViewGroup) rootView.findViewById(R.id.sm_drawarea_btn_bar);
        mDrawaArea = (FingerPaintView) rootView.findViewById(R.id.sm_drawarea);
        mBeginDrawBtn = rootView.findViewById(R.id.sm_drawarea_begin_btn);
        mPositiveBtn = rootView.findViewById(R.id.sm_drawarea_positive_btn);
        mNegativeBtn = rootView.findViewById(R.id.sm_drawarea_negative_btn);
    }

    private void setupEvents(Context context) {
        mBeginDrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSeatMap == null) {
                    return;
                }
                // Passing false keeps any existing result and canvas, so they are cleared only on
                // the too-small retry path.
                setAsDrawing(false);
            }
        });
        mNegativeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSeatMap == null) {
                    return;
                }
                // Dropping the result and refreshing brings the layout back to idle with the begin
                // button shown, and the map, no longer under a drawn outline, moves again.
                mAreaResult = null;
                mSeatMap.setFreezeMap(false);
                onAreaUpdate();
            }
        });
        mPositiveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSeatMap == null) {
                    return;
                }
                if (mOnAreaListener != null) {
                    // The positive button is only enabled and shown once setAsIdle finds a result,
                    // so mAreaResult is normally set here.
                    mOnAreaListener.onAreaConfirmed(mAreaResult.getLatLngList());
                }
            }
        });
        // setSeatMap attaches the same listener again, or detaches it when the map is removed.
        mDrawaArea.setOnPathListener(this);
    }
    //</editor-fold>

    //<editor-fold desc="Handler">
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        /*
         * handleMessage() defines the operations to perform when
         * the Handler receives a new Message to process.
         */
        @Override
        public void handleMessage(Message inputMessage) {
            switch(inputMessage.what) {
                case 0:
                    //parse the result
                    PathSimplifierResult result = (PathSimplifierResult) inputMessage.obj;
                    if(result != null){
                        // Replaces the stored result and shows the simplified outline in place of
                        // the raw stroke.
                        setArea(result.simplifiedArea, result.simplifiedPath, result.simplifiedPointList);
                    }
                    break;
                // area too small: warn and start drawing again
                case 1:
                    Toast.makeText(getContext(), R.string.pg_sm_drawarea_error_too_small, Toast.LENGTH_SHORT).show();
                    // Passing true clears the stored result and the canvas before the user draws
                    // again.
                    setAsDrawing(true);
                    break;
                default:
                    break;
            }
        }
    };
    //</editor-fold>

    //<editor-fold desc="UI Behaviour">
    private void onAreaUpdate() {
        mDrawaArea.reset();
        setAsIdle();
    }

    private void setArea(MathUtils.AreaResult area, Path path, List<Point> result) {
        setArea(area);
        // setArea(area) resets the drawing view through onAreaUpdate, so the path must be set
        // afterwards or it would be wiped.
        mDrawaArea.setPath(result, path);
    }

    public void setArea(MathUtils.AreaResult area) {
        mAreaResult = area;
        onAreaUpdate();
    }

    private void setAsIdle() {
        boolean isAreaReady = isAreaReady();
        resetTask();
        mBeginDrawBtn.setVisibility(isAreaReady ? View.INVISIBLE : View.VISIBLE);
        mBtnBar.setVisibility(isAreaReady ? View.VISIBLE : View.INVISIBLE);
        // In idle state drawing stays off; only the camera callback in setAsDrawing turns it back
        // on.
        mDrawaArea.setEnabled(false);
        // The callback below enables the button again after the camera move, and onCancel goes
        // through the same check as onFinish.
        mPositiveBtn.setEnabled(isAreaReady);

        if (mOnAreaListener != null) {
            mOnAreaListener.setDrawingModeCamera(new SeatMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    onFinish();
                }

                @Override
                public void onFinish() {
                    if (isAreaReady()) {
                        mPositiveBtn.setEnabled(true);
                    }

                }
            });
        }
    }

    private boolean isAreaReady() {
        return mAreaResult != null;
    }

    private void setAsDrawing(boolean resetBitmap) {
        resetTask();
        if (mOnAreaListener != null) {
            mOnAreaListener.onWaitingInput();
        }
        // Drawing stays disabled until the listener's camera move ends, so a stroke can't begin
        // while the map is still moving.
        mDrawaArea.setEnabled(false);
        mBeginDrawBtn.setVisibility(View.INVISIBLE);
        mBtnBar.setVisibility(View.INVISIBLE);

        // Freezing keeps the map still under the finger, so screen points drawn now match the
        // projection used to convert them.
        mSeatMap.setFreezeMap(true);

        if (resetBitmap) {
            mAreaResult = null;
            mDrawaArea.reset();
        }
        mOnAreaListener.setDrawingModeCamera(new SeatMap.CancelableCallback() {
            @Override
            public void onCancel() {
                onFinish();
            }

            @Override
            public void onFinish() {
                mDrawaArea.setEnabled(true);
            }
        });

    }
    //</editor-fold>

    private void resetTask() {
        if (mSimplifierTask != null) {
            mSimplifierTask.cancel(true);
            mSimplifierTask = null;
        }
    }

    /**
     * A null map cancels any running simplification and detaches the stroke listener, so no
     * further strokes are handled.
     */
    public void setSeatMap(SeatMap map) {
        mSeatMap = map;
        if (mSeatMap != null) {
            mDrawaArea.setOnPathListener(this);
            onAreaUpdate();
        } else {
            resetTask();
            if (mDrawaArea != null) {
                mDrawaArea.setOnPathListener(null);
            }
        }
    }

    /**
     * When not following, the stored UTM outline is projected once into a static path. When
     * following, the view is cleared and polls getLivePath instead. Live mode is switched off on
     * false even when no area is stored.
     */
    public void setFollowMap(boolean isFollowingMap) {
        if (!isFollowingMap) {
            mDrawaArea.setIsLive(null);
        }
        if (isAreaReady()) {
            if (!isFollowingMap) {
                List<Point> points = coordsToPoints(mSeatMap.getProjection(), mAreaResult.getUtmList());
                mDrawaArea.setPath(points, FingerPaintView.prepareDrawPath(points, null));
            } else {
                mDrawaArea.reset();
                mDrawaArea.setIsLive(this);
            }
        }
    }

    @Override
    public List<Point> getLivePath() {
        // Re-projects the stored UTM list on each call, so the outline tracks the current camera;
        // it needs both a map and a stored result.
        return coordsToPoints(mSeatMap.getProjection(), mAreaResult.getUtmList());

    }

    public void setOnAreaListener(OnAreaListener onAreaListener) {
        mOnAreaListener = onAreaListener;
    }

    public void clean() {
        // A null area resets the canvas and returns the layout to idle with the begin button
        // shown.
        setArea(null);
    }

    public void restore(List<LatLng> latLngs, List<Utm> utmList) {
        // Without a map or a projection the UTM list can't be turned into screen points, so the
        // restore is skipped without notice.
        if (mSeatMap != null && mSeatMap.getProjection() != null) {
            List<Point> points = coordsToPoints(mSeatMap.getProjection(), utmList);
            Path path = FingerPaintView.prepareDrawPath(points, null);
            // AreaResult takes the UTM list first and the LatLng list second.
            setArea(new MathUtils.AreaResult(utmList, latLngs), path, points);
        }
    }

    public MathUtils.AreaResult getArea() {
        return mAreaResult;
    }

    // INTERFACE PROCESSES.  onEnd() n onBegin()
    @Override
    public void onEnd(List<Point> points) {
        // Disabling drawing blocks a second stroke while this one is simplified.
        mDrawaArea.setEnabled(false);
        mSeatMap.setFreezeMap(true);
        // simplify the drawn path and convert it to map coordinates
        mSimplifierTask = new PathSimplifierRunnable(this.getContext(), this, mSeatMap.getProjection(), points);
        // run() is called directly, so the simplification work runs on the thread that delivered
        // the stroke.
        mSimplifierTask.run();
    }

    @Override
    public void onBegin() {
        // Hides both controls while a stroke is in progress; setAsIdle shows the right one again.
        mBeginDrawBtn.setVisibility(View.INVISIBLE);
        mBtnBar.setVisibility(View.INVISIBLE);
    }

    //OnAreaListener interface
    public interface OnAreaListener {
        /**
         * Called by the positive button with the LatLng list of the current result.
         */
        void onAreaConfirmed(List<LatLng> result);

        /**
         * Called at the start of each drawing session, before the map is frozen.
         */
        void onWaitingInput();

        /**
         * The implementation should call the callback when its camera move ends or is cancelled,
         * since drawing or the positive button is enabled only then.
         */
        void setDrawingModeCamera(SeatMap.CancelableCallback callback);
    }


} // classe
