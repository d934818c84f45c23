/*
 * Runs eglChooseConfig twice: first with no output array, only to learn how many configs meet a
 * loose filter, then again to fetch them. It then scans the configs in the order EGL returned them
 * and takes the first one whose sizes pass the strict checks.
 */
package it.seat.android.opengl.map.utils.egl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks a GLES 2 config for window and pbuffer surfaces with exactly the given color sizes and at
 * least the given depth and stencil sizes; null when none fits.
 */
public class SeatConfigChooser implements GLSurfaceView.EGLConfigChooser {

	/**
	 * EGL10 has no constant for this bit, so it is written out here as the EGL 1.4 value for an
	 * OpenGL ES 2 renderable type.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;

	private final int red, green, blue, alpha, depth, stencil;

	public SeatConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
		this.depth = depth;
		this.stencil = stencil;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// The filter asks only for at least 4 bits per colour channel; the exact sizes wanted are
		// checked in the loop below, so a request for 8/8/8 still gets every candidate from EGL.
		int[] attribs = {
				EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT | EGL10.EGL_PBUFFER_BIT,
				EGL10.EGL_NONE };
		int[] count = new int[1];
		// A failed call or a count of zero ends the search with null before any array is
		// allocated.
		if (!egl.eglChooseConfig(display, attribs, null, 0, count) || count[0] <= 0) {
			return null;
		}
		EGLConfig[] configs = new EGLConfig[count[0]];
		egl.eglChooseConfig(display, attribs, configs, count[0], count);
		for (EGLConfig config : configs) {
			// For example, new SeatConfigChooser(8, 8, 8, 0, 16, 0) accepts a config with RGB
			// 8/8/8, alpha 0 and a 24-bit depth, but rejects a 5/6/5 one because red must equal 8
			// exactly.
			if (attrib(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= depth
					&& attrib(egl, display, config, EGL10.EGL_STENCIL_SIZE) >= stencil
					&& attrib(egl, display, config, EGL10.EGL_RED_SIZE) == red
					&& attrib(egl, display, config, EGL10.EGL_GREEN_SIZE) == green
					&& attrib(egl, display, config, EGL10.EGL_BLUE_SIZE) == blue
					&& attrib(egl, display, config, EGL10.EGL_ALPHA_SIZE) == alpha) {
				return config;
			}
		}
		return null;
	}

	/**
	 * A failed attribute query reads as 0, so it passes only a check that requires 0, for example
	 * a depth of at least 0 or an alpha of exactly 0.
	 */
	private static int attrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
		int[] value = new int[1];
		return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
	}
}
