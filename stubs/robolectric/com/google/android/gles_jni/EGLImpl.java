package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the device's EGL 1.0, the class that EGLContext.getEGL() hands out: one display with two
 * configs (RGB 565 for windows; RGBA 8888 with depth 16 for windows and pbuffers; both GLES 2), and
 * contexts and surfaces that are plain handles. Nothing is rendered; GL calls go to Robolectric's GLES20.
 * Robolectric leaves javax.* to the JVM, so no shadow can reach EGL: this class takes the place of the
 * framework's by coming first on the test class path.
 */
public class EGLImpl implements EGL10 {
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int[] ATTRIBUTES = {EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE,
            EGL_DEPTH_SIZE, EGL_STENCIL_SIZE, EGL_RENDERABLE_TYPE, EGL_SURFACE_TYPE};
    private static final Config[] CONFIGS = {
            new Config(5, 6, 5, 0, 0, 0, EGL_OPENGL_ES2_BIT, EGL_WINDOW_BIT),
            new Config(8, 8, 8, 8, 16, 0, EGL_OPENGL_ES2_BIT, EGL_WINDOW_BIT | EGL_PBUFFER_BIT)};
    private static final EGLDisplay DISPLAY = new EGLDisplayImpl(1);
    private long handles = 1;

    private static class Config extends EGLConfig {
        final int[] values;

        Config(int... values) {
            this.values = values;
        }

        int get(int attribute) {
            for (int i = 0; i < ATTRIBUTES.length; i++) {
                if (ATTRIBUTES[i] == attribute) return values[i];
            }
            return -1;
        }

        /** Sizes are minimums, type masks must all be present; other attributes are not checked. */
        boolean matches(int[] attribs) {
            for (int i = 0; attribs != null && i + 1 < attribs.length && attribs[i] != EGL_NONE; i += 2) {
                int value = get(attribs[i]);
                boolean mask = attribs[i] == EGL_RENDERABLE_TYPE || attribs[i] == EGL_SURFACE_TYPE;
                if (value != -1 && (mask ? (value & attribs[i + 1]) != attribs[i + 1] : value < attribs[i + 1])) {
                    return false;
                }
            }
            return true;
        }
    }

    private final ThreadLocal<EGLContext> current = new ThreadLocal<>();

    private synchronized long next() {
        return ++handles;
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
        int n = 0;
        for (Config config : CONFIGS) {
            if (config.matches(attribs)) {
                if (configs != null && n < size) configs[n] = config;
                n++;
            }
        }
        count[0] = configs == null ? n : Math.min(n, size);
        return true;
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        value[0] = ((Config) config).get(attribute);
        return value[0] != -1;
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        return eglChooseConfig(display, null, configs, size, count);
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
        // Config, share context and attribs such as the client version are ignored here; real EGL
        // checks them and can fail.
        return new EGLContextImpl(next());
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
        return new EGLSurfaceImpl(next());
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) {
        return new EGLSurfaceImpl(next());
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
        return new EGLSurfaceImpl(next());
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        current.set(context);
        return true;
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        EGLContext context = current.get();
        return context == null ? EGL_NO_CONTEXT : context;
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        return current.get() == null ? EGL_NO_DISPLAY : DISPLAY;
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readdraw) {
        // Gives EGL_NO_SURFACE even after eglMakeCurrent bound surfaces; real EGL returns the
        // bound draw or read surface.
        return EGL_NO_SURFACE;
    }

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return DISPLAY;
    }

    @Override
    public int eglGetError() {
        // Always EGL_SUCCESS, even after a call that returned false; real EGL returns the calling
        // thread's last error.
        return EGL_SUCCESS;
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] version) {
        if (version != null) {
            version[0] = 1;
            // Always reports EGL 1.4, not the driver's version.
            version[1] = 4;
        }
        return true;
    }

    @Override
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        // Returns false and writes nothing; real EGL fills value for a valid attribute.
        return false;
    }

    @Override
    public String eglQueryString(EGLDisplay display, int name) {
        // Empty for every name; real EGL gives the vendor, version and extensions strings.
        return "";
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        // Returns false and writes nothing, so sizes cannot be read back; real EGL fills value.
        return false;
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
        return false;
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    @Override
    public boolean eglReleaseThread() {
        current.remove();
        return true;
    }

    @Override
    public boolean eglWaitGL() {
        return true;
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
