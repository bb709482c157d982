package com.cysanix.smarttouch.sem.tools.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the workers one after another on a background thread (they share the smartcard).
 * isWorking() is true from execute() until the worker has finished.
 */
public class WorkerPoolExecutor {

	private static WorkerPoolExecutor instance = null;

	private final ExecutorService m_oExecutor = Executors.newSingleThreadExecutor();

	private final AtomicInteger m_nWorking = new AtomicInteger(0);

	private WorkerPoolExecutor() {
	}

	public static synchronized WorkerPoolExecutor getInstance() {
		if (null == instance) {
			instance = new WorkerPoolExecutor();
		}

		return instance;
	}

	public void execute(final AbstractWorker worker) {
		m_nWorking.incrementAndGet();
		m_oExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					worker.run();
				} finally {
					m_nWorking.decrementAndGet();
				}
			}
		});
	}

	public boolean isWorking() {
		return 0 < m_nWorking.get();
	}
}
