/*
 * Creates and destroys EGL contexts for a GLSurfaceView. Each context asks for OpenGL ES client
 * version 2 and shares objects with whatever context was given at construction, or with none.
 * createContext logs, builds the attribute list, creates the context and then logs any pending EGL
 * errors through OpenGlMapView.checkEglError; destroyContext releases the given context.
 */
package it.seat.android.opengl.map.utils.egl;

import android.opengl.GLSurfaceView;

import it.seat.android.opengl.map.utils.Ln;
import it.seat.android.opengl.map.widget.OpenGlMapView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class ContextFactory implements GLSurfaceView.EGLContextFactory {

	private static final String TAG = ContextFactory.class.getName();
	/**
	 * EGL attribute key for the client API version; EGL10 has no constant for it, so the list
	 * below spells it out.
	 */
	private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	private EGLContext mEglSharedContext;
	
	public ContextFactory() {
        // No share context, so the new context gets its own object namespace.
        mEglSharedContext = EGL10.EGL_NO_CONTEXT;
    }

    /**
     * Contexts made by this factory share textures and buffers with the given context.
     */
    public ContextFactory(EGLContext context) {
        mEglSharedContext = context;
    }
	
	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {

		Ln.d(TAG, "createContext");
		
		// Key/value pairs ended by EGL_NONE; the value 2 requests an ES 2 context.
		int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
		EGLContext context = egl.eglCreateContext(display, eglConfig, mEglSharedContext, attrib_list);
		// Errors are only logged here, so on failure the caller receives whatever eglCreateContext
		// returned, such as EGL_NO_CONTEXT.
		OpenGlMapView.checkEglError("eglCreateContext", egl);
		return context;
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		
		
		Ln.d(TAG, "destroyContext");
		egl.eglDestroyContext(display, context);
	}

	
}
