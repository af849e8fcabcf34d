/* Stand-in for the platform library's Task: a unit of work for the ExecutionEngine. */
package de.evbenia.core.jobs;

import de.evbenia.core.logging.II18nMsg;

/**
 * Work run by the {@link ExecutionEngine} in the background. A user task is named by its
 * message, which may change while it runs.
 */
public abstract class Task {

	/** what the task is doing, null for tasks not shown */
	public II18nMsg msg;
	/** whether the user is told about the task */
	public final boolean userTask;

	private boolean started, done;

	public Task() {
		this(null, false);
	}

	public Task(II18nMsg msg, boolean userTask) {
		this.msg = msg;
		this.userTask = userTask;
	}

	/** The work. */
	public abstract void execute();

	/** Names what the task is doing now. */
	public void setMsg(II18nMsg msg) {
		this.msg = msg;
	}

	/** Runs the task, unless it has run already, and marks it done. */
	void run() {
		synchronized (this) {
			if (started)
				return;
			started = true;
		}
		try {
			execute();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			synchronized (this) {
				done = true;
				notifyAll();
			}
		}
	}

	/** Waits until the task has run. */
	synchronized void waitDone() throws InterruptedException {
		while (!done)
			wait();
	}
}
