/*
 * Wraps a MapViewImpl in a FrameLayout, forwards pause and resume to it, and keeps the camera,
 * traffic and map type of a loaded map across pause and instance-state save/restore. The int
 * mapLoadState holds bit flags: the native load notice (onMapLoaded) and a resume or restore must
 * both have happened before checkCallMapLoaded fires the registered callback. When a saved state
 * exists, it is applied to the map first. The callback then runs once and is dropped. Touch
 * interception can be switched off for child views through freezeMap.
 */
package it.seat.android.opengl.map;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import it.seat.android.opengl.map.internal.MapViewImpl;
import it.seat.android.opengl.map.model.CameraPosition;
import it.seat.android.opengl.map.net.CaptivePortalTracker;
import it.seat.android.opengl.map.utils.Ln;

/**
 * A View for a map provided by an application. Its lifecycle methods are forwarded from the containing Activity or Fragment.
 */
public class MapView extends FrameLayout implements SeatMap.OnMapLoadedCallback {

    private static final String TAG = MapView.class.getName();

    /**
     * Bits of mapLoadState: JNI_LOADED is set by onMapLoaded, RESTORED by onResume or
     * onRestoreInstanceState, and JNI_LOADED_FIRING marks a dispatch in progress or done, so
     * checkCallMapLoaded does not start a second one.
     */
    private static final int FLAG_VOID = 0x0;
    private static final int FLAG_MAP_JNI_LOADED = 0x1;
    private static final int FLAG_MAP_RESTORED = 0x10;
    private static final int FLAG_MAP_JNI_LOADED_FIRING = 0x100;

    /**
     * One-shot: dispatchMapLoaded sets it to null after calling it.
     */
    protected SeatMap.OnMapLoadedCallback onMapLoadedCallback;

