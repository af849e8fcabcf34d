/*
 * Tests the metamodel editor's property editing from start to finish. Each test builds its own
 * test environment and adds a TypeDefinition with PropertyDefinitions, sometimes with element
 * values written through the kernel's TypeManager. It then creates an MMEditorController and calls
 * refresh, so that TypeFacade and PropertyFacade objects mirror the model. Edits are made on the
 * facades only. A MetaModelModifier built on the controller then runs implementChanges, which
 * records PropertyEvents per changed facade and applies the edits to the PropertyDefinitions and
 * to stored element values. The steps must run in this order: model setup, refresh, facade edits,
 * implementChanges, and then assertions on events, definitions and values.
 */
package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.undo.UndoService;
import de.evbenia.core.utils.DateUtil;
import de.evbenia.environment.Environment;
import de.evbenia.model.elements.entities.DateElement;
import de.evbenia.model.elements.entities.IFieldEntry;
import de.evbenia.model.elements.entities.TypedElement;
import de.evbenia.model.elements.persistence.ModelChangeItem;
import de.evbenia.model.elements.process.ModelKernelManager;
import de.evbenia.model.elements.process.PropertyHandler;
import de.evbenia.model.elements.process.TypeManager;
import de.evbenia.model.evaluation.process.EnvHelper;
import de.evbenia.model.history.entities.HistoryEntry;
import de.evbenia.model.history.persistence.DataHistoryPersistor;
import de.evbenia.model.history.process.ModelHistoryManager;
import de.evbenia.model.metamodel.entities.MetaModel;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.process.BaseTypeFactory;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.persistence.changeRecords.ChangeRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Groups every property-level change the editor supports: create, delete, rename, target type
 * conversion, headline, description, responsible, fixed values, format, and edits that cancel each
 * other out.
 */
public class TestMetaModelModifierForProperties {

	/**
	 * Runs before each test. It starts an UndoService and sets the message language to German,
	 * which the generated property name in the creation tests depends on. Any exception from these
	 * two steps is caught, and the test goes on.
	 */
	@Before
	public void startUp(){
		try {
			new UndoService().start();
			I18NMessages.language = "de";
		}
		catch (Exception e) {}
	}
	
	/**
	 * Runs after each test and removes every listener registered with Notifier, so listeners a
	 * test adds, as the history tests do, do not carry into the next test.
	 */
	@After
	public void tearDown() {
		Notifier.removeAllListeners();
	}
	
	/**
	 * Creates one property on a type that has none, and checks the recorded event and every
	 * default field of the new PropertyDefinition.
	 */
	@Test
	public void testCreateProperty1(){
		// Each test gets a fresh environment, and components are fetched from it by name, so state
		// from one test's metamodel does not appear in another.
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		
		//Prepare model
		TypeDefinition td1 = new TypeDefinition();
		td1.setName("Type1");
		// The type must be in the metamodel before the controller is built, because refresh reads
		// the metamodel to build the visible TypeFacade list asserted below.
		mm.addType(td1);
		
		// Create controller
		MMEditorController controller = new MMEditorController(env);
		// refresh builds the facades from the current model. Without it, getVisibleTypes would not
		// reflect td1.
		controller.refresh();
		
		// Add property 
		List<TypeFacade> types = controller.getVisibleTypes();
		Assert.assertEquals(1,types.size());
		
		TypeFacade facade = types.get(0);
		// The facade exposes its underlying TypeDefinition through the td field, which is how the
		// tests tie facades back to model objects.
		Assert.assertEquals(td1, facade.td);
		//Test facade!
		facade.createNewProperty(null, false);
		
		// createNewProperty with a null position adds the property to the facade, so the facade
		// now lists exactly one visible property.
		List<PropertyFacade> props = facade.getVisibleProperties();
		Assert.assertEquals(1, props.size());
		
		PropertyFacade pfacade = props.get(0);
		
		// Test Modifier
		MetaModelModifier modifier = new MetaModelModifier(controller);
		// implementChanges is called with null in every test here. It fills typeList and
		// propertyList, keyed by facade, and writes the edits into the metamodel.
		modifier.implementChanges(null);
		Set<TypeFacade> typeSet = modifier.typeList.keySet();
		// Only a property was created, so no type-level entry is recorded.
		Assert.assertEquals(0, typeSet.size());
		Set<PropertyFacade> propSet = modifier.propertyList.keySet();
		Assert.assertEquals(1, propSet.size());
		PropertyFacade facade2 = propSet.iterator().next();
		Assert.assertEquals(pfacade, facade2);
		// Each facade maps to its own map from PropertyEventKey to PropertyEvent. A single
		// creation yields exactly one entry, keyed created, whose prop field points back at the
		// facade.
		Map<PropertyEventKey, PropertyEvent> map = modifier.propertyList.get(pfacade);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.created,	map.keySet().iterator().next());
		Assert.assertEquals(pfacade, map.get(PropertyEventKey.created).prop);
		
