package de.evbenia.model.evaluation.process;

import de.evbenia.environment.Environment;
import de.evbenia.environment.IApplicationComponent;
import de.evbenia.model.elements.process.ModelKernelManager;
import de.evbenia.model.filters.process.ParametricFiltersManager;
import de.evbenia.model.metamodel.process.ControlledPathTypeManager;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.model.variables.process.VariablesManager;

/**
 * Builds environments of the model kernel for tests.
 */
public class EnvHelper {

	/**
	 * @return a new environment with an empty meta model and no elements, whose meta model,
	 *         kernel, controlled path, variables and filters managers are initialized but not
	 *         started; it keeps everything in memory and stores nothing
	 */
	public static Environment prepareTestEnvironment() {
		Environment env = new Environment();
		MetaModelManager mmm = new MetaModelManager();
		mmm.dataDir = null;
		IApplicationComponent[] components = { mmm, new ModelKernelManager(), new ControlledPathTypeManager(),
				new VariablesManager(), new ParametricFiltersManager() };
		for (IApplicationComponent c : components)
			env.addComponent(c);
		for (IApplicationComponent c : components)
			c.initialize(env);
		return env;
	}
}
