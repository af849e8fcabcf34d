/* Stand-in for the platform library's ExecutionEngine: runs tasks in the background. */
package de.evbenia.core.jobs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one after the other, in the order given, on one background thread.
 */
public class ExecutionEngine {

	private static volatile Thread worker;
	private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		worker = new Thread(r, "ExecutionEngine");
		worker.setDaemon(true);
		return worker;
	});

	/** Queues the task. */
	public static void execute(Task task) {
		executor.execute(task::run);
	}

	/**
	 * Waits until the task has run. Called from a task, it runs a task not yet started at once
	 * instead (it would otherwise wait for itself).
	 */
	public static void join(Task task) {
		if (Thread.currentThread() == worker) {
			task.run();
			return;
		}
		try {
			task.waitDone();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
