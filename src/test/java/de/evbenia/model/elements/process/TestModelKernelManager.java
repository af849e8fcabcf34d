/*
 * Gives a type "Purchase" a string property "status", stores element 1 with the value "open", then
 * renames both through the meta-model editor's controller and checks that the value is still there
 * under "Order" and "state". Each phase runs on the Swing thread, and a restart between phases
 * makes every step go through the stored data.
 */
package de.evbenia.model.elements.process;

import static org.junit.Assert.assertEquals;

import de.evbenia.model.elements.entities.TypedElement;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.process.BaseTypeFactory;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.model.ui.HostTestBase;
import de.evbenia.model.ui.metamodel.control.MMEditorController;
import de.evbenia.model.ui.metamodel.control.MetaModelModifier;
import de.evbenia.model.ui.metamodel.control.TypeFacade;

import org.junit.Test;

/**
 * The elements are stored with the names of their types and properties: they stay with a type
 * and a property renamed in the meta-model editor after a restart.
 */
public class TestModelKernelManager extends HostTestBase {

	/**
	 * Looks the type up in the current environment, which each restart replaces, so it is only
	 * meaningful after the last restart.
	 */
	private TypeDefinition order() {
		return ((MetaModelManager) env.getComponent("MetaModelManager")).getUserType("Order");
	}

	/**
	 * Id 1 is the element the first phase loads and fills.
	 */
	private TypedElement element() {
		return ((ModelKernelManager) env.getComponent("KernelManager")).getTypeManager(order()).getElement(1);
	}

	@Test
	public void testElementsFollowRenames() throws Exception {
		onEdt(() -> {
			MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
			TypeDefinition td = new TypeDefinition();
			td.setName("Purchase");
			mmm.getMetaModel().addType(td);
			PropertyDefinition state = new PropertyDefinition(td, "status", BaseTypeFactory.getStringType());
			mmm.dirty = true;
			ModelKernelManager k = (ModelKernelManager) env.getComponent("KernelManager");
			try {
				// Runnable cannot throw checked exceptions, so any failure is rethrown unchecked.
				PropertyHandler.setFieldEntry(k.getTypeManager(td).loadElement(1), state, state.adaptValue("open"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		restart();
		onEdt(() -> {
			MMEditorController c = new MMEditorController(env);
			c.refresh();
			// On the fresh data folder "Purchase" is the only type, so index 0 is it, and its only
			// property is "status".
			TypeFacade type = c.getVisibleTypes().get(0);
			c.setTypeName(type, "Order", true);
			c.setPropName(type.props.get(0), "state", true);
			new MetaModelModifier(c).implementChanges(null);
		});
		restart();
		assertEquals("open", element().getValueIfExist(order().getPropDef("state")).getValue());
	}
}
