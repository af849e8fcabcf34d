/*
 * Checks how a MetaModelModifier turns edits made through the type facades of an
 * MMEditorController into recorded type events and into changes of the meta model. Each test
 * builds a fresh environment with EnvHelper, puts TypeDefinitions into its MetaModel, refreshes a
 * controller to get facades, and edits those facades. Only then does it build a MetaModelModifier
 * from the controller and call implementChanges with null. The assertions read the modifier's
 * typeList, which maps each changed facade to its events keyed by TypeEventKey, and then inspect
 * the definitions, type managers and elements that were altered.
 */
package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.undo.UndoService;
import de.evbenia.core.utils.InvalidArgumentException;
import de.evbenia.core.utils.ListSortedMap;
import de.evbenia.environment.Environment;
import de.evbenia.model.elements.entities.TypedElement;
import de.evbenia.model.elements.process.ModelKernelManager;
import de.evbenia.model.elements.process.PropertyHandler;
import de.evbenia.model.elements.process.TypeManager;
import de.evbenia.model.evaluation.process.ElementEditingManager;
import de.evbenia.model.evaluation.process.EnvHelper;
import de.evbenia.model.evaluation.process.EvaluationException;
import de.evbenia.model.history.process.ModelHistoryManager;
import de.evbenia.model.metamodel.entities.MetaModel;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.process.MetaModelManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * No fixture fields are kept between tests. The only state reaching across tests goes through the
 * static Notifier, which tearDown clears.
 */
public class TestMetaModelModifierForTypes
{
	@Before
	public void startUp()
	{
		try
		{
			// Starts an undo service before every test. Any exception thrown while starting is
			// caught and dropped, so setup never fails a test by itself.
			new UndoService().start();
		}
		catch (Exception e)
		{
			
		}
	}
	
	@After
	public void tearDown()
	{
		// Notifier is reached statically, so without this call the listeners registered during one
		// test would stay registered for the next test.
		Notifier.removeAllListeners();
	}
	
	@Test
	public void testCreateType()
	{
		// create environment
		Environment env = EnvHelper.prepareTestEnvironment();
		// The manager is looked up by its component name. Its meta model is the one the modifier
		// changes, so later asserts read the same object.
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		// check meta model is empty
		assertEquals(0, mm.getUserTypes().length);
		// create controller and typeFacade
		MMEditorController controller = new MMEditorController(env);
		// createType yields a facade whose definition is only checked after the modifier has run.
		TypeFacade facade = controller.createType(new Point(150, 200));
		// create model modifier
		MetaModelModifier modifier = new MetaModelModifier(controller);
		// The modifier is built after all edits, from the controller that holds them. Calling
		// implementChanges with null both fills typeList and updates the meta model, as the two
		// groups of checks below show.
		modifier.implementChanges(null);
		// check maps
		Set<TypeFacade> typeSet = modifier.typeList.keySet();
		// typeList is read directly because the test shares the modifier's package. Only the
		// facade made by createType is expected to have events.
		assertEquals(1, typeSet.size());
		TypeFacade facade2 = typeSet.iterator().next();
		assertEquals(facade, facade2);
		ListSortedMap<TypeEventKey, TypeEvent> map = modifier.typeList.get(facade);
		// Creating a type at a point records two events for it: created and moved.
		assertEquals(2, map.size());
		List<TypeEventKey> keyList = map.keyList();
		// Sorting by TypeEventKey's natural order puts created before moved, and the next two
		// asserts depend on that order.
		Collections.sort(keyList);
		assertEquals(TypeEventKey.created, map.get(keyList.get(0)).key);
		assertEquals(facade, map.get(TypeEventKey.created).type);
		assertEquals(TypeEventKey.moved, map.get(keyList.get(1)).key);
		// check meta model
		assertEquals(1, mm.getUserTypes().length);
		TypeDefinition td = mm.getUserTypes()[0];
		assertEquals(facade.td, td);
		// The point given to createType, 150 and 200, ends up as the definition's x and y.
		assertEquals(150, td.x);
		assertEquals(200, td.y);
	}
	
