/*
 * A GLSurfaceView that drives a native map, OpenGlMap, in render-when-dirty mode. A single-thread
 * executor runs renderHandler every 30 ms: waitForInit lets the chain go on only after
 * setInitialized and setResized have both been called, and executeRender then queues a map update
 * on the GL thread, requesting a frame only when the map or the markers need one. drawHandler is
 * passed to GLRenderer and normally updates and then draws; signalPovChangeOnNextDraw swaps in a
 * chain that also fires point-of-view callbacks, and stopRender puts both default chains back. Map
 * commands and touch events are queued onto the GL thread, and texture loads wait in
 * textureLoadQueue until the view is initialized. The readiness flags are guarded by lock.
 */
package it.seat.android.opengl.map.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.seat.android.opengl.map.SeatMap;
import it.seat.android.opengl.map.jni.CameraMatrices;
import it.seat.android.opengl.map.jni.OpenGlMap;
import it.seat.android.opengl.map.jni.OpenGlMapFactory;
import it.seat.android.opengl.map.model.CameraPosition;
import it.seat.android.opengl.map.model.Utm;
import it.seat.android.opengl.map.utils.ChainHandler;
import it.seat.android.opengl.map.utils.Chainable;
import it.seat.android.opengl.map.utils.Ln;
import it.seat.android.opengl.map.utils.egl.ContextFactory;
import it.seat.android.opengl.map.utils.egl.SeatConfigChooser;
import it.seat.android.opengl.map.utils.egl.WindowSurfaceFactory;
import it.seat.android.opengl.map.widget.GLutils.MarkerGL;
import it.seat.android.opengl.map.widget.GLutils.MarkersGLManager;
import it.seat.android.opengl.map.widget.renderer.GLRenderer;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;

public class OpenGlMapView extends GLSurfaceView {

    private static final String TAG = OpenGlMapView.class.getName();
    private OpenGlMap openGlMap;
    private ScheduledExecutorService executorService;
    /**
     * initialized and resized are read and written under lock from the UI, executor and GL
     * threads; onPause clears both of them.
     */
    private boolean initialized;
    public boolean resized;
    private final Object lock = new Object();
    private boolean focus;
    private MarkersGLManager markersGLManager;
    /**
     * Texture loads requested before initialization; onSurfaceChanged drains this queue.
     */
    protected ConcurrentLinkedQueue<Runnable> textureLoadQueue;

    /**
     * Updates the map, then hands control to the next link in the chain, which is executeDraw by
     * default.
     */
    private final Chainable executeUpdateAndDraw = new Chainable() {
        @Override
        public void run(ChainHandler handler) {
            openGlMap.update();
            handler.callNext();
        }
    };

    /**
     * Last link of the chain: it draws and does not call the next link.
     */
    private final Chainable executeDraw = new Chainable() {
        @Override
        public void run(ChainHandler handler) {
            openGlMap.draw();
        }
    };

    /**
     * Like executeUpdateAndDraw, but after the next link has run it reports a complete
     * begin/change/end point-of-view cycle using the current view and projection matrices.
     */
    private final Chainable executeDrawAndPovChange = new Chainable() {
        @Override
        public void run(ChainHandler handler) {
            openGlMap.update();
            handler.callNext();
            CameraMatrices cameraMatrices = openGlMap.getCameraMatrices();
            openGlMap.getWorldDelegateDispatcher().willBeginPovChange(cameraMatrices.view, cameraMatrices.projection);
            openGlMap.getWorldDelegateDispatcher().didChangePov(cameraMatrices.view, cameraMatrices.projection);
            openGlMap.getWorldDelegateDispatcher().didEndPovChange(cameraMatrices.view, cameraMatrices.projection, -1);
        }
    };

    private final ChainHandler drawHandler = new ChainHandler().set(executeUpdateAndDraw, executeDraw);

    /**
     * When the view is not ready the chain simply stops; the next 30 ms tick checks again.
     */
    public final Chainable waitForInit = new Chainable() {
        @Override
        public void run(ChainHandler handler) {
            if (canRender()) {
                handler.callNext();
            }
        }
    };

