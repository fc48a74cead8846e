package com.sysavio.tstv.rcsrminterface.model.util;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * A bounded blocking queue that never rejects: offer waits for room instead of returning false.
 * Used as the work queue of a ThreadPoolExecutor, a full queue makes the submitting thread wait
 * rather than have the task rejected.
 */
public class NonRejectingBlockingQueue<E> extends ArrayBlockingQueue<E> {

	private static final long serialVersionUID = 1L;

	public NonRejectingBlockingQueue(int capacity) {
		super(capacity);
	}

	/**
	 * Waits until the element can be added. Returns false only when interrupted while waiting
	 * (the interrupt status is kept).
	 */
	@Override
	public boolean offer(E element) {
		try {
			put(element);
			return true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
