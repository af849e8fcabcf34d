/* Stand-in for the platform library's IApplicationComponent: a component that the host application loads. */
package de.evbenia.environment;

/**
 * A component of the application, kept by the {@link Environment} under its id. The host
 * initializes all components, then starts them, and disposes them on exit.
 */
public interface IApplicationComponent {

	/** @return the id under which the environment keeps the component */
	String getId();

	/** @return the order of loading, lower first */
	double getPriorityLevel();

	/** Sets the component up; other components may not be started yet. */
	void initialize(Environment env);

	/** Starts the component after all components are initialized. */
	void start();

	/** Releases the component. */
	void dispose();
}
