/*
 * Builds a standalone EGL context on the default display, backed by a 1x1 pbuffer so that it can
 * be made current without a window. The constructor sets up the display, the config, the context
 * and the surface in that order, and throws a RuntimeException at the first step that fails.
 * activate makes the context current on the calling thread, and getContext exposes it so other
 * contexts can share with it.
 */
package it.seat.android.opengl.map.utils.egl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class SharedContext {
	
	private static final String TAG = SharedContext.class.getName();
	
	private EGLContext context = null;
	private EGLConfig config = null;
	/**
	 * Field initializers run before the constructor body, so the display is already fetched when
	 * the check below runs.
	 */
	private EGL10 egl10 = (EGL10) EGLContext.getEGL();
	private EGLDisplay display = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
	private EGLSurface surface;
	
	public SharedContext() {

		if (display == EGL10.EGL_NO_DISPLAY) {
			throw new RuntimeException("eglGetDisplay failed");
		}

		int[] version = new int[2];
		if (!egl10.eglInitialize(display, version)) {
			throw new RuntimeException("eglInitialize failed");
		}

		// Same chooser arguments as OpenGlMapView, so this context and the view's contexts are
		// built from matching configs.
		config = new SeatConfigChooser(8, 8, 8, 8, 16, 0).chooseConfig(egl10, display);
		if (config == null) {
			config = null;
			throw new RuntimeException("eglChooseConfig failed");
		}

		// Created without a share context; this one becomes the root that the view contexts share
		// with.
		context = new ContextFactory().createContext(egl10, display, config);
		if (context == null || context == EGL10.EGL_NO_CONTEXT) {
			context = null;
			throw new RuntimeException("eglCreateContext failed");
		}

		// Width and height of 1 pixel: the pbuffer exists only so that eglMakeCurrent has a
		// surface.
		int[] surfaceAttribs = {EGL10.EGL_HEIGHT, 1, EGL10.EGL_WIDTH, 1, EGL10.EGL_NONE };
		surface = egl10.eglCreatePbufferSurface(display, config, surfaceAttribs);
		if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
			surface = null;
			throw new RuntimeException("eglCreatePbufferSurface failed");

		}
	}

	/**
	 * Binds the context and pbuffer to the calling thread; a failure is thrown together with the
	 * EGL error code.
	 */
	public void activate() {
		if (!egl10.eglMakeCurrent(display, surface, surface, context)) {
			throw new RuntimeException("eglMakeCurrent failed with code: " + egl10.eglGetError());
		}
	}

	public EGLContext getContext() {
		return context;
	}

}