    public final Chainable executeRender = new Chainable() {
        @Override
        public void run(ChainHandler handler) {
            // This runs on the executor thread, so the map update is pushed onto the GL thread.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    boolean redraw = openGlMap.update();
                    // The non-short-circuit | makes shouldDraw run on every tick, even when update
                    // already asked for a redraw.
                    if (redraw | getMarkersManager().shouldDraw()) {
                        // request a render only if needed
                        requestRender();
                    }
                }
            });
        }
    };

    private final ChainHandler renderHandler = new ChainHandler().set(waitForInit, executeRender);

    public OpenGlMapView(Context context) {
        super(context);
        // Only this constructor records the application's package name in SeatMap.
        SeatMap.PACKAGE_NAME = context.getApplicationContext().getPackageName();
        init();
    }

    public OpenGlMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        textureLoadQueue = new ConcurrentLinkedQueue<Runnable>();
        setEGLContextClientVersion(2);
        // The map is registered under this view's hash code, and finalize removes it under the
        // same key.
        openGlMap = OpenGlMapFactory.createOpenGlMap(this.hashCode());
        executorService = Executors.newSingleThreadScheduledExecutor();

        initialized = false;
        resized = false;

        getHolder().setFormat(PixelFormat.RGB_565);

        // Sharing with the process-wide shared context lets textures and buffers created in one
        // context be used in the other.
        setEGLContextFactory(new ContextFactory(OpenGlMapFactory.getSharedContext().getContext()));
        setEGLWindowSurfaceFactory(new WindowSurfaceFactory());
        // Same arguments as SharedContext uses, so the view's config matches that of the shared
        // context.
        setEGLConfigChooser(new SeatConfigChooser(8,8,8,8,16,0));

        setRenderer(new GLRenderer(this, openGlMap, drawHandler));
        // Frames are drawn only when requestRender is called, which executeRender does when
        // something has changed.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Keeps the GL context across pauses where the platform supports it, on API 11 and
            // later.
            setPreserveEGLContextOnPause(true);
        }
        // Ticking starts at once; waitForInit holds back all rendering until the view is ready.
        runLoop();
    }

    /**
     * eglGetError returns and clears one error at a time, so the loop logs every pending error in
     * hex and never throws.
     */
    public static void checkEglError(String prompt, EGL10 egl) {
        int error;
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Ln.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        OpenGlMapFactory.removeOpenGlMap(this.hashCode());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handled = false;

        int pointerIndex = event.getActionIndex();
        int action = event.getActionMasked();
        // touch types sent to the map: 1 = down, 2 = move, 3 = up
        switch (action) {
            // A cancel ends every pointer still down, so an "up" is sent for each one.
            case MotionEvent.ACTION_CANCEL:
                for (int i=0;i<event.getPointerCount();i++)
                    sendTouchEvent(event.getPointerId(i),
                            event.getX(i),
                            getHeight() - 1 - event.getY(i),
                            3);
                handled = true;
                break;
            case MotionEvent.ACTION_DOWN:
            // For down and up actions only the pointer at the action index changed, so only that
            // pointer is sent.
            case MotionEvent.ACTION_POINTER_DOWN:
                sendTouchEvent(event.getPointerId(pointerIndex),
                        event.getX(pointerIndex),
                        getHeight() - 1 - event.getY(pointerIndex),
                        1);
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                sendTouchEvent(event.getPointerId(pointerIndex),
                        event.getX(pointerIndex),
                        getHeight() - 1 - event.getY(pointerIndex),
                        3);
                handled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Move events can carry several pointers, so every pointer's current position is
                // sent.
                for (int i=0;i<event.getPointerCount();i++)
                    sendTouchEvent(event.getPointerId(i),
                            event.getX(i),
                            getHeight() - 1 - event.getY(i),
                            2);
                handled = true;
                break;

        }
        // Other actions, such as hover, return false so the view does not consume them.
        return handled;
    }

    public OpenGlMap getOpenGlMap() {
        return openGlMap;
    }

    @Override
    public void onPause() {

        Ln.d(TAG, "onPause");

        // After the pause, both flags are cleared so waitForInit blocks until setInitialized and
        // setResized are called again; the chains are reset under the same lock.
        super.onPause();
        synchronized (lock) {
            resized = false;
            initialized = false;
            stopRender();
        }

    }

    @Override
    public void onResume() {

        Ln.d(TAG, "onResume");

        super.onResume();
        // Makes the markers draw again after resume even if they have not changed.
        getMarkersManager().forceDraw();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A shut-down executor cannot be reused, so reattaching after a detach builds a new one
        // and restarts the loop.
        if (executorService.isShutdown()) {
            executorService = Executors.newSingleThreadScheduledExecutor();
            runLoop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the 30 ms loop while the view is off screen; onAttachedToWindow restarts it.
        executorService.shutdownNow();
        super.onDetachedFromWindow();
    }


    /**
     * Runs on the GL thread; the coordinates given here are already flipped.
     */
    private void sendTouchEvent(final int id, final float x, final float y, final int type) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                openGlMap.sendTouchEvent(id, x, y, type);
            }
        });
    }

    /**
     * Like the calls below, this only queues the command, so it takes effect on the GL thread
     * after this method has returned.
     */
    public void setCameraPosition(final CameraPosition cameraPosition, final int animate, final int time) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                openGlMap.setCameraPosition(cameraPosition, animate, time);
            }
        });
    }

    public void addRoute(final int id, final Utm[] points, final int[] turns) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                openGlMap.addRoute(id, points, turns);
            }
        });
    }

    public void removeRoute(final int id) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                openGlMap.removeRoute(id);
            }
        });
    }

    public void addPolygon(final int id, final Utm[] points) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                openGlMap.addPolygon(id, points);
            }
        });
    }

    public void removePolygon(final int id) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                openGlMap.removePolygon(id);
            }
        });
    }

    public void setGpsMarker(final Utm center, final double accuracyRadius, final float bearing, final int mode) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                openGlMap.setGpsMarker(center, accuracyRadius, bearing, mode);
            }
        });
    }

    public void removeGpsMarker() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                openGlMap.removeGpsMarker();
            }
        });
    }

    public void setScreenCenterPivot(final boolean screenCenterPivot) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                openGlMap.setScreenCenterPivot(screenCenterPivot);
            }
        });
    }

    private void runLoop() {
        // Runs immediately and then every 30 ms; if a run throws, the executor cancels every later
        // run.
        executorService.scheduleAtFixedRate(renderHandler, 0, 30, TimeUnit.MILLISECONDS);
    }

    private boolean canRender() {
        synchronized (lock) {
            return initialized && resized;
        }
    }

    private boolean isInitialized() {
        synchronized (lock) {
            return initialized;
        }
    }

    public void setInitialized() {
        synchronized (lock) {
            initialized = true;
        }
    }

    public void setResized() {
        synchronized (lock) {
            resized = true;
        }
    }

    /**
     * Restores the default draw and render chains, dropping any point-of-view signal still
     * pending.
     */
    private void stopRender() {
        drawHandler.set(executeUpdateAndDraw, executeDraw);
        renderHandler.set(waitForInit, executeRender);
    }

    public void setMarkersManager(MarkersGLManager markersGLManager) {
        this.markersGLManager = markersGLManager;
    }

    public MarkersGLManager getMarkersManager() {
        return markersGLManager;
    }

    /**
     * Once the view is initialized the load goes straight to the GL thread; before that it is held
     * in textureLoadQueue.
     */
    public void textureLoad(final MarkerGL markerGL, final Context context, final int resourceId) {

        final Runnable loadTextureRun = new Runnable() {
            @Override
            public void run() {

                Ln.d(TAG, "load texture: " + resourceId);
                final int[] textureHandler = GLRenderer.loadTexture(context, resourceId);
                markerGL.setTextureHandler(textureHandler);
            }
        };
        if (isInitialized()) {
            queueEvent(loadTextureRun);
        } else {
            textureLoadQueue.add(loadTextureRun);
        }

    }

    public void textureLoad(final MarkerGL markerGL, final Context context, final Bitmap image) {

        final Runnable loadTextureRun = new Runnable() {
            @Override
            public void run() {
                final int[] textureHandler = GLRenderer.loadTexture(image);
                markerGL.setTextureHandler(textureHandler);
            }
        };
        if (isInitialized()) {
            queueEvent(loadTextureRun);
        } else {
            textureLoadQueue.add(loadTextureRun);
        }
    }

    /**
     * Runs every deferred texture load directly on the calling thread, not through queueEvent,
     * until the queue is empty.
     */
    public void onSurfaceChanged() {

        Runnable runnable = null;
        while ((runnable = textureLoadQueue.poll()) != null) {
            runnable.run();
        }
    }

     @Override
     public void onWindowFocusChanged(boolean hasWindowFocus) {

     Ln.d(TAG, "onWindowFocusChanged "+hasWindowFocus);

     super.onWindowFocusChanged(hasWindowFocus);
     this.focus = hasWindowFocus;
     }


    /**
     * Only the draw chain changes; stopRender is what restores executeUpdateAndDraw.
     */
    public void signalPovChangeOnNextDraw() {
        drawHandler.set(executeDrawAndPovChange, executeDraw);
    }
}
