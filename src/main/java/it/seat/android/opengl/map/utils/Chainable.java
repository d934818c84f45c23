/*
 * One step of a ChainHandler run; it gets the handler so it can continue the chain.
 */
package it.seat.android.opengl.map.utils;

public interface Chainable {
	public void run(ChainHandler handler);
}
