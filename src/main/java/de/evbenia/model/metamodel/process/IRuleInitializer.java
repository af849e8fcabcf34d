package de.evbenia.model.metamodel.process;

/**
 * A component that sets up the rule managers (e.g. of global variables and filters) once the
 * rules can be parsed against the meta model.
 */
public interface IRuleInitializer {

	/** Sets up all rule managers of the component. */
	void initializeRuleManagers();
}
