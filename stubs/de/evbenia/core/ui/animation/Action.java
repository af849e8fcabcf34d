/* Stand-in for the platform library's Action: one step function that an Animation runs over a duration. */
package de.evbenia.core.ui.animation;

/**
 * A piece of animation. {@link Animation} calls {@link #step(long, long)} repeatedly on its own
 * thread, with a velocity running from 1000 at the start down to 0 at the end of the duration,
 * and then {@link #finished()} once.
 */
public abstract class Action {

	/** Run time in milliseconds. */
	public int duration = 300;

	/**
	 * One step of the animation.
	 *
	 * @param velocity	remaining share of the duration in thousandths: 1000 at the start, 0 at the last step
	 * @param elapsed	milliseconds since the start
	 * @return <code>false</code> to end the animation before the duration is over
	 */
	public abstract boolean step(long velocity, long elapsed);

	/** Called once when the action ends, or when another action replaces it. */
	public void finished() {
	}
}
