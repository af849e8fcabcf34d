/* Stand-in for the platform library's Animation: runs one Action at a time on a timer thread. */
package de.evbenia.core.ui.animation;

/**
 * Runs {@link Action}s step by step on a thread of its own, about every 20 ms, so that a caller
 * may wait for {@link Action#finished()} without blocking the steps. Starting an action while
 * another runs replaces the running one; the replaced action gets its finished call at once.
 */
public class Animation {

	/** Milliseconds between two steps. */
	private static final int STEP_TIME = 20;

	private Action action;
	private long startTime;
	private Thread thread;

	/** Starts the action, replacing one that is still running. */
	public void start(Action action) {
		Action old;
		synchronized (this) {
			old = this.action;
			this.action = action;
			startTime = System.currentTimeMillis();
			if (thread == null) {
				thread = new Thread(this::run, "Animation");
				thread.setDaemon(true);
				thread.start();
			}
		}
		if (old != null && old != action)
			old.finished();
	}

	/** @return <code>true</code> while an action runs */
	public synchronized boolean runs() {
		return action != null;
	}

	private void run() {
		while (true) {
			Action current;
			long start;
			synchronized (this) {
				current = action;
				start = startTime;
			}
			long elapsed = System.currentTimeMillis() - start;
			// The last step always gets velocity 0, so actions reach their end state.
			long velocity = Math.max(0, 1000 - elapsed * 1000 / Math.max(1, current.duration));
			boolean more = false;
			try {
				more = current.step(velocity, elapsed) && velocity > 0;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			synchronized (this) {
				if (action != current || startTime != start)
					continue;
				if (!more) {
					action = null;
					thread = null;
				}
			}
			if (!more) {
				current.finished();
				return;
			}
			try {
				Thread.sleep(STEP_TIME);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
