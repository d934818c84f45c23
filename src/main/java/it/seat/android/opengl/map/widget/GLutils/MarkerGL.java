package it.seat.android.opengl.map.widget.GLutils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MarkerGL
{
	public static final int TEX_LOADSTATE_UNITIALIZED = -1;
	public static final int TEX_LOADSTATE_LOADING = 0;
	public static final int TEX_LOADSTATE_LOADED = 1;

	private int texLoadState;
	private int mTexDataHandle;
	private FloatBuffer vertexBuffer;
	private int mWidth;
	private int mHeight;

	public MarkerGL()
	{
		// Starts as TEX_LOADSTATE_UNITIALIZED; only setTextureHandler moves it to
		// TEX_LOADSTATE_LOADED, so isLoaded() is false until a texture arrives.
		texLoadState = -1;
		mTexDataHandle = -1;
	}

	/**
	 * Expects the array from GLRenderer.loadTexture: [0] texture handle, [1] bitmap width, [2]
	 * bitmap height. Builds a quad in pixels with its bottom edge centred on the origin, e.g.
	 * 40x60 gives x from -20 to 20 and y from 0 to 60.
	 */
	public void setTextureHandler(int[] texDataHandle)
	{
		mTexDataHandle = texDataHandle[0];

		mWidth = texDataHandle[1];
		mHeight = texDataHandle[2];
		// initialize vertex byte buffer for shape coordinates
		ByteBuffer bb = ByteBuffer.allocateDirect(
		// (# of coordinate values * 4 bytes per float)
				MarkersGLManager.squareCoords.length * 4);
		// use the device hardware's native byte order
		bb.order(ByteOrder.nativeOrder());

		// create a floating point buffer from the ByteBuffer
		vertexBuffer = bb.asFloatBuffer();
		// add the coordinates to the FloatBuffer
		vertexBuffer.put(new float[]
		{ -(float) texDataHandle[1] / 2, (float) texDataHandle[2], 0.0f, -(float) texDataHandle[1] / 2, 0.0f, 0.0f, (float) texDataHandle[1] / 2, 0.0f, 0.0f, (float) texDataHandle[1] / 2, (float) texDataHandle[2], 0.0f });
		// set the buffer to read the first coordinate
		vertexBuffer.position(0);
		// Set last so a drawer never sees the loaded state before the vertex buffer exists.
		texLoadState = 1;

	}

	public int getWidth()
	{
		return mWidth;
	}

	public int getHeight()
	{
		return mHeight;
	}

	public int getTexLoadState()
	{
		return texLoadState;
	}

	public boolean isLoaded()
	{
		// Compares against TEX_LOADSTATE_LOADED; the loading state counts as not loaded.
		return texLoadState == 1;
	}

	public void setTexLoadState(int texLoadState)
	{
		this.texLoadState = texLoadState;
	}

	public int getTexDataHandle()
	{
		return mTexDataHandle;
	}

	public FloatBuffer getVertexBuffer()
	{
		return vertexBuffer;
	}

}
