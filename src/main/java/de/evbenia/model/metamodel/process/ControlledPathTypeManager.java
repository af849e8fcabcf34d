package de.evbenia.model.metamodel.process;

import de.evbenia.environment.Environment;
import de.evbenia.environment.IApplicationComponent;
import de.evbenia.model.metamodel.entities.ControlledPathTypeDefinition;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;

/**
 * Hands out the types of controlled path properties (component "ControlledPathTypeManager").
 */
public class ControlledPathTypeManager implements IApplicationComponent {

	private MetaModelManager mmm;

	@Override
	public String getId() {
		return "ControlledPathTypeManager";
	}

	@Override
	public double getPriorityLevel() {
		return 1.5;
	}

	@Override
	public void initialize(Environment env) {
		mmm = (MetaModelManager) env.getComponent("MetaModelManager");
	}

	@Override
	public void start() {
		initializeControlledPathTypeDefinitions();
	}

	@Override
	public void dispose() {
	}

	/**
	 * @return the controlled path type of the property (its current one, or a new one)
	 */
	public ControlledPathTypeDefinition getCPathType(PropertyDefinition pd) {
		if (pd.getType() instanceof ControlledPathTypeDefinition)
			return (ControlledPathTypeDefinition) pd.getType();
		return new ControlledPathTypeDefinition(pd);
	}

	/**
	 * Lets the controlled path types of all properties take over the paths kept in the
	 * property values.
	 */
	public void initializeControlledPathTypeDefinitions() {
		for (TypeDefinition td : mmm.getUserTypes())
			for (PropertyDefinition pd : td.getPropDefs())
				if (pd.getType() instanceof ControlledPathTypeDefinition)
					((ControlledPathTypeDefinition) pd.getType()).path = pd.getValues();
	}
}