    private MapViewImpl mapViewImpl;
    private int mapLoadState = FLAG_VOID;
    /**
     * Filled by onPause or onRestoreInstanceState, handed to the parcel in onSaveInstanceState,
     * and cleared once the callback is dispatched.
     */
    private SavedState.InternaState savedState;
    /**
     * When true, onInterceptTouchEvent returns true, so touch events are taken by this view
     * instead of reaching its children.
     */
    private boolean mDisableInteraction;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        init(context);
    }

    private void init(Context context) {
        // In the layout editor mapViewImpl stays null; checkCallMapLoaded tests for that before
        // using it.
        if (!isInEditMode()) {
            mapViewImpl = new MapViewImpl(context, this);
        }
    }

    public SeatMap getMap() {
        return mapViewImpl.getMap();
    }

    public final void onDestroy() {
    }

    public final void onLowMemory() {
    }

    /**
     * Remembers the camera, traffic and map type of a loaded map, then pauses the map.
     */
    public final void onPause() {
        SeatMap map = mapViewImpl.getMap();
        // State is captured only after the native map has reported loaded, so the camera of a map
        // that never finished loading is not stored.
        if (map != null && ((mapLoadState & FLAG_MAP_JNI_LOADED) == FLAG_MAP_JNI_LOADED)) {
            savedState = new SavedState.InternaState(map.getCameraPosition(), map.isTrafficEnabled(), map.getMapType());
        }
        mapViewImpl.onPause();
    }

    /**
     * Resume any paused resources
     */
    public final void onResume() {
        CaptivePortalTracker.get().register(getContext());
        mapViewImpl.onResume();
        // A resume counts as restored, so a fresh start with no instance state can still fire the
        // callback once the map has loaded.
        mapLoadState |= FLAG_MAP_RESTORED;
        checkCallMapLoaded();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CaptivePortalTracker.get().register(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CaptivePortalTracker.get().unregister(getContext());
    }

    /**
     * Registering may fire the callback at once if the map is already loaded and restored.
     */
    protected void setOnMapLoadedCallback(SeatMap.OnMapLoadedCallback onMapLoadedCallback) {
        this.onMapLoadedCallback = onMapLoadedCallback;
        checkCallMapLoaded();
    }

    @Override
    public void onMapLoaded() {
        Ln.d(TAG, "onMapLoaded");
        mapLoadState |= FLAG_MAP_JNI_LOADED;
        checkCallMapLoaded();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Ln.d(TAG, "onSaveInstanceState");
        Parcelable parcelable = null;
        // A SavedState is built only when there is captured state; handing it over clears the
        // field, otherwise the plain superclass state is returned.
        if (savedState != null) {
            Parcelable superState = super.onSaveInstanceState();
            SavedState ss = new SavedState(superState);
            parcelable = ss;
            ss.state = savedState;
            savedState = null;
        } else {
            parcelable = super.onSaveInstanceState();

        }
        return parcelable;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Ln.d(TAG, "onRestoreInstanceState");
        // Set before the type check, so a plain superclass state also counts as restored.
        mapLoadState |= FLAG_MAP_RESTORED;
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        savedState = ss.state;
    }

    private void checkCallMapLoaded() {
        // Fires only with a map present, not already firing, loaded natively and resumed or
        // restored.
        if (mapViewImpl != null && mapViewImpl.getMap() != null
                && (mapLoadState & FLAG_MAP_JNI_LOADED_FIRING) == 0
                && (mapLoadState & FLAG_MAP_JNI_LOADED) == FLAG_MAP_JNI_LOADED
                && (mapLoadState & FLAG_MAP_RESTORED) == FLAG_MAP_RESTORED) {
            Ln.d(TAG, "checkCallMapLoaded");
            mapLoadState |= FLAG_MAP_JNI_LOADED_FIRING;
            if (savedState != null) {
                // The camera is set with duration 0, and onCancel routes to onFinish, so the
                // callback is dispatched whether the move completes or is cancelled; traffic and
                // map type are applied right after the call, without waiting for it.
                mapViewImpl.setCameraPosition(savedState.camera, new SeatMap.CancelableCallback() {

                    @Override
                    public void onFinish() {
                        dispatchMapLoaded();

                    }

                    @Override
                    public void onCancel() {
                        onFinish();
                    }

                }, 0);
                mapViewImpl.getMap().setTrafficEnabled(savedState.trafficEnabled);
                mapViewImpl.getMap().setMapType(savedState.mapType);
            } else {
                // With no callback registered dispatchMapLoaded clears the firing bit again, so a
                // later registration through setOnMapLoadedCallback still fires.
                dispatchMapLoaded();
            }
        }
    }

    /**
     * With a callback, the firing bit stays set after the call, so later resumes or load notices
     * do not fire again.
     */
    private void dispatchMapLoaded() {
        if (onMapLoadedCallback != null) {
            savedState = null;
            onMapLoadedCallback.onMapLoaded();
            onMapLoadedCallback = null;
        } else {
            mapLoadState &= ~FLAG_MAP_JNI_LOADED_FIRING;
        }
    }

    protected void freezeMap(boolean freezeMap) {
        mDisableInteraction = freezeMap;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDisableInteraction || super.onInterceptTouchEvent(ev);
    }

    /**
     * Parcel layout: superclass state, camera, map type as an int, then traffic as 1 or 0; the
     * reading constructor must follow the same order.
     */
    static class SavedState extends View.BaseSavedState {
        SavedState.InternaState state;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.state = new InternaState();
            this.state.camera = CameraPosition.CREATOR.createFromParcel(in);
            this.state.mapType = in.readInt();
            this.state.trafficEnabled = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // state is set here because onSaveInstanceState only builds a SavedState when it holds
            // captured state.
            this.state.camera.writeToParcel(out, flags);
            out.writeInt(this.state.mapType);
            out.writeInt(this.state.trafficEnabled ? 1 : 0);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        static class InternaState {
            public InternaState(CameraPosition camera, boolean traffic, int mapType) {
                this.camera = camera;
                this.mapType = mapType;
                this.trafficEnabled = traffic;
            }

            public InternaState() {
            }

            CameraPosition camera;
            int mapType;
            boolean trafficEnabled;
        }
    }
}
