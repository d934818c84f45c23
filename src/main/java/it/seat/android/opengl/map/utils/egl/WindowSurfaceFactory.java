/*
 * Creates and destroys the window surfaces that GLSurfaceView renders into. An
 * IllegalArgumentException from eglCreateWindowSurface is logged and swallowed, and null is
 * returned to GLSurfaceView in its place.
 */
package it.seat.android.opengl.map.utils.egl;

import android.opengl.GLSurfaceView;

import it.seat.android.opengl.map.utils.Ln;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class WindowSurfaceFactory implements  GLSurfaceView.EGLWindowSurfaceFactory {
	
	private static final String TAG = WindowSurfaceFactory.class.getName();

	@Override
	public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
		
		Ln.d(TAG, "createWindowSurface");
		EGLSurface result = null;
		try {
		    // A null attribute list leaves every surface attribute at its default.
		    result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
		} catch (IllegalArgumentException e) {
		    Ln.e(TAG, "eglCreateWindowSurface",e);
		}
		return result;
	}

	@Override
	public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
		
		Ln.d(TAG, "destroySurface");
		egl.eglDestroySurface(display, surface);
	}
	
}
