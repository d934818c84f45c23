/*
 * Serves as the GLSurfaceView renderer for the map. On surface creation it initializes the native
 * map, marks the view initialized, builds the marker shader program and re-applies any size
 * already known. Each frame runs the draw handler first and then draws the markers.
 * onSurfaceChanged stores the size and the pixel-space orthographic matrix that onDrawFrame and
 * onSurfaceCreated read later. Static helpers upload bitmaps as textures, compile shaders and turn
 * GL errors into RuntimeExceptions.
 */
package it.seat.android.opengl.map.widget.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import it.seat.android.opengl.map.jni.OpenGlMap;
import it.seat.android.opengl.map.utils.ChainHandler;
import it.seat.android.opengl.map.utils.Ln;
import it.seat.android.opengl.map.widget.OpenGlMapView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer
{
	private static final String TAG = GLRenderer.class.getName();

    private ChainHandler drawHandler;

    private OpenGlMap openGlMap;
    private OpenGlMapView openGlMapView;

    private final float[] mProjectionMatrix = new float[16];
	private int mHeight;
	private int mWidth;

    public GLRenderer(OpenGlMapView openGlMapView, OpenGlMap openGlMap, ChainHandler drawHandler)
    {
        this.openGlMapView = openGlMapView;
        this.openGlMap = openGlMap;
        this.drawHandler = drawHandler;
    }

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config)
	{
		Ln.d(TAG, "onSurfaceCreated");

		// initial map size setting
		openGlMap.init();
		openGlMapView.setInitialized();

		openGlMapView.getMarkersManager().onSurfaceCreated();
		// mWidth stays zero until onSurfaceChanged has run, so a first creation skips this; on a
		// recreated surface the last stored size is passed again, with width reduced by one.
		if (mWidth > 0)
		{
			openGlMap.resize(mWidth - 1, mHeight);
		}
	}

	@Override
	public void onDrawFrame(GL10 unused)
	{
        drawHandler.run();
		// Markers come after drawHandler, so they are drawn over whatever it renders; the height
		// lets MarkersGLManager flip screen y (top-down) into GL y (bottom-up).
		openGlMapView.getMarkersManager().onDraw(mHeight, mProjectionMatrix);
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height)
	{
        Ln.d(TAG, "onSurfaceChanged " + width + " " + height);

		if (width > 0 && height > 0)
		{
			openGlMap.resize(width, height);

			openGlMapView.setInitialized();
            openGlMapView.setResized();
            openGlMapView.onSurfaceChanged();

			if (openGlMapView.resized)
			{
                openGlMapView.signalPovChangeOnNextDraw();
			}
			else
			{
                openGlMapView.setResized();
			}
		}
		// The size is stored even when it is zero, so a zero width later keeps onSurfaceCreated
		// from resizing.
		mHeight = height;
		mWidth = width;
		// One unit equals one pixel with the origin at bottom-left, so a 1080x1920 surface maps x
		// 540 to the horizontal center; the marker quads are built in pixels to match.
		Matrix.orthoM(mProjectionMatrix, 0, 0, width, 0, height, -1, 1);
	}

	public static void resetGl()
	{
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		// Every attribute array up to the device limit is disabled, so none left enabled by
		// earlier drawing can feed the marker program stale pointers.
		int[] intBuffer = new int[1];
		GLES20.glGetIntegerv(GLES20.GL_MAX_VERTEX_ATTRIBS, intBuffer, 0);
		for (int i = 0; i < intBuffer[0]; i++)
		{
			GLES20.glDisableVertexAttribArray(i);
			GLRenderer.checkGlError("i");

		}

		GLES20.glEnable(GLES20.GL_BLEND);
		// GL_ONE with GL_ONE_MINUS_SRC_ALPHA expects premultiplied-alpha colors and does not
		// multiply the source by its alpha again.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	public static int[] loadTexture(Bitmap bitmap)
	{
		final int[] textureHandle = new int[1];
		// Result layout read by MarkerGL.setTextureHandler: index 0 is the texture name, 1 the
		// width, 2 the height; index 3 stays zero.
		int[] res = new int[4];

		GLES20.glGenTextures(1, textureHandle, 0);
		checkGlError("glGenTextures");
		if (textureHandle[0] != 0)
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);

			// Set filtering
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

			// Set wrapping mode
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

			// Load the bitmap into the bound texture.
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

			// The bitmap size is recorded before recycle(), since the bitmap cannot be used after
			// that call.
			res[1] = bitmap.getWidth();
			res[2] = bitmap.getHeight();

			Ln.d(TAG, res[1] + "x" + res[2]);

			// Recycle the bitmap, since its data has been loaded into OpenGL.
			bitmap.recycle();
		}

		// glGenTextures leaves 0 when no name was generated, so nothing was uploaded and an
		// exception is thrown.
		if (textureHandle[0] == 0)
		{
			throw new RuntimeException("Error loading texture.");
		}

		res[0] = textureHandle[0];
		return res;
	}

	public static int[] loadTexture(Context context, int resourceId)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Disabling density scaling keeps the decoded size equal to the image's pixel size, which
		// in turn sets the on-screen quad size.
		options.inScaled = false; // No pre-scaling

		// Read in the resource
		final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
		return loadTexture(bitmap);
	}

	public static int loadShader(int type, String shaderCode)
	{
		// create a vertex shader type (GLES20.GL_VERTEX_SHADER)
		// or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
		int shader = GLES20.glCreateShader(type);

		// add the source code to the shader and compile it
		GLES20.glShaderSource(shader, shaderCode);
		GLES20.glCompileShader(shader);
		// A failed compile throws here, so callers receive either a compiled shader or an
		// exception.
		checkGlShaderErr(shader);
		return shader;
	}

	private static void checkGlShaderErr(int shader)
	{
		int[] err = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, err, 0);
		if (err[0] != GLES20.GL_TRUE)
		{
			Ln.e(TAG, "checkGlShaderErr");
			throw new RuntimeException("checkGlShaderErr");
		}
	}

	public static void checkGlProgramErr(int program)
	{
		int[] err = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, err, 0);
		if (err[0] != GLES20.GL_TRUE)
		{
			Ln.e(TAG, "checkGlProgramErr");
			throw new RuntimeException("checkGlProgramErr");
		}
	}

	public static void checkGlError(String glOperation)
	{
		int error;
		// The throw ends the loop on the first queued error, so only that one is logged and
		// reported.
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
		{
			Ln.e(TAG, glOperation + ": glError " + error);
			throw new RuntimeException(glOperation + ": glError " + error);
		}
	}
}