	@Test
	public void testDeleteType() throws Exception
	{
		// create environment
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager) env.getComponent("KernelManager");
		// Unlike the other delete test, this one adds an element editing manager and a model
		// history manager to the environment and initializes them before any types are defined.
		ElementEditingManager eMgr = new ElementEditingManager();
		env.addComponent(eMgr);
		eMgr.initialize(env);
		ModelHistoryManager hMgr = new ModelHistoryManager();
		env.addComponent(hMgr);
		hMgr.initialize(env);
		// create meta types and elements
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		// The definitions get explicit ids 20 and 22. The element ids loaded below are chosen
		// separately and do not refer to these.
		td1.id = 20;
		td2.setName("Type2");
		td2.id = 22;
		mm.addType(td1);
		mm.addType(td2);
		// create property with reverse
		PropertyDefinition hrel = new PropertyDefinition(td1, "hrel", td2);
		PropertyDefinition rrel = new PropertyDefinition(td2, "rrel", td1);
		hrel.reverse = rrel;
		rrel.reverse = hrel;
		hrel.setToMany(true);
		rrel.setToMany(true);
		// create elements and managers
		TypeManager tm1 = kmgr.getTypeManager(td1);
		// One element of Type1 (id 0) and two of Type2 (ids 20 and 21) are loaded through their
		// type managers.
		TypedElement te1 = tm1.loadElement(0);
		TypeManager tm2 = kmgr.getTypeManager(td2);
		TypedElement te20 = tm2.loadElement(20);
		TypedElement te21 = tm2.loadElement(21);
		// create relation
		PropertyHandler.relate(te1, hrel, te20, null, true);
		PropertyHandler.relate(te1, hrel, te21, null, true);
		// create controller and types facades
		MMEditorController controller = new MMEditorController(env);
		// refresh runs after both types are in the meta model, and the facades are taken only
		// after it. Two facades are expected, one per definition.
		controller.refresh();
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		// delete type
		TypeFacade facade = types.get(0);
		assertEquals(td1, facade.td);
		// The deletion is recorded on the facade. Its effect on the meta model is checked only
		// after implementChanges.
		facade.delete();
		// create model modifier
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		// check maps
		Set<TypeFacade> typeSet = modifier.typeList.keySet();
		assertEquals(1, typeSet.size());
		TypeFacade facade2 = typeSet.iterator().next();
		assertEquals(facade, facade2);
		Map<TypeEventKey, TypeEvent> map = modifier.typeList.get(facade);
		// A delete is recorded as a single deleted event whose type is the deleted facade.
		assertEquals(1, map.size());
		assertEquals(TypeEventKey.deleted, map.keySet().iterator().next());
		assertEquals(facade, map.get(TypeEventKey.deleted).type);
		// check type item
		assertEquals(1, mm.getUserTypes().length);
		assertTrue(kmgr.getTypeManager(td1).toBeDeleted);
		// check element
		assertEquals(0, tm1.getElements().length);
		assertEquals(2, tm2.getElements().length);
		assertEquals(te20, tm2.getElement(20));
		// check relation
		assertNull(te20.getValueIfExist(rrel));
		assertNull(te21.getValueIfExist(rrel));
		// a type removed from the meta model (e.g. by a revision change) leaves the editor on refresh
		mm.removeUserType(td2);
		controller.refresh();
		assertEquals(0, controller.getVisibleTypes().size());
	}
	
	@Test
	public void testDeleteTypeWithRelation() throws InvalidArgumentException, EvaluationException
	{
		// create environment
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager) env.getComponent("KernelManager");
		// create meta types and elements
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		TypeDefinition td3 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
		td3.setName("Type3");
		mm.addType(td1);
		mm.addType(td2);
		mm.addType(td3);
		// create property with reverse
		PropertyDefinition pd12 = new PropertyDefinition(td1, "type2", td2);
		PropertyDefinition pd21 = new PropertyDefinition(td2, "type1", td1);
		pd12.reverse = pd21;
		pd21.reverse = pd12;
		// create second property with reverse
		PropertyDefinition pd13 = new PropertyDefinition(td1, "pd13", td3);
		PropertyDefinition pd31 = new PropertyDefinition(td3, "pd31", td1);
		pd13.reverse = pd31;
		pd31.reverse = pd13;
		pd31.setToMany(true);
		// create elements and managers
		TypeManager tm1 = kmgr.getTypeManager(td1);
		TypedElement te11 = tm1.loadElement(0);
		TypedElement te12 = tm1.loadElement(1);
		TypeManager tm2 = kmgr.getTypeManager(td2);
		TypedElement te2 = tm2.loadElement(0);
		TypeManager tm3 = kmgr.getTypeManager(td3);
		TypedElement te3 = tm3.loadElement(0);
		// set properties
		PropertyHandler.setFieldEntry(te11, pd12, te2);
		PropertyHandler.setFieldEntry(te11, pd13, te3);
		PropertyHandler.setFieldEntry(te12, pd13, te3);
		assertEquals(te11, te2.getProperty(pd21));
		List<TypedElement> list = PropertyHandler.getRelatedAsList(te3, pd31);
		assertEquals(2, list.size());
		assertEquals(te11, list.get(0));
		assertEquals(te12, list.get(1));
		// create controller and types facades
		kmgr.hookListeners();
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(3, types.size());
		// delete type
		TypeFacade facade = types.iterator().next();
		assertEquals(td1, facade.td);
		facade.delete();
		// create model modifier
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		// check maps
		Set<TypeFacade> typeSet = modifier.typeList.keySet();
		assertEquals(1, typeSet.size());
		TypeFacade facade2 = typeSet.iterator().next();
		assertEquals(facade, facade2);
		// As in the plain delete test, a type with relations still produces exactly one deleted
		// event.
		Map<TypeEventKey, TypeEvent> map = modifier.typeList.get(facade);
		assertEquals(1, map.size());
		assertEquals(TypeEventKey.deleted, map.keySet().iterator().next());
		assertEquals(facade, map.get(TypeEventKey.deleted).type);
		// check type item
		assertEquals(td2, mm.getUserTypes()[0]);
		assertTrue(tm1.toBeDeleted);
		// Both types that held a reverse property pointing at Type1 get dirty managers. Those
		// reverse properties are removed from their definitions, which leaves td2 and td3 with
		// none.
		assertTrue(tm2.isDirty());
		assertTrue(tm3.isDirty());
		assertEquals(0, td2.getPropDefs().length);
		assertEquals(0, td3.getPropDefs().length);
		// check relation
		assertNull(te2.getValueIfExist(pd21));
		assertNull(te3.getValueIfExist(pd31));
	}
	
	@Test
	public void testDeleteTypeWithDependent()
	{
	}

	@Test
	public void testTypeMoved() throws Exception
	{
		// create environment
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		// create meta types and elements
		TypeDefinition td1 = new TypeDefinition();
		// The definition starts at 150, 200 before any facade exists.
		td1.x = 150;
		td1.y = 200;
		mm.addType(td1);
		// create controller and types facades
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		// Moves accumulate: x becomes 150 + 20 + 10 = 180 and y becomes 200 + 20 + 20 = 240.
		facade.moveType(new Dimension(20, 20));
		facade.moveType(new Dimension(10, 20));
		// create model modifier
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		// check meta model
		assertEquals(180, td1.x);
		assertEquals(240, td1.y);
	}

	@Test
	public void testTypeResized() throws Exception
	{
		// create environment
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		// create meta types and elements
		TypeDefinition td1 = new TypeDefinition();
		td1.x = 150;
		td1.y = 200;
		mm.addType(td1);
		// create controller and types facades
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		// The rectangle's first two numbers are expected to shift the position (150 + 10 = 160,
		// 200 + 20 = 220). The last two are expected to become addWidth 30 and addHeight 40.
		facade.resizeType(new Rectangle(10, 20, 30, 40));
		// create model modifier
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		// check maps
		Set<TypeFacade> typeSet = modifier.typeList.keySet();
		assertEquals(1, typeSet.size());
		TypeFacade facade2 = typeSet.iterator().next();
		assertEquals(facade, facade2);
		Map<TypeEventKey, TypeEvent> map = modifier.typeList.get(facade);
		assertEquals(1, map.size());
		// A resize is recorded as one resized event, with no separate moved event, even though x
		// and y change.
		assertEquals(TypeEventKey.resized, map.keySet().iterator().next());
		// check meta types
		assertEquals(160, td1.x);
		assertEquals(220, td1.y);
		assertEquals(30, td1.addWidth);
		assertEquals(40, td1.addHeight);
	}
	
	@Test
	public void testRenameType() throws Exception
	{
		// create environment
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		// create meta types and elements
		TypeDefinition td1 = new TypeDefinition();
		td1.setName("Type1");
		mm.addType(td1);
		// create controller and types facades
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		// Renaming to a name no other type uses is stored unchanged and gives one nameChanged
		// event.
		facade.setTypeName("Type2");
		// create model modifier
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		// check maps
		Set<TypeFacade> typeSet = modifier.typeList.keySet();
		assertEquals(1, typeSet.size());
		TypeFacade facade2 = typeSet.iterator().next();
		assertEquals(facade, facade2);
		Map<TypeEventKey, TypeEvent> map = modifier.typeList.get(facade);
		assertEquals(1, map.size());
		assertEquals(TypeEventKey.nameChanged, map.keySet().iterator().next());
		// check meta types
		assertEquals("Type2", td1.getName());
	}
	
	@Test
	public void testRenameType2() throws Exception
	{
		// create environment
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		// create meta types and elements
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		TypeDefinition td3 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
		// Both Type2 and Type2_#2 are taken before Type1 is renamed.
		td3.setName("Type2_#2");
		mm.addType(td1);
		mm.addType(td2);
		mm.addType(td3);
		// create controller and types facades
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		assertEquals("Type1", facade.name);
		facade.setTypeName("Type2");
		// Asking for Type2 twice still gives a single nameChanged event. The expected final name
		// Type2_#3 skips both taken names.
		facade.setTypeName("Type2");
		// create model modifier
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		// check maps
		Set<TypeFacade> typeSet = modifier.typeList.keySet();
		assertEquals(1, typeSet.size());
		TypeFacade facade2 = typeSet.iterator().next();
		assertEquals(facade, facade2);
		Map<TypeEventKey, TypeEvent> map = modifier.typeList.get(facade);
		assertEquals(1, map.size());
		assertEquals(TypeEventKey.nameChanged, map.keySet().iterator().next());
		// check meta types
		assertEquals("Type2_#3", td1.getName());
	}

	@Test
	public void testRenameType3() throws Exception
	{
		// create environment
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		// create meta types and elements
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		TypeDefinition td3 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Ty_pe2");
		// The base name itself contains an underscore. The expected Ty_pe2_#3 shows the suffix is
		// appended to the whole base name, skipping Ty_pe2 and Ty_pe2_#2.
		td3.setName("Ty_pe2_#2");
		mm.addType(td1);
		mm.addType(td2);
		mm.addType(td3);
		// create controller and types facades
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		assertEquals("Type1", facade.name);
		facade.setTypeName("Ty_pe2");
		facade.setTypeName("Ty_pe2");
		// create model modifier
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		// check maps
		Set<TypeFacade> typeSet = modifier.typeList.keySet();
		assertEquals(1, typeSet.size());
		TypeFacade facade2 = typeSet.iterator().next();
		assertEquals(facade, facade2);
		Map<TypeEventKey, TypeEvent> map = modifier.typeList.get(facade);
		assertEquals(1, map.size());
		assertEquals(TypeEventKey.nameChanged, map.keySet().iterator().next());
		// check meta types
		assertEquals("Ty_pe2_#3", td1.getName());
	}
	
	@Test
	public void testRenameTypeWithRelations() throws Exception
	{
		// create environment
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		// create meta types and elements
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		TypeDefinition td3 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
		td3.setName("Type3");
		mm.addType(td1);
		mm.addType(td2);
		mm.addType(td3);
		// create properties
		PropertyDefinition pd12 = new PropertyDefinition(td1, "type2", td2); 
		PropertyDefinition pd21 = new PropertyDefinition(td2, "type1", td1);
		pd12.reverse = pd21;
		pd21.reverse = pd12;
		PropertyDefinition pd13 = new PropertyDefinition(td1, "pd13", td2);
		PropertyDefinition pd31 = new PropertyDefinition(td2, "pd31", td1);
		pd13.reverse = pd31;
		pd31.reverse = pd13;
		// create controller and types facades
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		assertEquals("Type1", facade.name);
		facade.setTypeName("Renamed");
		// create model modifier
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		// check maps
		Set<TypeFacade> typeSet = modifier.typeList.keySet();
		assertEquals(1, typeSet.size());
		TypeFacade facade2 = typeSet.iterator().next();
		assertEquals(facade, facade2);
		Map<TypeEventKey, TypeEvent> map = modifier.typeList.get(facade);
		assertEquals(1, map.size());
		assertEquals(TypeEventKey.nameChanged, map.keySet().iterator().next());
		// check meta types
		assertEquals("Renamed", td1.getName());
		assertEquals("type2", pd12.getName());
		// Only pd21, whose name type1 matched the old type name in lower case, follows the rename
		// to the lower-case new name. pd12, pd13 and pd31 keep their names.
		assertEquals("renamed", pd21.getName());
		assertEquals("pd13", pd13.getName());
		assertEquals("pd31", pd31.getName());
	}
	
	@Test
	public void testSetDisplayPath() throws Exception
	{
		// create environment
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		// create meta types and elements
		TypeDefinition td1 = new TypeDefinition();
		mm.addType(td1);
		// create controller and types facades
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		// A display path change is recorded as displayChanged, and the definition's string
		// representation reads the new path.
		facade.setDisplayPath("abcde");
		// create model modifier
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		// check maps
		Set<TypeFacade> typeSet = modifier.typeList.keySet();
		assertEquals(1, typeSet.size());
		TypeFacade facade2 = typeSet.iterator().next();
		assertEquals(facade, facade2);
		Map<TypeEventKey, TypeEvent> map = modifier.typeList.get(facade);
		assertEquals(1, map.size());
		assertEquals(TypeEventKey.displayChanged, map.keySet().iterator().next());
		// check meta types
		assertEquals("abcde", td1.getStringRep());
	}
	
	@Test
	public void testSetDescription() throws Exception
	{
		// create environment
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		// create meta types and elements
		TypeDefinition td1 = new TypeDefinition();
		mm.addType(td1);
		// create controller and types facades
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		// A description change is recorded as descriptionChanged and lands in the definition's
		// description field.
		facade.setDescription("abcde");
		// create model modifier
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		// check maps
		Set<TypeFacade> typeSet = modifier.typeList.keySet();
		assertEquals(1, typeSet.size());
		TypeFacade facade2 = typeSet.iterator().next();
		assertEquals(facade, facade2);
		Map<TypeEventKey, TypeEvent> map = modifier.typeList.get(facade);
		assertEquals(1, map.size());
		assertEquals(TypeEventKey.descriptionChanged, map.keySet().iterator().next());
		// check meta types
		assertEquals("abcde", td1.description);
	}

	@Test
	public void testSetResponsible() throws Exception
	{
		// create environment
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		// create meta types and elements
		TypeDefinition td1 = new TypeDefinition();
		mm.addType(td1);
		// create controller and types facades
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		// A responsible change is recorded as responsibleChanged and lands in the definition's
		// responsible field.
		facade.setResponsible("abcde");
		// create model modifier
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		// check maps
		Set<TypeFacade> typeSet = modifier.typeList.keySet();
		assertEquals(1, typeSet.size());
		TypeFacade facade2 = typeSet.iterator().next();
		assertEquals(facade, facade2);
		Map<TypeEventKey, TypeEvent> map = modifier.typeList.get(facade);
		assertEquals(1, map.size());
		assertEquals(TypeEventKey.responsibleChanged, map.keySet().iterator().next());
		// check meta types
		assertEquals("abcde", td1.responsible);
	}
	
	@Test
	public void testSetColor() throws Exception
	{
		// create environment
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		// create meta types and elements
		TypeDefinition td1 = new TypeDefinition();
		mm.addType(td1);
		// create controller and types facades
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		RGB color = new RGB(250, 100, 50);
		// Two colors are set, but only one colorChanged event is recorded. The definition keeps
		// the last color, stored as the text 50,100,150.
		facade.setColor(color);
		color = new RGB(50, 100, 150);
		facade.setColor(color);
		// create model modifier
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		// check maps
		Set<TypeFacade> typeSet = modifier.typeList.keySet();
		assertEquals(1, typeSet.size());
		TypeFacade facade2 = typeSet.iterator().next();
		assertEquals(facade, facade2);
		Map<TypeEventKey, TypeEvent> map = modifier.typeList.get(facade);
		assertEquals(1, map.size());
		assertEquals(TypeEventKey.colorChanged, map.keySet().iterator().next());
		// check meta types
		assertEquals("50,100,150", td1.color);
	}
	
	@Test
	public void testSetHostType() throws Exception
	{
		// create environment
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		// create meta types and elements
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
		mm.addType(td1);
		mm.addType(td2);
		// create controller and types facades
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		// The host type is given by name and resolved to the definition carrying that name, td2.
		facade.setHostType("Type2");
		// create model modifier
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		// check maps
		Set<TypeFacade> typeSet = modifier.typeList.keySet();
		assertEquals(1, typeSet.size());
		TypeFacade facade2 = typeSet.iterator().next();
		assertEquals(facade, facade2);
		Map<TypeEventKey, TypeEvent> map = modifier.typeList.get(facade);
		assertEquals(1, map.size());
		assertEquals(TypeEventKey.hostTypeChanged, map.keySet().iterator().next());
		// check meta types
		assertEquals(td2, td1.hostType);
	}

	@Test
	public void testSetHostType2() throws Exception
	{
		// create environment
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		// create meta types and elements
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		TypeDefinition td3 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
		td3.setName("Type3");
		// td1 already has td2 as its host. Changing it to Type3 replaces the host and is still one
		// event.
		td1.hostType = td2;
		mm.addType(td1);
		mm.addType(td2);
		mm.addType(td3);
		// create controller and types facades
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		facade.setHostType("Type3");
		// create model modifier
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		// check maps
		Set<TypeFacade> typeSet = modifier.typeList.keySet();
		assertEquals(1, typeSet.size());
		TypeFacade facade2 = typeSet.iterator().next();
		assertEquals(facade, facade2);
		Map<TypeEventKey, TypeEvent> map = modifier.typeList.get(facade);
		assertEquals(1, map.size());
		assertEquals(TypeEventKey.hostTypeChanged, map.keySet().iterator().next());
		// check meta types
		assertEquals(td3, td1.hostType);
	}

	@Test
	public void testSetHostType3() throws Exception
	{
		// create environment
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		// create meta types and elements
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		TypeDefinition td3 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
		// td3 gets no name here. It is only added to the meta model.
		td1.hostType = td2;
		mm.addType(td1);
		mm.addType(td2);
		mm.addType(td3);
		// create controller and types facades
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		TypeFacade facade = controller.getVisibleTypes().iterator().next();
		// An empty name clears the host type to null and is still recorded as hostTypeChanged.
		facade.setHostType("");
		// create model modifier
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		// check maps
		Set<TypeFacade> typeSet = modifier.typeList.keySet();
		assertEquals(1, typeSet.size());
		TypeFacade facade2 = typeSet.iterator().next();
		assertEquals(facade, facade2);
		Map<TypeEventKey, TypeEvent> map = modifier.typeList.get(facade);
		assertEquals(1, map.size());
		assertEquals(TypeEventKey.hostTypeChanged, map.keySet().iterator().next());
		// check meta types
		assertEquals(null, td1.hostType);
	}
	
	@Test
	public void testNoChange() throws Exception
	{
		// create environment
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		// create meta types and elements
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
		td1.hostType = td2;
		mm.addType(td1);
		mm.addType(td2);
		// create controller and types facades
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		// get(0) and get(1) are used as the facades of Type1 and Type2, in the order the
		// definitions were added.
		TypeFacade facade = controller.getVisibleTypes().get(0);
		TypeFacade facade2 = controller.getVisibleTypes().get(1);
		// Each run of edits ends at its starting value. The host returns to Type2, the moves of
		// +10 and -10 cancel, and the name returns to Type1.
		facade.setHostType("");
		facade.setHostType("Type1");
		facade.setHostType("Type2");
		facade.moveType(new Dimension(10, 10));
		facade.moveType(new Dimension(-10, -10));
		facade.setTypeName("Test");
		facade.setTypeName("Test2");
		facade.setTypeName("Test3");
		facade.setTypeName("Type1");
		facade.setDisplayPath("");
		// Description and responsible are each set to xxx and then cleared again.
		facade.setDescription("xxx");
		facade.setResponsible("xxx");
		facade.setDescription("");
		facade.setResponsible("");
		// Type2 had no host. It is given Type1 and then cleared again.
		facade2.setHostType("Type1");
		facade2.setHostType("");
		// check type without changes
		TypeFacade facade3 = controller.createType(new Point(150, 200));
		facade3.setResponsible("responsible");
		facade3.delete();
		// create model modifier
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		// check maps
		Set<TypeFacade> typeSet = modifier.typeList.keySet();
		// Edits that cancel out produce no entries at all: no type events, and the property and
		// relation lists stay empty too.
		assertEquals(0, typeSet.size());
		Set<PropertyFacade> propSet = modifier.propertyList.keySet();
		assertEquals(0, propSet.size());
		Set<RelationFacade> relSet = modifier.relationList.keySet();
		assertEquals(0, relSet.size());
	}
}
