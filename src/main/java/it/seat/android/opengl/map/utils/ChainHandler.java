/*
 * Runs Chainable steps one at a time. run() calls the current step with this handler, and the step
 * advances by calling callNext(), which dequeues and runs the next step. set() replaces the
 * current step and the whole queue.
 */
package it.seat.android.opengl.map.utils;

import java.util.LinkedList;
import java.util.Queue;

public class ChainHandler implements Runnable{

	private final Queue<Chainable> chainables = new LinkedList<>();
	private Chainable currentChain = null;

	public synchronized ChainHandler add(Chainable chainable){
		if(this.currentChain == null)
			this.currentChain = chainable;
		else
			this.chainables.add(chainable);
		return this;
	}

	public synchronized ChainHandler set(Chainable chainable){
		currentChain = chainable;
		chainables.clear();
		return this;
	}

	public synchronized ChainHandler set(Chainable... chains){
		currentChain = chains[0];
		chainables.clear();
		for(int i=1; i<chains.length; i++)
			chainables.add(chains[i]);
		return this;
	}

	public synchronized void setNext(){
		// Throws NoSuchElementException on an empty queue, so the last step must not call
		// callNext().
		currentChain = chainables.remove();
	}

	public void callNext(){
		setNext();
		this.run();
	}

	@Override
	public void run(){
		Chainable currentChain;
		synchronized(this){
			currentChain = this.currentChain;
		}
		if(currentChain != null)currentChain.run(this);
	}
}
