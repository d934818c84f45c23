package it.seat.android.opengl.map.widget.GLutils;

import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.Matrix;

import it.seat.android.opengl.map.Projection;
import it.seat.android.opengl.map.internal.MarkerImpl;
import it.seat.android.opengl.map.internal.interfaces.MarkersList;
import it.seat.android.opengl.map.model.MarkerOptions;
import it.seat.android.opengl.map.model.Utm;
import it.seat.android.opengl.map.utils.SortedArrayList;
import it.seat.android.opengl.map.widget.OpenGlMapView;
import it.seat.android.opengl.map.widget.renderer.GLRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class MarkersGLManager implements MarkersList
{
	protected static final String vertexShaderCode =
			"uniform mat4 uMVPMatrix;" +
			"attribute vec4 vPosition;" +
			"attribute vec2 a_texCoord;" +
			"varying vec2 v_texCoord;" +
			"void main() {" +
			"  gl_Position = uMVPMatrix * vPosition;" +
			"  v_texCoord = a_texCoord;" +
			"}";
	protected static final String fragmentShaderCode =
		"precision mediump float;" +
		"varying vec2 v_texCoord;" +
		"uniform sampler2D s_texture;" +
		"void main() {" +
		"  gl_FragColor = texture2D( s_texture, v_texCoord );" +
		"}";

	// number of coordinates per vertex in this array
	private final static int COORDS_PER_VERTEX = 3;
	/**
	 * Only its length (12 floats, four vertices of three coordinates) is read, to size each
	 * MarkerGL vertex buffer; the per-marker coordinates replace these values.
	 */
	static float squareCoords[] =
	{ -0.5f, 0.5f, 0.0f, // top left
			-1.0f, 0.0f, 0.0f, // bottom left
			60, 0.0f, 0.0f, // bottom right
			60, 1.0f, 0.0f }; // top right
	/**
	 * Texture v grows downward here, so v=0 on the top vertices matches the bitmap's first row
	 * uploaded by GLUtils.texImage2D.
	 */
	private static float textureSquareCoords[] =
	{
		//	   P(x,y)
		        0.0f, 0.0f, // top left
				0.0f, 1.0f, // bottom left
				1.0f, 1.0f, // bottom right
				1.0f, 0.0f  // top right
	};

	public final List<MarkerImpl> markers;
	protected int mProgram;
	private OpenGlMapView openGlMapView;
	private Projection projection;
	private int mMVPMatrixHandle;
	private int mPositionHandle;
	private int mTexCoordLoc;

	private final ShortBuffer drawListBuffer;
	/**
	 * Two triangles, 0-1-2 and 0-2-3, cover the quad; the indices must match the vertex order in
	 * MarkerGL and textureSquareCoords.
	 */
	private final short drawOrder[] = { 0, 1, 2, 0, 2, 3 }; // order to draw vertices
	private final float[] mModelMatrix = new float[16];
	private final float[] mMVPMatrix = new float[16];
	private final FloatBuffer texCoordBuffer;
	private int mSamplerLoc;

	private static final int vertexStride = COORDS_PER_VERTEX * 4; // 4 bytes per vertex
	private static final int COORDS_PER_TEXTURE = 2;
	private static final int textureStride = COORDS_PER_TEXTURE * 4; // 4 bytes per vertex
	/**
	 * Set on every list change and cleared by shouldDraw, so one redraw request is consumed
	 * exactly once across threads.
	 */
	private final AtomicBoolean isDirty = new AtomicBoolean();

	public MarkersGLManager(OpenGlMapView openGlMapView, Projection projection)
	{
		this.openGlMapView = openGlMapView;
		this.projection =  projection;

		// The list is kept sorted and synchronized; the draw and tap loops lock on it explicitly
		// because iteration is not covered by the wrapper.
		markers = Collections.synchronizedList(new SortedArrayList<MarkerImpl>());

		ByteBuffer dlb = ByteBuffer.allocateDirect(drawOrder.length * 2);
		dlb.order(ByteOrder.nativeOrder());
		drawListBuffer = dlb.asShortBuffer();
		drawListBuffer.put(drawOrder);
		drawListBuffer.position(0);

		// This buffer is allocated and then dropped; the variable is reused for the texture
		// coordinates below.
		ByteBuffer bb = ByteBuffer.allocateDirect(
		// (# of coordinate values * 4 bytes per float)
		squareCoords.length * 4);
		// use the device hardware's native byte order
		bb.order(ByteOrder.nativeOrder());

		bb = ByteBuffer.allocateDirect(
		// (# of coordinate values * 4 bytes per float)
		textureSquareCoords.length * 4);
		// use the device hardware's native byte order
		bb.order(ByteOrder.nativeOrder());
		texCoordBuffer = bb.asFloatBuffer();
		texCoordBuffer.put(textureSquareCoords);
		texCoordBuffer.position(0);


	}

	@Override
	public MarkerImpl add(MarkerOptions options)
	{
		MarkerImpl marker = new MarkerImpl(this, options);

		if (markers.add(marker))
		{
			isDirty.set(true);
		}

		return marker;
	}

	@Override
	public void remove(MarkerImpl marker)
	{
		if (markers.remove(marker))
		{
			isDirty.set(true);
		}
	}
	/**
	 * Must run on the GL thread after each surface creation, since programs and handles from an
	 * earlier context are invalid.
	 */
	public void onSurfaceCreated()
	{
		int vertexShader = GLRenderer.loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
		int fragmentShader = GLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

		// create empty OpenGL ES Program
		mProgram = GLES20.glCreateProgram();
		// add the vertex shader to program
		GLES20.glAttachShader(mProgram, vertexShader);
		// add the fragment shader to program
		GLES20.glAttachShader(mProgram, fragmentShader);
		// creates OpenGL ES program executables
		GLES20.glLinkProgram(mProgram);

		getHandles();
	}

	private void getHandles()
	{
		GLRenderer.checkGlError("start-getHandles");
		// get handle to vertex shader's vPosition member
		mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");

		mTexCoordLoc = GLES20.glGetAttribLocation(mProgram, "a_texCoord");

		// get handle to shape's transformation matrix
		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");

		mSamplerLoc = GLES20.glGetUniformLocation(mProgram, "s_texture");
	}

	/**
	 * The marker is translated so its quad, drawn upward from y=0, ends at the anchored point:
	 * screen y grows downward but the ortho projection grows upward, so y becomes height - pos.y -
	 * markerHeight. With height 800, pos.y 300 and marker height 60 the quad spans 440 to 500.
	 */
	public void onDraw(int height, float[] mProjectionMatrix)
	{
		// Add program to OpenGL environment
		GLRenderer.resetGl();
		GLES20.glUseProgram(mProgram);

		// Held for the whole pass so add or remove on another thread cannot change the list
		// mid-iteration.
		synchronized (markers)
		{
			for (MarkerImpl marker : markers)
			{
				// Markers whose texture is not uploaded yet are skipped, because their vertex
				// buffer is still null.
				if (marker.isVisible() && marker.getMarkerGL().isLoaded())
				{
					Point pos = getAnchoredMarkerPosition(marker);

					Matrix.setIdentityM(mModelMatrix, 0);
					Matrix.translateM(mModelMatrix, 0, pos.x, height - pos.y-marker.getHeight(), 0.0f);
					// Result is projection times translation, written into a separate array
					// that is then used as the MVP.
					Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mModelMatrix, 0);

					drawMarker(mMVPMatrix, marker);
				}
			}
		}
	}

	private void drawMarker(float[] mModelMatrix, MarkerImpl marker)
	{
		// Enable a handle to the triangle vertices
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glEnableVertexAttribArray(mTexCoordLoc);

		// Prepare the triangle coordinate data
		GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, vertexStride, marker.getMarkerGL().getVertexBuffer());
		GLES20.glVertexAttribPointer(mTexCoordLoc, COORDS_PER_TEXTURE, GLES20.GL_FLOAT, false, textureStride, texCoordBuffer);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, marker.getMarkerGL().getTexDataHandle());

		// Apply the projection and view transformation
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mModelMatrix, 0);
		GLRenderer.checkGlError("glUniformMatrix4fv");

		// Set the sampler texture unit to our fill texture
		GLES20.glUniform1i(mSamplerLoc, 0);

		// Draw the triangles
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
		GLRenderer.checkGlError("glDrawArrays");

		// Disable vertex array
		GLES20.glDisableVertexAttribArray(mPositionHandle);
		GLES20.glDisableVertexAttribArray(mTexCoordLoc);
	}

	@Override
	public void forceDraw()
	{
		isDirty.set(true);
	}

	/**
	 * Walks from the end so the last drawn, topmost marker wins when several overlap.
	 */
	@Override
	public MarkerImpl tap(Utm point)
	{
		synchronized (markers)
		{
			final ListIterator<MarkerImpl> li = markers.listIterator(markers.size());

			while (li.hasPrevious())
			{
				final MarkerImpl marker = li.previous();

				if (isTouched(marker, point))
				{
					return marker;
				}
			}
		}
		return null;
	}

	private boolean isTouched(MarkerImpl marker, Utm utm)
	{
		boolean touched = false;
		if (marker.isVisible())
		{
			Point touch = projection.toScreenLocation(utm);
			Point pos = getAnchoredMarkerPosition(marker);
			touched = marker.isBitmapTouched(pos, touch);
		}
		return touched;
	}

	private Point getAnchoredMarkerPosition(MarkerImpl marker)
	{
		final Point pos = projection.toScreenLocation(marker.getPosition());
		return marker.calculateAnchoredScreenPosition(pos);
	}

	/**
	 * Returns true at most once per dirty flag, then resets it atomically.
	 */
	public boolean shouldDraw()
	{
		return isDirty.compareAndSet(true, false);
	}

}