		//Test MetaModel
		Assert.assertEquals(1, td1.getPropDefs().length);
		PropertyDefinition pd = td1.getPropDefs()[0];
		// The PropertyDefinition created by implementChanges is the same object the facade holds
		// in pd, so the facade and the model stay linked after the change.
		Assert.assertEquals(pfacade.pd, pd);
		// The expected name is computed the same way the controller computes it: the localized
		// new-property message passed through adaptPropertyName for this facade. This keeps the
		// assertion independent of the exact message text.
		Assert.assertEquals(controller.adaptPropertyName(I18NMessages.getMessage(I18NKeys.newPropertyName), pfacade), pd.getName());
		Assert.assertEquals(td1, pd.getOwner());
		// A new property defaults to the string type, has no reverse, is not to-many and has copy
		// set. It has no fixed values, an empty default format, and null description, responsible
		// and headline.
		Assert.assertEquals(BaseTypeFactory.getStringType(), pd.getType());
		Assert.assertEquals(null, pd.reverse);
		Assert.assertEquals(false, pd.isToMany());
		Assert.assertEquals(true, pd.copy);
		Assert.assertFalse(pd.hasValues());
		Assert.assertEquals("", pd.defltFormat);
		Assert.assertEquals(null, pd.description);
		Assert.assertEquals(null, pd.responsible);
		Assert.assertEquals(null, pd.defltHeadline);
	}

	/**
	 * Inserts a new property after the first of two existing ones, and checks that the position is
	 * kept in the facade list and in the metamodel.
	 */
	@Test
	public void testCreatePropertyBetweenOthers(){
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		
		//Prepare model
		TypeDefinition td1 = new TypeDefinition();
		td1.setName("Type1");
		mm.addType(td1);
		
		// Constructing a PropertyDefinition with td1 as owner attaches it to td1 in creation
		// order, which is why pd1 ends up at facade index 0 and pd3 at index 1.
		PropertyDefinition pd1 = new PropertyDefinition(td1, "prop1", BaseTypeFactory.getIntegerType());
		PropertyDefinition pd3 = new PropertyDefinition(td1, "prop3", BaseTypeFactory.getIntegerType());
		
		
		// Create controller
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		// Add property 
		List<TypeFacade> types = controller.getVisibleTypes();
		Assert.assertEquals(1,types.size());
		
		TypeFacade facade = types.get(0);
		Assert.assertEquals(td1, facade.td);
		
		// Before the insert the facade holds one PropertyFacade per existing definition, in the
		// same order as td1's definitions.
		Assert.assertEquals(2, facade.props.size());
		PropertyFacade pfacade1 = facade.props.get(0);
		Assert.assertEquals(pd1, pfacade1.pd);
		PropertyFacade pfacade3 = facade.props.get(1);
		Assert.assertEquals(pd3, pfacade3.pd);
		
		//Test facade!
		facade.createNewProperty(pfacade1, false);
		
		// Passing pfacade1 as position places the new property directly after it, so the visible
		// order becomes pd1, new, pd3, and the new facade is read from index 1.
		List<PropertyFacade> props = facade.getVisibleProperties();
		Assert.assertEquals(3, props.size());
		
		PropertyFacade pfacade = props.get(1);
		
		// Test Modifier
		MetaModelModifier modifier = new MetaModelModifier(controller);
		// As in the first test, a single creation gives no type events and one property entry with
		// the created key.
		modifier.implementChanges(null);
		Set<TypeFacade> typeSet = modifier.typeList.keySet();
		Assert.assertEquals(0, typeSet.size());
		Set<PropertyFacade> propSet = modifier.propertyList.keySet();
		Assert.assertEquals(1, propSet.size());
		PropertyFacade facade2 = propSet.iterator().next();
		Assert.assertEquals(pfacade, facade2);
		Map<PropertyEventKey, PropertyEvent> map = modifier.propertyList.get(pfacade);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.created,	map.keySet().iterator().next());
		Assert.assertEquals(pfacade, map.get(PropertyEventKey.created).prop);
		
		//Test MetaModel
		Assert.assertEquals(3, td1.getPropDefs().length);
		// The metamodel keeps the facade order: pd1 stays first, pd3 moves to index 2, and the new
		// definition takes index 1.
		Assert.assertEquals(pd1, td1.getPropDefs()[0]);
		Assert.assertEquals(pd3, td1.getPropDefs()[2]);
		PropertyDefinition pd = td1.getPropDefs()[1];

		Assert.assertEquals(pfacade.pd, pd);
		Assert.assertEquals(controller.adaptPropertyName(I18NMessages.getMessage(I18NKeys.newPropertyName), pfacade), pd.getName());
		Assert.assertEquals(td1, pd.getOwner());
		Assert.assertEquals(BaseTypeFactory.getStringType(), pd.getType());
		Assert.assertEquals(null, pd.reverse);
		Assert.assertEquals(false, pd.isToMany());
		Assert.assertEquals(true, pd.copy);
		Assert.assertFalse(pd.hasValues());
		Assert.assertEquals("", pd.defltFormat);
		Assert.assertEquals(null, pd.description);
		Assert.assertEquals(null, pd.responsible);
		Assert.assertEquals(null, pd.defltHeadline);
	}

	/**
	 * Deletes two integer properties one after another. Each deletion is run through its own
	 * modifier and checked on the metamodel and on stored values.
	 */
	@Test
	public void testDeleteProperty() throws Exception{
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		// The kernel manager holds the element data. Its TypeManager for td1 creates and loads
		// elements of that type.
		ModelKernelManager kmgr = (ModelKernelManager) env.getComponent("KernelManager");
		
		//Prepare model
		TypeDefinition td1 = new TypeDefinition();
		td1.setName("Type1");
		mm.addType(td1);
		PropertyDefinition pdi1 = new PropertyDefinition(td1, "pdi1", BaseTypeFactory.getIntegerType());
		PropertyDefinition pdi2 = new PropertyDefinition(td1, "pdi2", BaseTypeFactory.getIntegerType());
		
		TypeManager tm1 = kmgr.getTypeManager(td1);
		TypedElement te1 = tm1.loadElement(0);
		// PropertyHandler.setFieldEntry stores the entry built by adaptValue. The value 5 is read
		// back unchanged before any metamodel edit.
		PropertyHandler.setFieldEntry(te1, pdi1, pdi1.adaptValue(5));
		Assert.assertEquals(5, te1.getProperty(pdi1).getValue());
		
		
		// Create controller
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		// Delete pdi1, then pdi2
		List<TypeFacade> types = controller.getVisibleTypes();
		Assert.assertEquals(1,types.size());
		TypeFacade facade = types.iterator().next();
		Assert.assertEquals(td1, facade.td);
		
		PropertyFacade pfacade1 = facade.props.get(0);
		Assert.assertEquals(pdi1, pfacade1.pd);
		PropertyFacade pfacade2 = facade.props.get(1);
		Assert.assertEquals(pdi2, pfacade2.pd);
		
		
		// Deleting through the facade records the deletion for the modifier. The model is checked
		// only after implementChanges runs.
		pfacade1.delete();
		
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		Set<TypeFacade> typeSet = modifier.typeList.keySet();
		Assert.assertEquals(0, typeSet.size());
		Set<PropertyFacade> propSet = modifier.propertyList.keySet();
		Assert.assertEquals(1, propSet.size());
		PropertyFacade facade2 = propSet.iterator().next();
		Assert.assertEquals(pfacade1, facade2);
		Map<PropertyEventKey, PropertyEvent> map = modifier.propertyList.get(pfacade1);
		Assert.assertEquals(1, map.size());
		// The deletion is recorded under the deleted key with the facade as prop, and no other key
		// is added for it.
		Assert.assertEquals(PropertyEventKey.deleted,	map.keySet().iterator().next());
		Assert.assertEquals(pfacade1, map.get(PropertyEventKey.deleted).prop);
		
		//Test MetaModel
		Assert.assertEquals(1, td1.getPropDefs().length);
		// With pdi1 removed, pdi2 shifts to index 0, so td1 has one definition left.
		Assert.assertEquals(pdi2, td1.getPropDefs()[0]);
		// Deleting the property also drops its stored value from te1, so getValueIfExist returns
		// null instead of 5.
		Assert.assertEquals(null, te1.getValueIfExist(pdi1));
		
		pfacade2.delete();
		
		// A new modifier is built on the same controller for the second round. Its propertyList
		// holds only pfacade2, so the earlier deletion of pfacade1 is not reported again.
		modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		
		propSet = modifier.propertyList.keySet();
		Assert.assertEquals(1, propSet.size());
		facade2 = propSet.iterator().next();
		Assert.assertEquals(pfacade2, facade2);
		map = modifier.propertyList.get(pfacade2);
		Assert.assertEquals(1, map.size());
		
		Assert.assertEquals(PropertyEventKey.deleted,	map.keySet().iterator().next());
		Assert.assertEquals(pfacade2, map.get(PropertyEventKey.deleted).prop);
	
		//Test MetaModel
		Assert.assertEquals(0, td1.getPropDefs().length);
	}

	/**
	 * Renames an integer property that already holds values on two elements, and checks that the
	 * values survive the rename.
	 */
	@Test
	public void testRenameProperty() throws Exception{
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager) env.getComponent("KernelManager");
		
		//Prepare model
		TypeDefinition td1 = new TypeDefinition();
		td1.setName("Type1");
		mm.addType(td1);
		PropertyDefinition pdi = new PropertyDefinition(td1, "pdi", BaseTypeFactory.getIntegerType());
		TypeManager tm1 = kmgr.getTypeManager(td1);
		
		TypedElement te1 = tm1.loadElement(0);
		// Values are written with setProperty directly here, with no history transaction involved.
		// Element 0 gets 1 and element 1 gets 2.
		te1.setProperty(pdi, pdi.adaptValue(1));
		TypedElement te2 = tm1.loadElement(1);
		te2.setProperty(pdi, pdi.adaptValue(2));
		
		// Create controller
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		// Change name of property pdi
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		Assert.assertEquals(td1, facade.td);
		
		PropertyFacade pfacade1 = facade.props.get(0);
		Assert.assertEquals(pdi, pfacade1.pd);
		
		// Renaming is done on the facade only. The PropertyDefinition keeps its old name until
		// implementChanges runs.
		pfacade1.setName("other");
		
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		Set<PropertyFacade> propSet = modifier.propertyList.keySet();
		Assert.assertEquals(1, propSet.size());
		PropertyFacade facade2 = propSet.iterator().next();
		Assert.assertEquals(pfacade1, facade2);
		Map<PropertyEventKey, PropertyEvent> map = modifier.propertyList.get(pfacade1);
		Assert.assertEquals(1, map.size());
		// A rename is recorded under the nameChanged key, with one entry for the facade.
		Assert.assertEquals(PropertyEventKey.nameChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacade1, map.get(PropertyEventKey.nameChanged).prop);
		
		
		//Test MetaModel
		Assert.assertEquals(1, td1.getPropDefs().length);
		// The rename is applied to the existing definition object in place. The number of
		// definitions stays at one.
		Assert.assertEquals("other", td1.getPropDefs()[0].getName());

		//Test kernel
		Assert.assertEquals(1, te1.getProperty(pdi).getValue());
		// Because the same definition object is kept, the values 1 and 2 are still read through
		// pdi after the rename.
		Assert.assertEquals(2, te2.getProperty(pdi).getValue());
	}

	/**
	 * Renames a property to a name that is already taken, where a suffixed variant of that name is
	 * also taken.
	 */
	@Test
	public void testRenameProperty2(){
	Environment env = EnvHelper.prepareTestEnvironment();
	MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
	MetaModel mm = mmm.getMetaModel();
	
	//Prepare model
	TypeDefinition td1 = new TypeDefinition();
	td1.setName("Type1");
	mm.addType(td1);
	
	PropertyDefinition pdi1 = new PropertyDefinition(td1, "pda", BaseTypeFactory.getIntegerType());
	new PropertyDefinition(td1, "pdb", BaseTypeFactory.getIntegerType());
	// Besides the renamed property, td1 holds the names pdb and pdb_#2, so both the plain name and
	// its first suffixed form are occupied.
	new PropertyDefinition(td1, "pdb_#2", BaseTypeFactory.getIntegerType());
	
	
	// Create controller
	MMEditorController controller = new MMEditorController(env);
	controller.refresh();
	
	// Change name to pdb
	TypeFacade facade = controller.getVisibleTypes().iterator().next();
	
	PropertyFacade pfacade1 = facade.props.get(0);
	Assert.assertEquals(pdi1, pfacade1.pd);
	
	// The requested name pdb clashes with the second definition. The test checks which name the
	// renamed property finally gets.
	pfacade1.setName("pdb");
	
	MetaModelModifier modifier = new MetaModelModifier(controller);
	modifier.implementChanges(null);
	Set<PropertyFacade> propSet = modifier.propertyList.keySet();
	Assert.assertEquals(1, propSet.size());
	PropertyFacade facade2 = propSet.iterator().next();
	Assert.assertEquals(pfacade1, facade2);
	Map<PropertyEventKey, PropertyEvent> map = modifier.propertyList.get(pfacade1);
	Assert.assertEquals(1, map.size());
	// Even though the stored name differs from the requested one, the change is still recorded as
	// one nameChanged event.
	Assert.assertEquals(PropertyEventKey.nameChanged,	map.keySet().iterator().next());
	Assert.assertEquals(pfacade1, map.get(PropertyEventKey.nameChanged).prop);
	
	//Test MetaModel
	Assert.assertEquals(3, td1.getPropDefs().length);
	// Worked result: pdb is taken and pdb_#2 is taken, so the renamed first property ends up as
	// pdb_#3. The other two keep their names and positions.
	Assert.assertEquals("pdb_#3", td1.getPropDefs()[0].getName());
	Assert.assertEquals("pdb", td1.getPropDefs()[1].getName());
	Assert.assertEquals("pdb_#2", td1.getPropDefs()[2].getName());
}


	/**
	 * Converts integer, decimal, boolean and date properties to the string type, and checks the
	 * converted text of every stored value.
	 */
	@Test
	public void testSetTargetTypeToString() throws Exception{
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager) env.getComponent("KernelManager");
		
		//Prepare model
		TypeDefinition td1 = new TypeDefinition();
		td1.setName("Type1");
		mm.addType(td1);
		PropertyDefinition pdi = new PropertyDefinition(td1, "pdi", BaseTypeFactory.getIntegerType());
		PropertyDefinition pdd = new PropertyDefinition(td1, "pdd", BaseTypeFactory.getDecimalType());
		PropertyDefinition pdb = new PropertyDefinition(td1, "pdb", BaseTypeFactory.getBooleanType());
		PropertyDefinition pdt = new PropertyDefinition(td1, "pdt", BaseTypeFactory.getDateType());
		
		TypeManager tm1 = kmgr.getTypeManager(td1);
		TypedElement te1 = tm1.loadElement(0);
		te1.setProperty(pdi, pdi.adaptValue(1));
		TypedElement te2 = tm1.loadElement(1);
		te2.setProperty(pdi, pdi.adaptValue(2));
		
		te1.setProperty(pdd, pdd.adaptValue(2.3));
		te1.setProperty(pdb, pdb.adaptValue(true));
		
		Date date = new Date();
		
		te1.setProperty(pdt, pdt.adaptValue(date));
		// The date entry is captured under its original date type before any change. Its toString
		// is the text the property must hold after conversion to string.
		IFieldEntry dateEl = te1.getProperty(pdt);

		
		// Create controller
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		// Change now targettype of all props
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		Assert.assertEquals(td1, facade.td);
		
		PropertyFacade pfacadei = facade.props.get(0);
		Assert.assertEquals(pdi, pfacadei.pd);
		PropertyFacade pfacaded = facade.props.get(1);
		Assert.assertEquals(pdd, pfacaded.pd);
		PropertyFacade pfacadeb = facade.props.get(2);
		Assert.assertEquals(pdb, pfacadeb.pd);
		PropertyFacade pfacadet = facade.props.get(3);
		Assert.assertEquals(pdt, pfacadet.pd);
		
		// The target type is set on each facade separately. Each call leads to its own typeChanged
		// entry rather than a shared one.
		pfacadei.setTargetType(BaseTypeFactory.getStringType());
		pfacaded.setTargetType(BaseTypeFactory.getStringType());
		pfacadeb.setTargetType(BaseTypeFactory.getStringType());
		pfacadet.setTargetType(BaseTypeFactory.getStringType());
		
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		Set<PropertyFacade> propSet = modifier.propertyList.keySet();
		// Four facades were retyped, so propertyList has four keys, one per facade.
		Assert.assertEquals(4, propSet.size());
		Assert.assertEquals(true, propSet.contains(pfacadei));
		Assert.assertEquals(true, propSet.contains(pfacaded));
		Assert.assertEquals(true, propSet.contains(pfacadeb));
		Assert.assertEquals(true, propSet.contains(pfacadet));
	
		Map<PropertyEventKey, PropertyEvent> map = modifier.propertyList.get(pfacadei);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacadei, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacaded);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacaded, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacadeb);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacadeb, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacadet);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacadet, map.get(PropertyEventKey.typeChanged).prop);
		
		//Test MetaModel
		Assert.assertEquals(4, td1.getPropDefs().length);
		// Every definition of td1 now reports the string type from BaseTypeFactory, in the
		// original order.
		Assert.assertEquals(BaseTypeFactory.getStringType(), td1.getPropDefs()[0].getType());
		Assert.assertEquals(BaseTypeFactory.getStringType(), td1.getPropDefs()[1].getType());
		Assert.assertEquals(BaseTypeFactory.getStringType(), td1.getPropDefs()[2].getType());
		Assert.assertEquals(BaseTypeFactory.getStringType(), td1.getPropDefs()[3].getType());

		//Test kernel
		Assert.assertEquals("1", te1.getProperty(pdi).getValue());
		// Integer values become their decimal text: 1 to "1" on te1 and 2 to "2" on te2. The
		// decimal 2.3 becomes "2.3".
		Assert.assertEquals("2", te2.getProperty(pdi).getValue());
		Assert.assertEquals("2.3", te1.getProperty(pdd).getValue());
		// The boolean true converts to exactly the fixed text asserted here. The date converts to
		// the same text as the entry's toString taken before the change.
		Assert.assertEquals("BooleanElement.trueValue.Label", te1.getProperty(pdb).getValue());
		Assert.assertEquals(dateEl.toString(), te1.getProperty(pdt).getValue());
	}
	

	/**
	 * Converts string, decimal, boolean and date properties to the integer type, covering text
	 * that does and does not read as a number.
	 */
	@Test
	public void testSetTargetTypeToInteger() throws Exception{
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager) env.getComponent("KernelManager");
		
		//Prepare model
		TypeDefinition td1 = new TypeDefinition();
		td1.setName("Type1");
		mm.addType(td1);
		PropertyDefinition pds1 = new PropertyDefinition(td1, "pds1", BaseTypeFactory.getStringType());
		PropertyDefinition pds2 = new PropertyDefinition(td1, "pds2", BaseTypeFactory.getStringType());
		PropertyDefinition pdd = new PropertyDefinition(td1, "pdd", BaseTypeFactory.getDecimalType());
		PropertyDefinition pdb = new PropertyDefinition(td1, "pdb", BaseTypeFactory.getBooleanType());
		PropertyDefinition pdt = new PropertyDefinition(td1, "pdt", BaseTypeFactory.getDateType());
		
		TypeManager tm1 = kmgr.getTypeManager(td1);
		TypedElement te1 = tm1.loadElement(0);
		// te2 is loaded but never given a value, so it shows how an unset entry converts.
		TypedElement te2 = tm1.loadElement(1);
		te1.setProperty(pds1, pds1.adaptValue("aa"));
		te1.setProperty(pds2, pds2.adaptValue("12"));
		te1.setProperty(pdd, pdd.adaptValue(2.3));
		te1.setProperty(pdb, pdb.adaptValue(true));
		
		DateElement date = new DateElement(DateUtil.today());
		// The date entry is set directly as a DateElement for today, rather than through
		// adaptValue.
		te1.setProperty(pdt, date);
		
		
		// Create controller
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		// Change now targettype of all props
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		Assert.assertEquals(td1, facade.td);
		
		PropertyFacade pfacades1 = facade.props.get(0);
		Assert.assertEquals(pds1, pfacades1.pd);
		PropertyFacade pfacades2 = facade.props.get(1);
		Assert.assertEquals(pds2, pfacades2.pd);
		PropertyFacade pfacaded = facade.props.get(2);
		Assert.assertEquals(pdd, pfacaded.pd);
		PropertyFacade pfacadeb = facade.props.get(3);
		Assert.assertEquals(pdb, pfacadeb.pd);
		PropertyFacade pfacadet = facade.props.get(4);
		Assert.assertEquals(pdt, pfacadet.pd);
		
		pfacades1.setTargetType(BaseTypeFactory.getIntegerType());
		pfacades2.setTargetType(BaseTypeFactory.getIntegerType());
		pfacaded.setTargetType(BaseTypeFactory.getIntegerType());
		pfacadeb.setTargetType(BaseTypeFactory.getIntegerType());
		pfacadet.setTargetType(BaseTypeFactory.getIntegerType());
		
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		Set<PropertyFacade> propSet =modifier.propertyList.keySet();
		// Five facades were retyped, so five keys are expected, each with a single typeChanged
		// entry checked below.
		Assert.assertEquals(5, propSet.size());
		Assert.assertEquals(true, propSet.contains(pfacades1));
		Assert.assertEquals(true, propSet.contains(pfacades2));
		Assert.assertEquals(true, propSet.contains(pfacaded));
		Assert.assertEquals(true, propSet.contains(pfacadeb));
		Assert.assertEquals(true, propSet.contains(pfacadet));
		
		Map<PropertyEventKey, PropertyEvent> map = modifier.propertyList.get(pfacades1);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacades1, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacades2);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacades2, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacaded);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacaded, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacadeb);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacadeb, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacadet);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacadet, map.get(PropertyEventKey.typeChanged).prop);
		
		//Test MetaModel
		Assert.assertEquals(5, td1.getPropDefs().length);
		Assert.assertEquals(BaseTypeFactory.getIntegerType(), td1.getPropDefs()[0].getType());
		Assert.assertEquals(BaseTypeFactory.getIntegerType(), td1.getPropDefs()[1].getType());
		Assert.assertEquals(BaseTypeFactory.getIntegerType(), td1.getPropDefs()[2].getType());
		Assert.assertEquals(BaseTypeFactory.getIntegerType(), td1.getPropDefs()[3].getType());
		Assert.assertEquals(BaseTypeFactory.getIntegerType(), td1.getPropDefs()[4].getType());

		//Test kernel
		Assert.assertEquals(0, te1.getProperty(pds1).getValue());
		// Conversion results: "aa" gives 0, "12" gives 12, and the decimal 2.3 gives 2.
		Assert.assertEquals(12, te1.getProperty(pds2).getValue());
		Assert.assertEquals(2, te1.getProperty(pdd).getValue());
		// The boolean true on te1 gives 1. The unset boolean on te2 gives 0.
		Assert.assertEquals(1, te1.getProperty(pdb).getValue());
		Assert.assertEquals(0, te2.getProperty(pdb).getValue());
		// The date converts to the integer part of the DateElement's number value.
		Assert.assertEquals(date.getNumberValue().intValue(), te1.getProperty(pdt).getValue());
	}
	
	/**
	 * Converts string, integer, boolean and date properties to the decimal type.
	 */
	@Test
	public void testSetTargetTypeToDecimal() throws Exception{
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager) env.getComponent("KernelManager");
		
		//Prepare model
		TypeDefinition td1 = new TypeDefinition();
		td1.setName("Type1");
		mm.addType(td1);
		PropertyDefinition pds1 = new PropertyDefinition(td1, "pds1", BaseTypeFactory.getStringType());
		PropertyDefinition pds2 = new PropertyDefinition(td1, "pds2", BaseTypeFactory.getStringType());
		PropertyDefinition pdi = new PropertyDefinition(td1, "pdi", BaseTypeFactory.getIntegerType());
		PropertyDefinition pdb = new PropertyDefinition(td1, "pdb", BaseTypeFactory.getBooleanType());
		PropertyDefinition pdt = new PropertyDefinition(td1, "pdt", BaseTypeFactory.getDateType());
		
		TypeManager tm1 = kmgr.getTypeManager(td1);
		
		TypedElement te1 = tm1.loadElement(0);
		te1.setProperty(pds1, pds1.adaptValue("aa"));
		// pds2 holds text that reads as a decimal number, to contrast with the non-numeric "aa" in
		// pds1.
		te1.setProperty(pds2, pds2.adaptValue("12.3"));
		te1.setProperty(pdi, pdi.adaptValue(2));
		te1.setProperty(pdb, pdb.adaptValue(true));
		
		DateElement date = new DateElement(DateUtil.today());
		te1.setProperty(pdt, date);
		
		
		// Create controller
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		// Change now targettype of all props
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		Assert.assertEquals(td1, facade.td);
		
		PropertyFacade pfacades1 = facade.props.get(0);
		Assert.assertEquals(pds1, pfacades1.pd);
		PropertyFacade pfacades2 = facade.props.get(1);
		Assert.assertEquals(pds2, pfacades2.pd);
		PropertyFacade pfacadei = facade.props.get(2);
		Assert.assertEquals(pdi, pfacadei.pd);
		PropertyFacade pfacadeb = facade.props.get(3);
		Assert.assertEquals(pdb, pfacadeb.pd);
		PropertyFacade pfacadet = facade.props.get(4);
		Assert.assertEquals(pdt, pfacadet.pd);
		
		pfacades1.setTargetType(BaseTypeFactory.getDecimalType());
		pfacades2.setTargetType(BaseTypeFactory.getDecimalType());
		pfacadei.setTargetType(BaseTypeFactory.getDecimalType());
		pfacadeb.setTargetType(BaseTypeFactory.getDecimalType());
		pfacadet.setTargetType(BaseTypeFactory.getDecimalType());
		
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		Set<PropertyFacade> propSet =modifier.propertyList.keySet();
		Assert.assertEquals(5, propSet.size());
		Assert.assertEquals(true, propSet.contains(pfacades1));
		Assert.assertEquals(true, propSet.contains(pfacades2));
		Assert.assertEquals(true, propSet.contains(pfacadei));
		Assert.assertEquals(true, propSet.contains(pfacadeb));
		Assert.assertEquals(true, propSet.contains(pfacadet));
		
		Map<PropertyEventKey, PropertyEvent> map = modifier.propertyList.get(pfacades1);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacades1, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacades2);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacades2, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacadei);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacadei, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacadeb);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacadeb, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacadet);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacadet, map.get(PropertyEventKey.typeChanged).prop);
		
		//Test MetaModel
		Assert.assertEquals(5, td1.getPropDefs().length);
		Assert.assertEquals(BaseTypeFactory.getDecimalType(), td1.getPropDefs()[0].getType());
		Assert.assertEquals(BaseTypeFactory.getDecimalType(), td1.getPropDefs()[1].getType());
		Assert.assertEquals(BaseTypeFactory.getDecimalType(), td1.getPropDefs()[2].getType());
		Assert.assertEquals(BaseTypeFactory.getDecimalType(), td1.getPropDefs()[3].getType());
		Assert.assertEquals(BaseTypeFactory.getDecimalType(), td1.getPropDefs()[4].getType());

		//Test kernel
		Assert.assertEquals(0.0, te1.getProperty(pds1).getValue());
		// Conversion results: "aa" gives 0.0, "12.3" gives 12.3, integer 2 gives 2.0, and boolean
		// true gives 1.0.
		Assert.assertEquals(12.3, te1.getProperty(pds2).getValue());
		Assert.assertEquals(2.0, te1.getProperty(pdi).getValue());
		Assert.assertEquals(1.0, te1.getProperty(pdb).getValue());
		// The date converts to the double form of the DateElement's number value.
		Assert.assertEquals(date.getNumberValue().doubleValue(), te1.getProperty(pdt).getValue());
	}
	
	/**
	 * Converts string, integer, decimal and date properties to the boolean type, using zero and
	 * non-zero values for each numeric type.
	 */
	@Test
	public void testSetTargetTypeToBoolean() throws Exception{
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager) env.getComponent("KernelManager");
		
		//Prepare model
		TypeDefinition td1 = new TypeDefinition();
		td1.setName("Type1");
		mm.addType(td1);
		PropertyDefinition pds1 = new PropertyDefinition(td1, "pds1", BaseTypeFactory.getStringType());
		PropertyDefinition pds2 = new PropertyDefinition(td1, "pds2", BaseTypeFactory.getStringType());
		PropertyDefinition pdi1 = new PropertyDefinition(td1, "pdi1", BaseTypeFactory.getIntegerType());
		PropertyDefinition pdi2 = new PropertyDefinition(td1, "pdi2", BaseTypeFactory.getIntegerType());
		PropertyDefinition pdd1 = new PropertyDefinition(td1, "pdd1", BaseTypeFactory.getDecimalType());
		PropertyDefinition pdd2 = new PropertyDefinition(td1, "pdd2", BaseTypeFactory.getDecimalType());
		PropertyDefinition pdt = new PropertyDefinition(td1, "pdt", BaseTypeFactory.getDateType());
		
		TypeManager tm1 = kmgr.getTypeManager(td1);
		TypedElement te1 = tm1.loadElement(0);
		
		
		te1.setProperty(pds1, pds1.adaptValue("aa"));
		te1.setProperty(pds2, pds2.adaptValue("true"));
		
		te1.setProperty(pdi1, pdi1.adaptValue(2));
		te1.setProperty(pdi2, pdi1.adaptValue(0));
		
		te1.setProperty(pdd1, pdd1.adaptValue(2.3));
		te1.setProperty(pdd2, pdd1.adaptValue(0.0));
		
		DateElement date = new DateElement(DateUtil.today());
		te1.setProperty(pdt, date);
		
		
		// Create controller
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		// Change now targettype of all props
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		Assert.assertEquals(td1, facade.td);
		
		// Seven definitions give seven facades, in the order the definitions were created. The
		// indexes below rely on this order.
		Assert.assertEquals(7, facade.props.size());
		
		PropertyFacade pfacades1 = facade.props.get(0);
		Assert.assertEquals(pds1, pfacades1.pd);
		PropertyFacade pfacades2 = facade.props.get(1);
		Assert.assertEquals(pds2, pfacades2.pd);
		PropertyFacade pfacadei1 = facade.props.get(2);
		Assert.assertEquals(pdi1, pfacadei1.pd);
		PropertyFacade pfacadei2 = facade.props.get(3);
		Assert.assertEquals(pdi2, pfacadei2.pd);
		PropertyFacade pfacaded1 = facade.props.get(4);
		Assert.assertEquals(pdd1, pfacaded1.pd);
		PropertyFacade pfacaded2 = facade.props.get(5);
		Assert.assertEquals(pdd2, pfacaded2.pd);
		PropertyFacade pfacadet = facade.props.get(6);
		Assert.assertEquals(pdt, pfacadet.pd);
		
		pfacades1.setTargetType(BaseTypeFactory.getBooleanType());
		pfacades2.setTargetType(BaseTypeFactory.getBooleanType());
		pfacadei1.setTargetType(BaseTypeFactory.getBooleanType());
		pfacadei2.setTargetType(BaseTypeFactory.getBooleanType());
		pfacaded1.setTargetType(BaseTypeFactory.getBooleanType());
		pfacaded2.setTargetType(BaseTypeFactory.getBooleanType());
		pfacadet.setTargetType(BaseTypeFactory.getBooleanType());

		
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		Set<PropertyFacade> propSet =modifier.propertyList.keySet();
		// Each of the seven facades has one typeChanged entry.
		Assert.assertEquals(7, propSet.size());
		Assert.assertEquals(true, propSet.contains(pfacades1));
		Assert.assertEquals(true, propSet.contains(pfacades2));
		Assert.assertEquals(true, propSet.contains(pfacadei1));
		Assert.assertEquals(true, propSet.contains(pfacadei2));
		Assert.assertEquals(true, propSet.contains(pfacaded1));
		Assert.assertEquals(true, propSet.contains(pfacaded2));
		Assert.assertEquals(true, propSet.contains(pfacadet));
		
		Map<PropertyEventKey, PropertyEvent> map = modifier.propertyList.get(pfacades1);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacades1, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacades2);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacades2, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacadei1);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacadei1, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacadei2);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacadei2, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacaded1);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacaded1, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacaded2);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacaded2, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacadet);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacadet, map.get(PropertyEventKey.typeChanged).prop);
		
		//Test MetaModel
		Assert.assertEquals(7, td1.getPropDefs().length);
		Assert.assertEquals(BaseTypeFactory.getBooleanType(), td1.getPropDefs()[0].getType());
		Assert.assertEquals(BaseTypeFactory.getBooleanType(), td1.getPropDefs()[1].getType());
		Assert.assertEquals(BaseTypeFactory.getBooleanType(), td1.getPropDefs()[2].getType());
		Assert.assertEquals(BaseTypeFactory.getBooleanType(), td1.getPropDefs()[3].getType());
		Assert.assertEquals(BaseTypeFactory.getBooleanType(), td1.getPropDefs()[4].getType());
		Assert.assertEquals(BaseTypeFactory.getBooleanType(), td1.getPropDefs()[5].getType());
		Assert.assertEquals(BaseTypeFactory.getBooleanType(), td1.getPropDefs()[6].getType());

		//Test kernel
		Assert.assertEquals(false, te1.getProperty(pds1).getValue());
		// The text "true" gives true while "aa" gives false. For numbers, 2 and 2.3 give true
		// while 0 and 0.0 give false.
		Assert.assertEquals(true, te1.getProperty(pds2).getValue());
		Assert.assertEquals(true, te1.getProperty(pdi1).getValue());
		Assert.assertEquals(false, te1.getProperty(pdi2).getValue());
		Assert.assertEquals(true, te1.getProperty(pdd1).getValue());
		Assert.assertEquals(false, te1.getProperty(pdd2).getValue());
		// The date set to today converts to true.
		Assert.assertEquals(true, te1.getProperty(pdt).getValue());
	}

	/**
	 * Converts string, integer, decimal and boolean properties to the date type. Numbers that came
	 * from a date give that date back, and other values give the date type's default.
	 */
	@Test
	public void testSetTargetTypeToDate() throws Exception{
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager) env.getComponent("KernelManager");
		
		//Prepare model
		TypeDefinition td1 = new TypeDefinition();
		td1.setName("Type1");
		mm.addType(td1);
		PropertyDefinition pds1 = new PropertyDefinition(td1, "pds1", BaseTypeFactory.getStringType());
		PropertyDefinition pds2 = new PropertyDefinition(td1, "pds2", BaseTypeFactory.getStringType());
		PropertyDefinition pdi1 = new PropertyDefinition(td1, "pdi1", BaseTypeFactory.getIntegerType());
		PropertyDefinition pdi2 = new PropertyDefinition(td1, "pdi2", BaseTypeFactory.getIntegerType());
		PropertyDefinition pdd1 = new PropertyDefinition(td1, "pdd1", BaseTypeFactory.getDecimalType());
		PropertyDefinition pdd2 = new PropertyDefinition(td1, "pdd2", BaseTypeFactory.getDecimalType());
		PropertyDefinition pdb = new PropertyDefinition(td1, "pdb", BaseTypeFactory.getBooleanType());
		
		TypeManager tm1 = kmgr.getTypeManager(td1);
		TypedElement te1 = tm1.loadElement(0);
		DateElement date = new DateElement(DateUtil.today());
		
		// The date's number value drives the inputs. The integer and decimal properties get it
		// directly, and pds2 gets its integer part as text.
		Number dateNum = date.getNumberValue();
		// The default value of the date type is the expected result for any input that does not
		// convert to a date.
		DateElement dflt = (DateElement) BaseTypeFactory.getDateType().getDefaultValue();
		
		te1.setProperty(pds1, pds1.adaptValue("aa"));
		te1.setProperty(pds2, pds2.adaptValue(dateNum.intValue() + ""));
		te1.setProperty(pdi1, pdi1.adaptValue(dateNum.intValue()));
		te1.setProperty(pdi2, pdi2.adaptValue(0));
		te1.setProperty(pdd1, pdd1.adaptValue(dateNum.doubleValue()));
		te1.setProperty(pdd2, pdd2.adaptValue(0.0));
		te1.setProperty(pdb, pdb.adaptValue(true));
		
		// Create controller
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		// Change now targettype of all props
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		Assert.assertEquals(td1, facade.td);
	
		// Seven definitions give seven facades. pdb is retyped too, but its converted value is not
		// asserted below.
		Assert.assertEquals(7, facade.props.size());
		
		PropertyFacade pfacades1 = facade.props.get(0);
		Assert.assertEquals(pds1, pfacades1.pd);
		PropertyFacade pfacades2 = facade.props.get(1);
		Assert.assertEquals(pds2, pfacades2.pd);
		PropertyFacade pfacadei1 = facade.props.get(2);
		Assert.assertEquals(pdi1, pfacadei1.pd);
		PropertyFacade pfacadei2 = facade.props.get(3);
		Assert.assertEquals(pdi2, pfacadei2.pd);
		PropertyFacade pfacaded1 = facade.props.get(4);
		Assert.assertEquals(pdd1, pfacaded1.pd);
		PropertyFacade pfacaded2 = facade.props.get(5);
		Assert.assertEquals(pdd2, pfacaded2.pd);
		PropertyFacade pfacadeb = facade.props.get(6);
		Assert.assertEquals(pdb, pfacadeb.pd);
		
		pfacades1.setTargetType(BaseTypeFactory.getDateType());
		pfacades2.setTargetType(BaseTypeFactory.getDateType());
		pfacadei1.setTargetType(BaseTypeFactory.getDateType());
		pfacadei2.setTargetType(BaseTypeFactory.getDateType());
		pfacaded1.setTargetType(BaseTypeFactory.getDateType());
		pfacaded2.setTargetType(BaseTypeFactory.getDateType());
		pfacadeb.setTargetType(BaseTypeFactory.getDateType());
		
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		Set<PropertyFacade> propSet =modifier.propertyList.keySet();
		Assert.assertEquals(7, propSet.size());
		Assert.assertEquals(true, propSet.contains(pfacades1));
		Assert.assertEquals(true, propSet.contains(pfacades2));
		Assert.assertEquals(true, propSet.contains(pfacadei1));
		Assert.assertEquals(true, propSet.contains(pfacadei2));
		Assert.assertEquals(true, propSet.contains(pfacaded1));
		Assert.assertEquals(true, propSet.contains(pfacaded2));
		Assert.assertEquals(true, propSet.contains(pfacadeb));
		
		Map<PropertyEventKey, PropertyEvent> map = modifier.propertyList.get(pfacades1);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacades1, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacades2);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacades2, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacadei1);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacadei1, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacadei2);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacadei2, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacaded1);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacaded1, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacaded2);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacaded2, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacadeb);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacadeb, map.get(PropertyEventKey.typeChanged).prop);
		
		//Test MetaModel
		Assert.assertEquals(7, td1.getPropDefs().length);
		Assert.assertEquals(BaseTypeFactory.getDateType(), td1.getPropDefs()[0].getType());
		Assert.assertEquals(BaseTypeFactory.getDateType(), td1.getPropDefs()[1].getType());
		Assert.assertEquals(BaseTypeFactory.getDateType(), td1.getPropDefs()[2].getType());
		Assert.assertEquals(BaseTypeFactory.getDateType(), td1.getPropDefs()[3].getType());
		Assert.assertEquals(BaseTypeFactory.getDateType(), td1.getPropDefs()[4].getType());
		Assert.assertEquals(BaseTypeFactory.getDateType(), td1.getPropDefs()[5].getType());
		Assert.assertEquals(BaseTypeFactory.getDateType(), td1.getPropDefs()[6].getType());

		//Test kernel
		Assert.assertEquals(dflt.getValue(), te1.getProperty(pds1).getValue());
		// Worked contrast: pds2 holds the same number as pdi1 but as text. It converts to the
		// default date, while pdi1 and pdd1 convert back to the date itself.
		Assert.assertEquals(dflt.getValue(), te1.getProperty(pds2).getValue());
		Assert.assertEquals(date.getValue(), te1.getProperty(pdi1).getValue());
		// Zero in integer or decimal form converts to the default date, just like the non-numeric
		// text "aa".
		Assert.assertEquals(dflt.getValue(), te1.getProperty(pdi2).getValue());
		Assert.assertEquals(date.getValue(), te1.getProperty(pdd1).getValue());
		Assert.assertEquals(dflt.getValue(), te1.getProperty(pdd2).getValue());
	}

	/**
	 * Repeats the string conversion with a history manager recording each write, then undoes the
	 * recorded events to check their stored old values.
	 */
	@Test
	public void testSetTargetTypeToStringWithHistoryEvents() throws Exception{
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager) env.getComponent("KernelManager");
		
		//Prepare model
		TypeDefinition td1 = new TypeDefinition();
		td1.setName("Type1");
		mm.addType(td1);
		PropertyDefinition pdi = new PropertyDefinition(td1, "pdi", BaseTypeFactory.getIntegerType());
		PropertyDefinition pdd = new PropertyDefinition(td1, "pdd", BaseTypeFactory.getDecimalType());
		PropertyDefinition pdb = new PropertyDefinition(td1, "pdb", BaseTypeFactory.getBooleanType());
		PropertyDefinition pdt = new PropertyDefinition(td1, "pdt", BaseTypeFactory.getDateType());
		// Property whose value is set outside a history transaction
		PropertyDefinition pdiex = new PropertyDefinition(td1, "pdiex", BaseTypeFactory.getIntegerType());
		
		TypeManager tm1 = kmgr.getTypeManager(td1);
		TypedElement te1 = tm1.loadElement(0);
		PropertyHandler.setFieldEntry(te1, pdiex, pdiex.adaptValue(1));
		
		
		// The history manager is registered as a component, initialized against the environment
		// and hooked to update events before any recorded write takes place.
		ModelHistoryManager hist = new ModelHistoryManager();
		env.addComponent(hist);
		hist.initialize(env);
		hist.hookEventUpdateListeners();
		// Each write is wrapped in startPropSetTransaction and commitTransaction, so the history
		// records it as its own event that can be undone later.
		hist.startPropSetTransaction(null, null);
		PropertyHandler.setFieldEntry(te1, pdi, pdi.adaptValue(1));
		hist.commitTransaction();
		TypedElement te2 = tm1.loadElement(1);
		hist.startPropSetTransaction(null, null);
		PropertyHandler.setFieldEntry(te2, pdi, pdi.adaptValue(2));
		hist.commitTransaction();
		hist.startPropSetTransaction(null, null);
		PropertyHandler.setFieldEntry(te1, pdd, pdd.adaptValue(2.3));
		hist.commitTransaction();
		hist.startPropSetTransaction(null, null);
		PropertyHandler.setFieldEntry(te1, pdb, pdb.adaptValue(true));
		hist.commitTransaction();
		
		Date date = new Date();
		
		hist.startPropSetTransaction(null, null);
		PropertyHandler.setFieldEntry(te1, pdt, pdt.adaptValue(date));
		hist.commitTransaction();
		
		
		// Create controller
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		// Change now targettype of all props
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		Assert.assertEquals(td1, facade.td);
		
		PropertyFacade pfacadei = facade.props.get(0);
		Assert.assertEquals(pdi, pfacadei.pd);
		PropertyFacade pfacaded = facade.props.get(1);
		Assert.assertEquals(pdd, pfacaded.pd);
		PropertyFacade pfacadeb = facade.props.get(2);
		Assert.assertEquals(pdb, pfacadeb.pd);
		PropertyFacade pfacadet = facade.props.get(3);
		Assert.assertEquals(pdt, pfacadet.pd);
		PropertyFacade pfacadeiex = facade.props.get(4);
		Assert.assertEquals(pdiex, pfacadeiex.pd);
		
		pfacadei.setTargetType(BaseTypeFactory.getStringType());
		pfacaded.setTargetType(BaseTypeFactory.getStringType());
		pfacadeb.setTargetType(BaseTypeFactory.getStringType());
		pfacadet.setTargetType(BaseTypeFactory.getStringType());
		// The same target type is set twice on pfacadet. The event map checked further down still
		// holds a single typeChanged entry for it.
		pfacadet.setTargetType(BaseTypeFactory.getStringType());
		pfacadeiex.setTargetType(BaseTypeFactory.getStringType());
		
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		Set<PropertyFacade> propSet =modifier.propertyList.keySet();
		// Five facades were retyped, including pdiex, whose value has no history event.
		Assert.assertEquals(5, propSet.size());
		Assert.assertEquals(true, propSet.contains(pfacadei));
		Assert.assertEquals(true, propSet.contains(pfacaded));
		Assert.assertEquals(true, propSet.contains(pfacadeb));
		Assert.assertEquals(true, propSet.contains(pfacadet));
		Assert.assertEquals(true, propSet.contains(pfacadeiex));
		
		Map<PropertyEventKey, PropertyEvent> map = modifier.propertyList.get(pfacadei);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacadei, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacaded);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacaded, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacadeb);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacadeb, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacadet);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacadet, map.get(PropertyEventKey.typeChanged).prop);
		map = modifier.propertyList.get(pfacadeiex);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacadeiex, map.get(PropertyEventKey.typeChanged).prop);
		
		//Test MetaModel
		Assert.assertEquals(5, td1.getPropDefs().length);
		Assert.assertEquals(BaseTypeFactory.getStringType(), td1.getPropDefs()[0].getType());
		Assert.assertEquals(BaseTypeFactory.getStringType(), td1.getPropDefs()[1].getType());
		Assert.assertEquals(BaseTypeFactory.getStringType(), td1.getPropDefs()[2].getType());
		Assert.assertEquals(BaseTypeFactory.getStringType(), td1.getPropDefs()[3].getType());
		Assert.assertEquals(BaseTypeFactory.getStringType(), td1.getPropDefs()[4].getType());

		//Test kernel
		Assert.assertEquals("1", te1.getProperty(pdi).getValue());
		Assert.assertEquals("2", te2.getProperty(pdi).getValue());
		Assert.assertEquals("2.3", te1.getProperty(pdd).getValue());
		Assert.assertEquals("BooleanElement.trueValue.Label", te1.getProperty(pdb).getValue());
		SimpleDateFormat f = new SimpleDateFormat("d.M.y");
		// With history recorded, the converted date text must equal SimpleDateFormat with pattern
		// "d.M.y" applied to the original Date.
		Assert.assertEquals(f.format(date), te1.getProperty(pdt).getValue());
		// pdiex, written outside any transaction, still converts from 1 to "1".
		Assert.assertEquals("1", te1.getProperty(pdiex).getValue());
		
		
		// te2 never had a value for pdd
		Assert.assertEquals("", te2.getProperty(pdd).getValue());
		
		//Check history, if values are correctly stored
		HistoryEntry he = (HistoryEntry) te1.getProperty(pdi);
		// After conversion, the history-backed entries are HistoryEntry objects. Undoing the first
		// recorded event brings each back to the empty string, the state before that write, now in
		// the new string type.
		he.events.get(0).undo();
		Assert.assertEquals("", te1.getProperty(pdi).getValue());
		he = (HistoryEntry) te1.getProperty(pdd);
		he.events.get(0).undo();
		Assert.assertEquals("", te1.getProperty(pdd).getValue());
		he = (HistoryEntry) te1.getProperty(pdb);
		he.events.get(0).undo();
		Assert.assertEquals("", te1.getProperty(pdb).getValue());
		he = (HistoryEntry) te1.getProperty(pdt);
		he.events.get(0).undo();
		Assert.assertEquals("", te1.getProperty(pdt).getValue());
		
		// Listeners are removed inside the test as well, right after the history checks, in
		// addition to the removal in tearDown.
		Notifier.removeAllListeners();
	}
	
	/**
	 * Converts a string property with recorded history to integer and then to date, persisting the
	 * collected history changes after each step. It passes if no exception is raised.
	 */
	@Test
	public void testSetTargetTypeToStringWithHistoryEvents2() throws Exception{
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager) env.getComponent("KernelManager");
		
		//Prepare model
		TypeDefinition td1 = new TypeDefinition();
		td1.setName("Type1");
		mm.addType(td1);
		PropertyDefinition pd = new PropertyDefinition(td1, "pd", BaseTypeFactory.getStringType());
		
		ModelHistoryManager hist = new ModelHistoryManager();
		env.addComponent(hist);
		hist.initialize(env);
		// The history manager is hooked before the elements are loaded and written, so both writes
		// below are recorded.
		hist.hookEventUpdateListeners();
		
		TypeManager tm1 = kmgr.getTypeManager(td1);
		TypedElement te1 = tm1.loadElement(0);
		TypedElement te2 = tm1.loadElement(1);

		hist.startPropSetTransaction(null, null);
		PropertyHandler.setFieldEntry(te1, pd, pd.adaptValue("aa"));
		hist.commitTransaction();
		hist.startPropSetTransaction(null, null);
		PropertyHandler.setFieldEntry(te2, pd, pd.adaptValue("12"));
		hist.commitTransaction();
		
		// Create controller
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		// Change now targettype of all props
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		Assert.assertEquals(td1, facade.td);
		
		PropertyFacade pfacade = facade.props.get(0);
		Assert.assertEquals(pd, pfacade.pd);
		
		pfacade.setTargetType(BaseTypeFactory.getIntegerType());
		
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		Set<PropertyFacade> propSet =modifier.propertyList.keySet();
		Assert.assertEquals(1, propSet.size());
		Assert.assertEquals(true, propSet.contains(pfacade));
		
		Map<PropertyEventKey, PropertyEvent> map = modifier.propertyList.get(pfacade);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.typeChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacade, map.get(PropertyEventKey.typeChanged).prop);
		
		//Test MetaModel
		Assert.assertEquals(1, td1.getPropDefs().length);
		Assert.assertEquals(BaseTypeFactory.getIntegerType(), td1.getPropDefs()[0].getType());

		//Test kernel
		Assert.assertEquals(0, te1.getProperty(pd).getValue());
		// "aa" converts to 0 and "12" converts to 12, as in the plain integer conversion test.
		Assert.assertEquals(12, te2.getProperty(pd).getValue());
		
		//Store into history database
		ChangeRecord record = new ChangeRecord();
		record.userId = "testID";
		record.state = 12345;
		// Every change collected by the history manager since the last collection goes into a
		// ChangeRecord with a user id and state. That record is then passed to the data history
		// persistor.
		for (ModelChangeItem item :  hist.collectOverallChanges()){
			record.add(item);
		}
		DataHistoryPersistor dPers = hist.getDataHistoryPersistor();
		dPers.addChanges(record);
		
		// The same modifier is reused for a second conversion, from integer to date. This time
		// nothing is asserted; the step only has to complete.
		pfacade.setTargetType(BaseTypeFactory.getDateType());
		
		modifier.implementChanges(null);
		
		//Store into history database
		record = new ChangeRecord();
		record.userId = "testID";
		// The second record uses a different state value from the first before it is added to the
		// persistor.
		record.state = 123456;
		for (ModelChangeItem item :  hist.collectOverallChanges()){
			record.add(item);
		}
		dPers = hist.getDataHistoryPersistor();
		dPers.addChanges(record);
		
		Notifier.removeAllListeners();
	}
	
	/**
	 * Sets default headlines on two boolean properties: one to new text, and one that had a
	 * headline to the empty string.
	 */
	@Test
	public void testSetDisplayPath(){
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();

		//Prepare model
		TypeDefinition td1 = new TypeDefinition();
		mm.addType(td1);
		PropertyDefinition pdb = new PropertyDefinition(td1, "pdb", BaseTypeFactory.getBooleanType());
		PropertyDefinition pdb2 = new PropertyDefinition(td1, "pdb2", BaseTypeFactory.getBooleanType());
		// The second property starts with a headline, so setting it to empty is a real change.
		pdb2.defltHeadline = "defltHL";
		
		
		// Create controller
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		// Change now display of all props
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		Assert.assertEquals(td1, facade.td);
		
		PropertyFacade pfacade1 = facade.props.get(0);
		Assert.assertEquals(pdb, pfacade1.pd);
		PropertyFacade pfacade2 = facade.props.get(1);
		Assert.assertEquals(pdb2, pfacade2.pd);
		
		pfacade1.setDefltHeadline("hlText");
		pfacade2.setDefltHeadline("");
		
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		Set<PropertyFacade> propSet =modifier.propertyList.keySet();
		Assert.assertEquals(2, propSet.size());
		Assert.assertEquals(true, propSet.contains(pfacade1));
		Assert.assertEquals(true, propSet.contains(pfacade2));
			
		Map<PropertyEventKey, PropertyEvent> map = modifier.propertyList.get(pfacade1);
		Assert.assertEquals(1, map.size());
		// Each headline change is recorded under displayChanged, with one entry per facade.
		Assert.assertEquals(PropertyEventKey.displayChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacade1, map.get(PropertyEventKey.displayChanged).prop);
		map = modifier.propertyList.get(pfacade2);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.displayChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacade2, map.get(PropertyEventKey.displayChanged).prop);

		
		//Test MetaModel
		Assert.assertEquals(2, td1.getPropDefs().length);
		Assert.assertEquals("hlText", td1.getPropDefs()[0].defltHeadline);
		// An empty headline is stored as null, not as an empty string.
		Assert.assertEquals(null, td1.getPropDefs()[1].defltHeadline);
	}
	
	/**
	 * Sets a new description on one property and clears the existing description of another.
	 */
	@Test
	public void testSetDescription(){
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();

		//Prepare model
		TypeDefinition td1 = new TypeDefinition();
		mm.addType(td1);
		PropertyDefinition pdb = new PropertyDefinition(td1, "pdb", BaseTypeFactory.getBooleanType());
		PropertyDefinition pdb2 = new PropertyDefinition(td1, "pdb2", BaseTypeFactory.getBooleanType());
		pdb2.description = "description to be deleted";
		
		
		// Create controller
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		// Change now description of all props
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		Assert.assertEquals(td1, facade.td);
		
		PropertyFacade pfacade1 = facade.props.get(0);
		Assert.assertEquals(pdb, pfacade1.pd);
		PropertyFacade pfacade2 = facade.props.get(1);
		Assert.assertEquals(pdb2, pfacade2.pd);
		
		pfacade1.setDescription("new description");
		// The empty string is the way to clear the description of the second property.
		pfacade2.setDescription("");
		
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		Set<PropertyFacade> propSet =modifier.propertyList.keySet();
		Assert.assertEquals(2, propSet.size());
		Assert.assertEquals(true, propSet.contains(pfacade1));
		Assert.assertEquals(true, propSet.contains(pfacade2));
			
		Map<PropertyEventKey, PropertyEvent> map = modifier.propertyList.get(pfacade1);
		Assert.assertEquals(1, map.size());
		// Description edits are recorded under descriptionChanged, with one entry per facade.
		Assert.assertEquals(PropertyEventKey.descriptionChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacade1, map.get(PropertyEventKey.descriptionChanged).prop);
		map = modifier.propertyList.get(pfacade2);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.descriptionChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacade2, map.get(PropertyEventKey.descriptionChanged).prop);

		
		//Test MetaModel
		Assert.assertEquals(2, td1.getPropDefs().length);
		Assert.assertEquals("new description", td1.getPropDefs()[0].description);
		// As with headlines, the empty description is stored as null.
		Assert.assertEquals(null, td1.getPropDefs()[1].description);
	}
	
	/**
	 * Sets a new responsible value on one property and clears the existing one on another.
	 */
	@Test
	public void testSetResponsible(){
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();

		//Prepare model
		TypeDefinition td1 = new TypeDefinition();
		mm.addType(td1);
		PropertyDefinition pdb = new PropertyDefinition(td1, "pdb", BaseTypeFactory.getBooleanType());
		PropertyDefinition pdb2 = new PropertyDefinition(td1, "pdb2", BaseTypeFactory.getBooleanType());
		pdb2.responsible = "responsible to be deleted";
		
		
		// Create controller
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		// Change now responsible of all props
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		Assert.assertEquals(td1, facade.td);
		
		PropertyFacade pfacade1 = facade.props.get(0);
		Assert.assertEquals(pdb, pfacade1.pd);
		PropertyFacade pfacade2 = facade.props.get(1);
		Assert.assertEquals(pdb2, pfacade2.pd);
		
		pfacade1.setResponsible("new responsible");
		// Setting the empty string clears the responsible value the second property started with.
		pfacade2.setResponsible("");
		
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		Set<PropertyFacade> propSet =modifier.propertyList.keySet();
		Assert.assertEquals(2, propSet.size());
		Assert.assertEquals(true, propSet.contains(pfacade1));
		Assert.assertEquals(true, propSet.contains(pfacade2));
			
		Map<PropertyEventKey, PropertyEvent> map = modifier.propertyList.get(pfacade1);
		Assert.assertEquals(1, map.size());
		// Responsible edits are recorded under responsibleChanged.
		Assert.assertEquals(PropertyEventKey.responsibleChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacade1, map.get(PropertyEventKey.responsibleChanged).prop);
		map = modifier.propertyList.get(pfacade2);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.responsibleChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacade2, map.get(PropertyEventKey.responsibleChanged).prop);

		
		//Test MetaModel
		Assert.assertEquals(2, td1.getPropDefs().length);
		Assert.assertEquals("new responsible", td1.getPropDefs()[0].responsible);
		// The cleared responsible value is stored as null.
		Assert.assertEquals(null, td1.getPropDefs()[1].responsible);
	}
	
	/**
	 * Covers three fixed-value cases: adding values where there were none, clearing existing
	 * values, and replacing some of the values.
	 */
	@Test
	public void testSetFixedValues(){
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();

		//Prepare model
		TypeDefinition td1 = new TypeDefinition();
		mm.addType(td1);
		PropertyDefinition pds1 = new PropertyDefinition(td1, "pds1", BaseTypeFactory.getStringType());
		PropertyDefinition pds2 = new PropertyDefinition(td1, "pds2", BaseTypeFactory.getStringType());
		PropertyDefinition pds3 = new PropertyDefinition(td1, "pds3", BaseTypeFactory.getStringType());
		pds2.setValues("values to be deleted");
		// pds3 starts with three comma-separated values, two of which are kept in the edit below.
		pds3.setValues("31, 32, 33");
		
		// Create controller
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		// Change now fixedValues of all props
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		Assert.assertEquals(td1, facade.td);
		
		PropertyFacade pfacade1 = facade.props.get(0);
		Assert.assertEquals(pds1, pfacade1.pd);
		PropertyFacade pfacade2 = facade.props.get(1);
		Assert.assertEquals(pds2, pfacade2.pd);
		PropertyFacade pfacade3 = facade.props.get(2);
		Assert.assertEquals(pds3, pfacade3.pd);
		
		pfacade1.setFixedValues("e1, e2, e3");
		pfacade2.setFixedValues("");
		// The new list keeps 31 and 33, drops 32 and adds 34.
		pfacade3.setFixedValues("31, 33, 34");
		
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		Set<PropertyFacade> propSet =modifier.propertyList.keySet();
		Assert.assertEquals(3, propSet.size());
		Assert.assertEquals(true, propSet.contains(pfacade1));
		Assert.assertEquals(true, propSet.contains(pfacade2));
		Assert.assertEquals(true, propSet.contains(pfacade3));
			
		Map<PropertyEventKey, PropertyEvent> map = modifier.propertyList.get(pfacade1);
		Assert.assertEquals(1, map.size());
		// Fixed-value edits are recorded under fixedValuesChanged, including the clearing case.
		Assert.assertEquals(PropertyEventKey.fixedValuesChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacade1, map.get(PropertyEventKey.fixedValuesChanged).prop);
		map = modifier.propertyList.get(pfacade2);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.fixedValuesChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacade2, map.get(PropertyEventKey.fixedValuesChanged).prop);
		map = modifier.propertyList.get(pfacade3);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.fixedValuesChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacade3, map.get(PropertyEventKey.fixedValuesChanged).prop);
		

		
		//Test MetaModel
		String[] values = new String[]{"e1", "e2", "e3"};
		// The text "e1, e2, e3" is split at the commas without the following spaces, giving three
		// entries.
		Assert.assertArrayEquals(values, pds1.getValuesList().toArray());
		// Clearing the values with the empty string makes getValuesList return null.
		Assert.assertEquals(null, pds2.getValuesList());
		values = new String[]{"31", "33", "34"};
		// The replaced list for pds3 holds exactly 31, 33, 34, in the order given.
		Assert.assertArrayEquals(values, pds3.getValuesList().toArray());
	}
	
	/**
	 * Sets formats on integer and date properties, some with and some without an existing stored
	 * format. It checks which edits are recorded and what is stored.
	 */
	@Test
	public void testSetDefltFormat(){
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();

		//Prepare model
		TypeDefinition td1 = new TypeDefinition();
		mm.addType(td1);
		PropertyDefinition pdi1 = new PropertyDefinition(td1, "pdi1", BaseTypeFactory.getIntegerType());
		PropertyDefinition pdi2 = new PropertyDefinition(td1, "pdi2", BaseTypeFactory.getIntegerType());
		PropertyDefinition pdt1 = new PropertyDefinition(td1, "pdt1", BaseTypeFactory.getDateType());
		PropertyDefinition pdt2 = new PropertyDefinition(td1, "pdt2", BaseTypeFactory.getDateType());
		pdi2.defltFormat = "format to be deleted";
		// Both the second integer and the second date property start with the same stored format
		// text.
		pdt2.defltFormat = "format to be deleted";
		
		// Create controller
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		// Change now format of all props
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		Assert.assertEquals(td1, facade.td);
		
		PropertyFacade pfacadei1 = facade.props.get(0);
		Assert.assertEquals(pdi1, pfacadei1.pd);
		// For integer properties getFormat reports "#0" here, both without a stored format and
		// with the stored text set above.
		Assert.assertEquals("#0", pfacadei1.getFormat());
		PropertyFacade pfacadei2 = facade.props.get(1);
		Assert.assertEquals(pdi2, pfacadei2.pd);
		Assert.assertEquals("#0", pfacadei2.getFormat());
		PropertyFacade pfacadet1 = facade.props.get(2);
		Assert.assertEquals(pdt1, pfacadet1.pd);
		// A date property without a stored format reports "D.M.Y".
		Assert.assertEquals("D.M.Y", pfacadet1.getFormat());
		PropertyFacade pfacadet2 = facade.props.get(3);
		Assert.assertEquals(pdt2, pfacadet2.pd);
		// The date property reports its stored format in the quoted form asserted here. The same
		// quoting appears in the stored value on the date line below.
		Assert.assertEquals("'for'm'at to be deleted'", pfacadet2.getFormat());
		
		// Four edits are made: a free-text format on an integer, "#0" on the integer that had a
		// stored format, a free-text format on a date, and the empty string on the date with a
		// stored format.
		pfacadei1.setFormat("new format");
		pfacadei2.setFormat("#0");
		pfacadet1.setFormat("new format");
		pfacadet2.setFormat("");
		
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		Set<PropertyFacade> propSet =modifier.propertyList.keySet();
		// Only three facades have entries. The free-text format on pfacadei1 is not recorded, and
		// pdi1's stored format stays null.
		Assert.assertEquals(3, propSet.size());
		Assert.assertEquals(true, propSet.contains(pfacadei2));
		Assert.assertEquals(true, propSet.contains(pfacadet1));
		Assert.assertEquals(true, propSet.contains(pfacadet2));
			
		Map<PropertyEventKey, PropertyEvent> map = modifier.propertyList.get(pfacadei2);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.defaultFormatChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacadei2, map.get(PropertyEventKey.defaultFormatChanged).prop);
		map = modifier.propertyList.get(pfacadet1);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.defaultFormatChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacadet1, map.get(PropertyEventKey.defaultFormatChanged).prop);
		map = modifier.propertyList.get(pfacadet2);
		Assert.assertEquals(1, map.size());
		Assert.assertEquals(PropertyEventKey.defaultFormatChanged,	map.keySet().iterator().next());
		Assert.assertEquals(pfacadet2, map.get(PropertyEventKey.defaultFormatChanged).prop);

		
		//Test MetaModel
		Assert.assertEquals(null, pdi1.defltFormat);
		// Setting "#0" on pdi2 is recorded and replaces its earlier stored text, even though
		// getFormat had already reported "#0".
		Assert.assertEquals("#0", pdi2.defltFormat);
		// The free-text date format is stored in the quoted form asserted here. The cleared date
		// format is stored as the empty string, not null.
		Assert.assertEquals("'new for'm'at'", pdt1.defltFormat);
		Assert.assertEquals("", pdt2.defltFormat);
	}
	

	/**
	 * Makes edits on new and existing properties that end in the original state. The modifier must
	 * then record nothing at all.
	 */
	@Test
	public void testNoChange(){
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		
		//Prepare model
		TypeDefinition td1 = new TypeDefinition();
		td1.setName("Type1");
		mm.addType(td1);
		PropertyDefinition pdi1 = new PropertyDefinition(td1, "pdi1", BaseTypeFactory.getIntegerType());
		PropertyDefinition pds1 = new PropertyDefinition(td1, "pds1", BaseTypeFactory.getStringType());
		// The headline and fixed values set here are the values the edits below return to.
		pdi1.defltHeadline = "1.Property";
		pds1.setValues("1,2,3,4,5");
		
		// Create controller
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		// Make changes that cancel each other out
		List<TypeFacade> types = controller.getVisibleTypes();
		Assert.assertEquals(1,types.size());
		
		TypeFacade facade = types.get(0);
		Assert.assertEquals(td1, facade.td);
		PropertyFacade pfacadei1 = facade.props.get(0);
		Assert.assertEquals(pdi1, pfacadei1.pd);
		PropertyFacade pfacades1 = facade.props.get(1);
		Assert.assertEquals(pds1, pfacades1.pd);
		// createNewProperty returns the new facade, which is given a description and then deleted.
		// Creating and deleting it in the same session leaves no event.
		PropertyFacade pfacaden = facade.createNewProperty(null, false);
		pfacaden.setDescription("description");
		pfacaden.delete();
		
		// Renaming to the current name, and renaming through pds2 and pds3 back to pds1, both end
		// with the original name.
		pfacadei1.setName("pdi1");
		pfacades1.setName("pds2");
		pfacades1.setName("pds3");
		pfacades1.setName("pds1");
		
		pfacadei1.setTargetType(BaseTypeFactory.getStringType());
		pfacadei1.setTargetType(BaseTypeFactory.getDateType());
		// The type goes through string and date and back to integer, so the final type equals the
		// original.
		pfacadei1.setTargetType(BaseTypeFactory.getIntegerType());
		
		pfacadei1.setDefltHeadline("new Headline title");
		pfacadei1.setDefltHeadline("1.Property");
		pfacades1.setFixedValues("a,b,c,d,e");
		pfacades1.setFixedValues("a,b,c,d,e,f");
		// The fixed values go through two other lists and end at the original "1,2,3,4,5".
		pfacades1.setFixedValues("1,2,3,4,5");
		pfacadei1.setFormat("format");
		// pdi1 had no stored format. Setting "format" and then the empty string counts as no
		// change.
		pfacadei1.setFormat("");
		pfacadei1.setDescription("descr");
		// pdi1 had no description. Ending with the empty string counts as unchanged, which matches
		// empty being stored as null in the description test.
		pfacadei1.setDescription("");
		// Setting an empty responsible on a property that has none is also not a change.
		pfacadei1.setResponsible("");
		
		
		// Test Modifier - no more changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		// With every edit undone by a later one, typeList, propertyList and relationList all stay
		// empty.
		modifier.implementChanges(null);
		Set<TypeFacade> typeSet = modifier.typeList.keySet();
		Assert.assertEquals(0, typeSet.size());
		Set<PropertyFacade> propSet = modifier.propertyList.keySet();
		Assert.assertEquals(0, propSet.size());
		Set<RelationFacade> relSet = modifier.relationList.keySet();
		Assert.assertEquals(0, relSet.size());
		
	}

	
}
