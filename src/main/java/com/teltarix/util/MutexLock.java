/*
 * A one-shot gate between threads. One thread calls lock to wait, and another thread calls unlock,
 * which counts the one-count latch down to zero. Before unlocking, the releasing thread can pass a
 * single value with setContent, which the waiter reads with getContent once lock returns; the
 * latch makes values written before countDown visible after await returns. After the first unlock,
 * later lock calls return at once.
 */
package com.teltarix.util;

import com.teltarix.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MutexLock<T> {
	/**
	 * Shared across every instance, so each lock gets a distinct number in its log tag.
	 */
	private static final AtomicInteger LOCK_ID = new AtomicInteger();

	private final String TAG;

	private final CountDownLatch latch;
	private T content;
	private boolean lockFlag;
	private boolean timeover;

	private MutexLock() {
		this.lockFlag = true;
		this.timeover = false;
		this.TAG = "MutexLock#" + LOCK_ID.getAndIncrement();
		this.latch = new CountDownLatch(1);
	}

	public T getContent() {
		return content;
	}

	public boolean isLock() {
		return lockFlag;
	}

	public boolean isTimeout() {
		return timeover;
	}

	public void lock() {
		lock(-1);
	}

	/**
	 * A timeout of zero or less waits with no limit. A positive timeout waits that many
	 * milliseconds; for example, lock(500) with no unlock within 500 ms makes await return false,
	 * so timeover becomes true.
	 */
	public void lock(long timeout) {
		Logger.v(TAG, "lock IN: " + timeout);

		if (lockFlag) {
			try {
				if (timeout > 0) {
					timeover = !latch.await(timeout, TimeUnit.MILLISECONDS);
				} else {
					latch.await();
				}
			} catch (InterruptedException ex) {
				Logger.e(TAG, ex.toString(), ex);
				// Restores the interrupt status for the caller, since lock returns here without
				// unlock having happened.
				Thread.currentThread().interrupt();
			}
		} else {
			Logger.w(TAG, "Lock is aleardy unlocked");
		}

		if (timeover) {
			Logger.w(TAG, "Lock is timeout");
		}

		Logger.v(TAG, "lock OUT: " + timeout);
	}

	public void setContent(T content) {
		Logger.v(TAG, "setContent");

		// Only the first non-null value is kept, and a later call is logged and ignored; passing
		// null leaves the slot open.
		if (this.content == null) {
			this.content = content;
		} else {
			Logger.e(TAG, "setContent already called : " + this.content + " : " + content);
		}
	}

	public void unlock() {
		Logger.v(TAG, "unlock IN");

		// The flag makes a second unlock harmless: it only logs and never counts down again.
		if (lockFlag) {
			lockFlag = false;
			latch.countDown();
		} else {
			Logger.w(TAG, "Lock is aleardy unlocked");
		}

		Logger.v(TAG, "unlock OUT");
	}

	public static <T> MutexLock<T> createLock() {
		return new MutexLock<T>();
	}
}
