package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.treetable.control.FlatDataConnector;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.undo.UndoService;
import de.evbenia.environment.Environment;
import de.evbenia.model.elements.entities.IListEntry;
import de.evbenia.model.elements.entities.PropertyList;
import de.evbenia.model.elements.entities.TypedElement;
import de.evbenia.model.elements.process.ModelKernelManager;
import de.evbenia.model.elements.process.PropertyHandler;
import de.evbenia.model.elements.process.TypeManager;
import de.evbenia.model.evaluation.process.EnvHelper;
import de.evbenia.model.history.entities.HistoryEntry;
import de.evbenia.model.history.process.ModelHistoryManager;
import de.evbenia.model.metamodel.entities.MetaModel;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.history.MMHistoryDataRecord;
import de.evbenia.model.metamodel.process.BaseTypeFactory;
import de.evbenia.model.metamodel.process.MetaModelManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Exercises MetaModelModifier on relations and on the parent/child setting. Each test builds types
 * and property definitions directly and edits them through the editor facades. It then calls
 * implementChanges and checks the recorded events, the rewritten definitions, element values,
 * dirty flags and history records. Cardinality values are 0 for no property at that end, 1 for
 * to-one and 2 for to-many. cardinality[1] describes pd1, the property owned by end1, and
 * cardinality[0] describes pd2.
 */
public class TestMetaModelModifierForRelations {

	/**
	 * Any exception from starting the undo service is swallowed, so this step never fails setup.
	 */
	@Before
	public void startUp() {
		try { new UndoService().start(); } catch (Exception e) {}
	}
	
	/**
	 * removeAllListeners is a static call, so listeners registered in one test would otherwise
	 * still react to changes made in the next test.
	 */
	@After
	public void tearDown() {
		Notifier.removeAllListeners();
	}

	/**
	 * A relation created between two fresh types defaults to 1,2. end1's property is to-many,
	 * end2's is to-one, and neither end is primary.
	 */
	@Test
	public void testCreateRelation() {
		//prepare environment (two types Type1 and TYPE2)
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("TYPE2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		
		//(important!) hook listeners for the parent/child functionality
		kmgr.hookListeners();
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		// The asserted order Type1, TYPE2 rules out a case-sensitive sort of the visible types.
		// Such a sort would put "TYPE2" first, because upper-case 'Y' sorts before lower-case 'y'.
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		assertEquals(td1,  type1.td);
		TypeFacade type2 = types.get(1);
		assertEquals(td2, type2.td);
		
		//create new relation between type1 and type2
		type1.createNewRelation(type2);
		
		//get relation facade for the new relation
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(1, rels.size());
		RelationFacade facade = rels.iterator().next();
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		//check name of ends of facade
		//names are lower case and derived from the type names
		assertEquals("type2", facade.name1);
		assertEquals("type1", facade.name2);
		// The default cardinality 1,2 means pd2 is to-one and pd1 is to-many, as the isToMany
		// checks further down confirm.
		assertEquals(RelationFacade.TO_ONE, facade.cardinality[0]);
		assertEquals(RelationFacade.TO_MANY, facade.cardinality[1]);
		
		//get modifier to implement changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		//only the RelationEvent for the created relation should exist
		assertEquals(1, modifier.relationList.keySet().size());
		assertEquals(facade, modifier.relationList.keySet().iterator().next());
		Map<RelationEventKey,RelationEvent> map = modifier.relationList.get(facade);
		assertEquals(1,map.size());
		assertEquals(RelationEventKey.created, map.keySet().iterator().next());
		assertEquals(facade, map.get(RelationEventKey.created).rel);
		
		//check typedefinitions
		assertEquals(1, td1.getPropDefs().length);
		PropertyDefinition pd1 = td1.getPropDefs()[0];
		assertEquals(td2, pd1.getType());
		assertEquals("type2", pd1.getName());
		
		assertEquals(1, td2.getPropDefs().length);
		PropertyDefinition pd2 = td2.getPropDefs()[0];
		assertEquals(td1, pd2.getType());
		assertEquals("type1", pd2.getName());
		
		//check facade
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		assertEquals(pd1, facade.pd1);
		assertEquals(pd2, facade.pd2);
		assertEquals(pd1.getName(), facade.name1);
		assertEquals(pd2.getName(), facade.name2);

		// One relation is stored as two property definitions that point at each other through
		// reverse.
		assertEquals(pd1, pd2.reverse);
		assertEquals(pd2, pd1.reverse);
		//content of property definitions
		assertEquals(true, pd1.isToMany()); 
		assertEquals(false, pd2.isToMany());
		//no primary ends
		assertEquals(false, pd1.primary);
		assertEquals(false, pd2.primary);
	}

	/**
	 * Same as testCreateRelation, but switched to 1:1 before implementation. For a 1:1 relation
	 * the modifier marks end1's property as primary.
	 */
	@Test
	public void testCreateRelationWithToOneCardinality() {
		//prepare environment (two types Type1 and TYPE2)
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("TYPE2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		
		//(important!) hook listeners for the parent/child functionality
		kmgr.hookListeners();
	
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		assertEquals(td1,  type1.td);
		TypeFacade type2 = types.get(1);
		assertEquals(td2, type2.td);
		
		//create new relation between type1 and type2
		RelationFacade facade = type1.createNewRelation(type2);
		//set cardinality to 1, so a 1:1-relation is created
		facade.setCardinality(1, RelationFacade.TO_ONE);
		
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(1, rels.size());
		assertEquals(facade, rels.iterator().next());
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		//check name of ends of facade
		//names are lower case and derived from the type names
		assertEquals("type2", facade.name1);
		assertEquals("type1", facade.name2);
		assertEquals(RelationFacade.TO_ONE, facade.cardinality[0]);
		assertEquals(RelationFacade.TO_ONE, facade.cardinality[1]);
		
		//get modifier to implement changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		modifier.implementChanges(null);
		
		//only the RelationEvent for the created relation should exist
		assertEquals(1, modifier.relationList.keySet().size());
		assertEquals(facade, modifier.relationList.keySet().iterator().next());
		Map<RelationEventKey,RelationEvent> map = modifier.relationList.get(facade);
		assertEquals(1,map.size());
		assertEquals(RelationEventKey.created, map.keySet().iterator().next());
		assertEquals(facade, map.get(RelationEventKey.created).rel);
		
		//check typedefinitions
		assertEquals(1, td1.getPropDefs().length);
		PropertyDefinition pd1 = td1.getPropDefs()[0];
		assertEquals(td2, pd1.getType());
		assertEquals("type2", pd1.getName());
		
		assertEquals(1, td2.getPropDefs().length);
		PropertyDefinition pd2 = td2.getPropDefs()[0];
		assertEquals(td1, pd2.getType());
		assertEquals("type1", pd2.getName());
		
		//check facade
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		assertEquals(pd1, facade.pd1);
		assertEquals(pd2, facade.pd2);
		assertEquals(pd1.getName(), facade.name1);
		assertEquals(pd2.getName(), facade.name2);

		assertEquals(pd1, pd2.reverse);
		assertEquals(pd2, pd1.reverse);
		//content of property definitions
		assertEquals(false, pd1.isToMany()); 
		assertEquals(false, pd2.isToMany());
		//one end is explicitly the primary one
		assertEquals(true, pd1.primary);
		assertEquals(false, pd2.primary);
	}
	
	/**
	 * Checks where a new relation property lands in property arrays that already hold a relation
	 * and a base-typed property. It also checks that the history record survives a marshal/load
	 * round trip.
	 */
	@Test
	public void testCreateRelationBeforeBaseProps() throws Exception {
		//prepare environment (three types Type1, TYPE2 and Type3)
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		TypeDefinition td3 = new TypeDefinition();
		//naming is important: properties are kept sorted by name in the type property arrays,
		//so the new property of Type1 is not added at the end but in the middle of the array
		td1.setName("Type1");
		td2.setName("TYPE2");
		td3.setName("Type3");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		mm.addType(td3);
		//create properties, too
		//inserted in alphabetical order!
		PropertyDefinition pdh = new PropertyDefinition(td1, "pdh", td3);
		new PropertyDefinition(td1, "pdi1", BaseTypeFactory.getIntegerType());
		PropertyDefinition pdr = new PropertyDefinition(td3, "pdr", td1);
		new PropertyDefinition(td3, "pdi3", BaseTypeFactory.getIntegerType());
		// With both reverse fields set, the pair shows up as the single relation asserted below.
		pdh.reverse = pdr;
		pdr.reverse = pdh;
		
		//(important!) hook listeners for the parent/child functionality
		kmgr.hookListeners();
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(3, types.size());
		TypeFacade type1 = types.get(0);
		assertEquals(td1,  type1.td);
		TypeFacade type2 = types.get(1);
		assertEquals(td2, type2.td);
		TypeFacade type3 = types.get(2);
		assertEquals(td3, type3.td);
		//get facades for reverse relation and remember it
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(1, rels.size());
		Iterator<RelationFacade> it = rels.iterator();
		RelationFacade existingRel = it.next();
		
		//create new relation between type1 and type2
		type1.createNewRelation(type2);
		
		//get new relation facades
		rels = controller.getVisibleRelations();
		assertEquals(2, rels.size());
		it = rels.iterator();
		RelationFacade firstRel = it.next();
		// getVisibleRelations returns a Set with no fixed iteration order. The new facade is
		// therefore picked as whichever element is not existingRel.
		RelationFacade rfacade = firstRel==existingRel?it.next():firstRel;
		
		//get modifier to implement changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);
		
		controller.refresh();
		//only the RelationEvent for the created relation should exist
		assertEquals(1, modifier.relationList.keySet().size());
		// Only the new relation is keyed here. The untouched Type1<->Type3 relation produces no
		// event.
		assertEquals(rfacade, modifier.relationList.keySet().iterator().next());
		Map<RelationEventKey,RelationEvent> map = modifier.relationList.get(rfacade);
		assertEquals(1,map.size());
		assertEquals(RelationEventKey.created, map.keySet().iterator().next());
		assertEquals(rfacade, map.get(RelationEventKey.created).rel);
		
		//check typedefinitions
		assertEquals(3, td1.getPropDefs().length);
		// The expected td1 order is pdh (relation to Type3), then the new relation type2, then the
		// integer pdi1. Sorting the names alone would give pdh, pdi1, type2. So the new relation
		// property is placed ahead of the base-typed property, not at the end of the array.
		PropertyDefinition pd11 = td1.getPropDefs()[0];
		assertEquals(td3, pd11.getType());
		assertEquals("pdh", pd11.getName());
		PropertyDefinition pd12 = td1.getPropDefs()[1];
		assertEquals(td2, pd12.getType());
		assertEquals("type2", pd12.getName());
		PropertyDefinition pd13 = td1.getPropDefs()[2];
		assertEquals(BaseTypeFactory.getIntegerType(), pd13.getType());
		assertEquals("pdi1", pd13.getName());
		
		assertEquals(1, td2.getPropDefs().length);
		PropertyDefinition pd21 = td2.getPropDefs()[0];
		assertEquals(td1, pd21.getType());
		assertEquals("type1", pd21.getName());
		
		assertEquals(2, td3.getPropDefs().length);
		// td3 likewise lists its relation property pdr before its integer property pdi3.
		PropertyDefinition pd31 = td3.getPropDefs()[0];
		assertEquals(td1, pd31.getType());
		assertEquals("pdr", pd31.getName());
		PropertyDefinition pd32 = td3.getPropDefs()[1];
		assertEquals(BaseTypeFactory.getIntegerType(), pd32.getType());
		assertEquals("pdi3", pd32.getName());
		
		//content of property definitions
		assertEquals(pd12, pd21.reverse);
		assertEquals(pd21, pd12.reverse);
		assertEquals(true, pd12.isToMany()); 
		assertEquals(false, pd21.isToMany());
		//no primary ends
		assertEquals(false, pd12.primary);
		assertEquals(false, pd21.primary);
		
		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		// The text is the message key with its arguments. Each end is given as Type.property, with
		// end1 first.
		String text = "MMAdminHistory.relCreated.Text(Type1.type2, TYPE2.type1)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		// Marshalling to a byte buffer and loading back must give the same text, so the record's
		// content survives the DataOutputStream/DataInputStream round trip.
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}
	
	/**
	 * Deleting a relation removes both definitions and clears the linked values on existing
	 * elements, so both type managers become dirty.
	 */
	@Test
	public void testDeleteRelation() throws Exception {
		//create two types with a relation and create some elements, too
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		//create properties, too
		//inserted in alphabetical order!
		PropertyDefinition pd12 = new PropertyDefinition(td1, "type2", td2);
		PropertyDefinition pd21 = new PropertyDefinition(td2, "type1", td1);
		pd12.reverse = pd21;
		pd21.reverse = pd12;
		
		//get type managers and load some elements
		TypeManager tm1 = kmgr.getTypeManager(td1);
		TypedElement te1 = tm1.loadElement(0);
		TypeManager tm2 = kmgr.getTypeManager(td2);
		TypedElement te2 = tm2.loadElement(0);
		//set property, too
		PropertyHandler.setFieldEntry(te1, pd12, te2);
		assertEquals(te1, te2.getProperty(pd21));
		
		//(important!) hook listeners for the parent/child functionality
		kmgr.hookListeners();
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade facade = types.get(0);
		assertEquals(td1,  facade.td);
		TypeFacade facade2 = types.get(1);
		assertEquals(td2, facade2.td);
		
		//get relation facade, set some cardinalities and delete relation
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(1, rels.size());
		Iterator<RelationFacade> it = rels.iterator();
		RelationFacade rfacade = it.next();
		// This cardinality edit is superseded by the delete that follows. Only the deleted event
		// remains afterwards.
		rfacade.setCardinality(1, RelationFacade.TO_MANY);
		
		//activate delete process
		rfacade.delete();
		
		//get modifier to implement changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);
		
		controller.refresh();
		//controller should have only one RelationEvent(!)
		assertEquals(1, modifier.relationList.keySet().size());
		assertEquals(rfacade, modifier.relationList.keySet().iterator().next());

		Map<RelationEventKey,RelationEvent> map = modifier.relationList.get(rfacade);
		assertEquals(1,map.size());
		assertEquals(RelationEventKey.deleted, map.keySet().iterator().next());
		assertEquals(rfacade, map.get(RelationEventKey.deleted).rel);
		
		//type managers should be dirty now
		assertEquals(true, kmgr.getTypeManager(td1).isDirty());
		assertEquals(true, kmgr.getTypeManager(td2).isDirty());

		//definitions and elements
		assertEquals(0, td1.getPropDefs().length);
		assertEquals(0, td2.getPropDefs().length);
		// Values are read through the removed definitions. null shows that the element data was
		// cleared, not just the definitions.
		assertEquals(null, te1.getProperty(pd12));
		assertEquals(null, te2.getProperty(pd21));
		
		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		String text = "MMAdminHistory.relDeleted.Text(Type1.type2, Type2.type1)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}
	
	/**
	 * Refresh only: no listeners are hooked and nothing is implemented. The facade must mirror the
	 * definitions as they stand.
	 */
	@Test
	public void testRefreshRelationFacadeOneToOne() {
		//create a 1:1-relation with properties on both sides
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		//create properties, too
		PropertyDefinition pd12 = new PropertyDefinition(td1, "type2", td2);
		PropertyDefinition pd21 = new PropertyDefinition(td2, "type1", td1);
		pd12.reverse = pd21;
		pd12.primary = true;
		pd21.reverse = pd12;
		
		//also set further properties for the definitions
		pd12.description = "DESC";
		pd21.responsible = "RESP";
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		TypeFacade type2 = types.get(1);
		
		//get relation facade
		Set<RelationFacade> relations = controller.getVisibleRelations();
		assertEquals(1, relations.size());
		RelationFacade facade = relations.iterator().next();
		//test values
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		assertEquals(pd12, facade.pd1);
		assertEquals(pd21, facade.pd2);
		assertEquals(pd12.getName(), facade.name1);
		assertEquals(pd21.getName(), facade.name2);
		assertEquals(RelationFacade.TO_ONE, facade.cardinality[0]);
		assertEquals(RelationFacade.TO_ONE, facade.cardinality[1]);
		assertEquals(false, facade.copy[0]);
		assertEquals(false, facade.copy[1]);
		assertEquals("DESC", facade.desc);
		assertEquals("RESP", facade.resp);
	}

	/**
	 * pd12 is to-many and pd21 is to-one, which gives cardinality 1,2. cardinality[1] follows pd1
	 * and cardinality[0] follows pd2.
	 */
	@Test
	public void testRefreshRelationFacadeOneToMany() {
		//create a 1:n-relation with properties on both sides
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		//create properties, too
		PropertyDefinition pd12 = new PropertyDefinition(td1, "type2", td2);
		PropertyDefinition pd21 = new PropertyDefinition(td2, "type1", td1);
		pd12.setToMany(true); //1:n-relation
		pd12.reverse = pd21;
		pd21.reverse = pd12;
		
		//also set further properties for the definitions
		pd12.description = "DESC";
		pd21.responsible = "RESP";
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		TypeFacade type2 = types.get(1);
		
		//get relation facade
		Set<RelationFacade> relations = controller.getVisibleRelations();
		assertEquals(1, relations.size());
		RelationFacade facade = relations.iterator().next();
		//test values
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		assertEquals(pd12, facade.pd1);
		assertEquals(pd21, facade.pd2);
		assertEquals(pd12.getName(), facade.name1);
		assertEquals(pd21.getName(), facade.name2);
		assertEquals(RelationFacade.TO_ONE, facade.cardinality[0]);
		assertEquals(RelationFacade.TO_MANY, facade.cardinality[1]);
		assertEquals(false, facade.copy[0]);
		assertEquals(false, facade.copy[1]);
		assertEquals("DESC", facade.desc);
		assertEquals("RESP", facade.resp);
	}

	@Test
	public void testRefreshRelationFacadeManyToMany() {
		//create a m:n-relation with properties on both sides
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		//create properties, too
		PropertyDefinition pd12 = new PropertyDefinition(td1, "type2", td2);
		PropertyDefinition pd21 = new PropertyDefinition(td2, "type1", td1);
		pd12.setToMany(true); //m:n-relation
		pd12.reverse = pd21;
		pd21.setToMany(true); //m:n-relation
		pd21.reverse = pd12;
		
		//also set further properties for the definitions
		pd12.description = "DESC";
		pd21.responsible = "RESP";
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		TypeFacade type2 = types.get(1);
		
		//get relation facade
		Set<RelationFacade> relations = controller.getVisibleRelations();
		assertEquals(1, relations.size());
		RelationFacade facade = relations.iterator().next();
		//test values
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		assertEquals(pd12, facade.pd1);
		assertEquals(pd21, facade.pd2);
		assertEquals(pd12.getName(), facade.name1);
		assertEquals(pd21.getName(), facade.name2);
		assertEquals(RelationFacade.TO_MANY, facade.cardinality[0]);
		assertEquals(RelationFacade.TO_MANY, facade.cardinality[1]);
		assertEquals(false, facade.copy[0]);
		assertEquals(false, facade.copy[1]);
		assertEquals("DESC", facade.desc);
		assertEquals("RESP", facade.resp);
	}

	/**
	 * Only pd21 exists, so the facade is oriented from it: end1 is Type2, pd2 is null and
	 * cardinality[0] is 0.
	 */
	@Test
	public void testRefreshRelationFacadeNoneToMany() {
		//create a relation in one direction 
		//that has many
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		//create one sided property, no property on the reverse side
		PropertyDefinition pd21 = new PropertyDefinition(td2, "type1", td1);
		pd21.setToMany(true); //many side
		
		//also set further properties for the definitions
		pd21.description = "DESC";
		pd21.responsible = "RESP";
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		TypeFacade type2 = types.get(1);
		
		//get relation facade
		Set<RelationFacade> relations = controller.getVisibleRelations();
		assertEquals(1, relations.size());
		RelationFacade facade = relations.iterator().next();
		//test values
		assertEquals(type2, facade.end1);
		assertEquals(type1, facade.end2);
		assertEquals(pd21, facade.pd1);
		assertEquals(null, facade.pd2);
		assertEquals(pd21.getName(), facade.name1);
		// A missing end is shown with a name of three spaces, not null or an empty string.
		assertEquals("   ", facade.name2);
		assertEquals(RelationFacade.NONE, facade.cardinality[0]);
		assertEquals(RelationFacade.TO_MANY, facade.cardinality[1]);
		assertEquals(false, facade.copy[0]);
		assertEquals(false, facade.copy[1]);
		assertEquals("DESC", facade.desc);
		assertEquals("RESP", facade.resp);
	}

	/**
	 * end1 is Type1 here because Type1 owns the only property. The orientation follows the owning
	 * type, not the order of the types.
	 */
	@Test
	public void testRefreshRelationFacadeOneToNone() {
		//create a relation in one direction that has only one
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		//create one sided property
		PropertyDefinition pd12 = new PropertyDefinition(td1, "type2", td2);
		
		//also set further properties for the definitions
		pd12.description = "DESC";
		pd12.responsible = "RESP";
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		TypeFacade type2 = types.get(1);
		
		//get relation facade
		Set<RelationFacade> relations = controller.getVisibleRelations();
		assertEquals(1, relations.size());
		RelationFacade facade = relations.iterator().next();
		//test values
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		assertEquals(pd12, facade.pd1);
		assertEquals(null, facade.pd2);
		assertEquals(pd12.getName(), facade.name1);
		assertEquals("   ", facade.name2);
		assertEquals(RelationFacade.NONE, facade.cardinality[0]);
		assertEquals(RelationFacade.TO_ONE, facade.cardinality[1]);
		assertEquals(false, facade.copy[0]);
		assertEquals(false, facade.copy[1]);
		assertEquals("DESC", facade.desc);
		assertEquals("RESP", facade.resp);
	}

	/**
	 * Dropping end1's property of a 1:1 relation (1,1 -> 1,0) removes pd12. pd21 remains as a
	 * one-sided to-one property without a reverse and keeps its element values.
	 */
	@Test
	public void testChangeRelationStateOneToNone_ReverseIsToOne() throws Exception {
		//create a 1:1-relation
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		//create properties on both sides
		PropertyDefinition pd12 = new PropertyDefinition(td1, "type2", td2);
		PropertyDefinition pd21 = new PropertyDefinition(td2, "type1", td1);
		pd12.reverse = pd21;
		pd12.primary = true;
		pd21.reverse = pd12;
		
		//create elements and set property
		TypeManager tm1 = kmgr.getTypeManager(td1);
		// Ids are per type manager, so both types load a distinct element with id 0.
		TypedElement te1 = tm1.loadElement(0); //create element with id 0
		TypeManager tm2 = kmgr.getTypeManager(td2);
		TypedElement te2 = tm2.loadElement(0); //create element with id 0
		PropertyHandler.setFieldEntry(te1, pd12, te2);
		assertEquals(te1, te2.getProperty(pd21));
    
		//(important!) hook listeners for the parent/child functionality
		kmgr.hookListeners();
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		TypeFacade type1 = types.get(0);
		TypeFacade type2 = types.get(1);
		
		//get relation facade
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(1, rels.size());
		Iterator<RelationFacade> it = rels.iterator();
		RelationFacade facade = it.next();
		//test values
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		assertEquals(pd12, facade.pd1);
		assertEquals(pd21, facade.pd2);
		assertEquals(pd12.getName(), facade.name1);
		assertEquals(pd21.getName(), facade.name2);
		assertEquals(RelationFacade.TO_ONE, facade.cardinality[0]);
		assertEquals(RelationFacade.TO_ONE, facade.cardinality[1]);
		
		//set cardinality[1] to 0
		facade.setCardinality(1,RelationFacade.NONE); //should be called from property panel!
		
		//convert part edits into raw model changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);

		//now, refresh property facade by controller fine
		controller.refresh();
		//test rel facade again
		//test values
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		//controller should have only one RelationEvent(!)
		assertEquals(1, modifier.relationList.keySet().size());
		assertEquals(facade, modifier.relationList.keySet().iterator().next());
		// The same facade object is kept across refresh. pd1 is now null and name1 holds the
		// three-space placeholder, while end1 and end2 keep their orientation.
		assertEquals(null, facade.pd1);
		assertEquals(pd21, facade.pd2);
		assertEquals("   ", facade.name1);
		assertEquals(pd21.getName(), facade.name2);
		assertEquals(RelationFacade.TO_ONE,facade.cardinality[0]);
		assertEquals(RelationFacade.NONE,facade.cardinality[1]);
		Map<RelationEventKey,RelationEvent> map = modifier.relationList.get(facade);
		assertEquals(1,map.size());
		assertEquals(RelationEventKey.cardinalityChanged1, map.keySet().iterator().next());
		assertEquals(facade, map.get(RelationEventKey.cardinalityChanged1).rel);
		
		//check typedefinitions
		assertEquals(0, td1.getPropDefs().length);
		assertEquals(1, td2.getPropDefs().length);
		assertEquals(pd21, td2.getPropDefs()[0]); //intern: only entry of td2
		
		//test some property attributes
		assertEquals(false, pd21.isToMany());
		assertEquals(null, pd21.reverse);
		//type managers should be dirty now
		assertEquals(true, tm1.isDirty());
		assertEquals(true, tm2.isDirty());
		// pd12 was the primary end, and the surviving pd21 does not inherit the flag.
		assertEquals(false, pd21.primary);
		
		//also test properties and element changes (no property anymore!)
		assertEquals(te1, te2.getProperty(pd21));
		assertEquals(null, te1.getValueIfExist(pd12));
		
		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		// The record names the removed end, Type1.type2, and its new state, none.
		String text = "MMAdminHistory.relStateChanged.Text(Type1.type2, RelationStateKeys.relStateNone.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}

	/**
	 * Same removal, but the surviving pd21 is to-many. te2 keeps its list [te11, te12], and each
	 * Type1 element loses its single pd12 value.
	 */
	@Test
	public void testChangeRelationStateOneToNone_ReverseIsToMany() throws Exception {
		//create a 1:n-relation
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		//create properties on both sides
		PropertyDefinition pd12 = new PropertyDefinition(td1, "type2", td2);
		PropertyDefinition pd21 = new PropertyDefinition(td2, "type1", td1);
		pd12.reverse = pd21;
		pd21.reverse = pd12;
		//reverse attribute is to many
		pd21.setToMany(true);
		//primary end is not explicitly set
		
		//create elements and set property
		TypeManager tm1 = kmgr.getTypeManager(td1);
		TypedElement te11 = tm1.loadElement(0); //create element with id 0
		TypedElement te12 = tm1.loadElement(1); //create element with id 1
		TypeManager tm2 = kmgr.getTypeManager(td2);
		TypedElement te2 = tm2.loadElement(0); //create element with id 0
		// Both links are set from the to-many side. The to-one reverse values on te11 and te12 are
		// filled as a result, as asserted next.
		PropertyHandler.setFieldEntry(te2, pd21, te11);
		PropertyHandler.setFieldEntry(te2, pd21, te12);
		assertEquals(te2, te11.getProperty(pd12));
		assertEquals(te2, te12.getProperty(pd12));
		
		//(important!) hook listeners
		kmgr.hookListeners();
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		assertEquals(td1,  type1.td);
		TypeFacade type2 = types.get(1);
		assertEquals(td2, type2.td);
		
		//get relation facade
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(1, rels.size());
		Iterator<RelationFacade> it = rels.iterator();
		RelationFacade facade = it.next();
		//test values
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		assertEquals(pd12, facade.pd1);
		assertEquals(pd21, facade.pd2);
		assertEquals(pd12.getName(), facade.name1);
		assertEquals(pd21.getName(), facade.name2);
		assertEquals(RelationFacade.TO_MANY, facade.cardinality[0]);
		assertEquals(RelationFacade.TO_ONE, facade.cardinality[1]);
		
		//set cardinality[1] to 0
		facade.setCardinality(1,RelationFacade.NONE); //should be called from property panel!
		
		//convert part edits into raw model changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);

		//now, refresh property facade by controller fine
		controller.refresh();

		//controller should have only one RelationEvent(!)
		assertEquals(1, modifier.relationList.keySet().size());
		assertEquals(facade, modifier.relationList.keySet().iterator().next());
		//test values
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		assertEquals(null, facade.pd1);
		assertEquals(pd21, facade.pd2);
		assertEquals("   ", facade.name1);
		assertEquals(pd21.getName(), facade.name2);
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[0]);
		assertEquals(RelationFacade.NONE,facade.cardinality[1]);
		
		//test intern rel events
		Map<RelationEventKey,RelationEvent> map = modifier.relationList.get(facade);
		assertEquals(1,map.size());
		assertEquals(RelationEventKey.cardinalityChanged1, map.keySet().iterator().next());
		assertEquals(facade, map.get(RelationEventKey.cardinalityChanged1).rel);
		
		//check typedefinitions
		assertEquals(0, td1.getPropDefs().length);
		assertEquals(1, td2.getPropDefs().length);
		assertEquals(pd21, td2.getPropDefs()[0]); //intern: only entry of td2
		
		//test some property attributes
		assertEquals(true, pd21.isToMany());
		assertEquals(null, pd21.reverse);
		assertEquals(true, tm1.isDirty());
		assertEquals(true, tm2.isDirty());

		//also test properties and element changes (no property anymore!)
		List<TypedElement> list = PropertyHandler.getRelatedAsList(te2,pd21);
		assertEquals(2, list.size());
		assertEquals(te11,list.get(0));
		assertEquals(te12,list.get(1));
		assertEquals(null,te11.getValueIfExist(pd12));
		assertEquals(null,te12.getValueIfExist(pd12));

		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		String text = "MMAdminHistory.relStateChanged.Text(Type1.type2, RelationStateKeys.relStateNone.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}

	/**
	 * Removing the to-many end pd12 (1,2 -> 1,0) drops te1's list, while te21 and te22 keep their
	 * to-one pd21 value te1.
	 */
	@Test
	public void testChangeRelationStateManyToNone_ReverseIsToOne() throws Exception {
		//create a m:1-relation
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		//create properties on both sides
		PropertyDefinition pd12 = new PropertyDefinition(td1, "type2", td2);
		PropertyDefinition pd21 = new PropertyDefinition(td2, "type1", td1);
		pd12.reverse = pd21;
		pd21.reverse = pd12;
		//forward attribute is to many
		pd12.setToMany(true);
		//primary end is not explicitly set
		
		//create elements and set property
		TypeManager tm1 = kmgr.getTypeManager(td1);
		TypedElement te1 = tm1.loadElement(0); //create element with id 0
		TypeManager tm2 = kmgr.getTypeManager(td2);
		TypedElement te21 = tm2.loadElement(0); //create element with id 0
		TypedElement te22 = tm2.loadElement(1); //create element with id 1
		// te22 is added before te21, and the list comes back as [te22, te21]. So entries keep
		// insertion order, not id order.
		PropertyHandler.setFieldEntry(te1, pd12, te22);
		PropertyHandler.setFieldEntry(te1, pd12, te21);
		//test element states
		List<TypedElement> list = PropertyHandler.getRelatedAsList(te1, pd12);
		assertEquals(2, list.size());
		assertEquals(te22, list.get(0));
		assertEquals(te21, list.get(1));
		
		assertEquals(te1, te21.getProperty(pd21));
		assertEquals(te1, te22.getProperty(pd21));

		//(important!) hook listeners
		kmgr.hookListeners();
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		assertEquals(td1,  type1.td);
		TypeFacade type2 = types.get(1);
		assertEquals(td2, type2.td);
		
		//get relation facade
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(1, rels.size());
		Iterator<RelationFacade> it = rels.iterator();
		RelationFacade facade = it.next();
		//test values
		assertEquals(type1,facade.end1);
		assertEquals(type2,facade.end2);
		assertEquals(pd12, facade.pd1);
		assertEquals(pd21,facade.pd2);
		assertEquals(pd12.getName(),facade.name1);
		assertEquals(pd21.getName(),facade.name2);
		assertEquals(RelationFacade.TO_ONE,facade.cardinality[0]);
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[1]);
		
		//set cardinality[1] to 0
		facade.setCardinality(1,RelationFacade.NONE); //should be called from property panel!
		
		//convert part edits into raw model changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);

		//now, refresh property facade by controller fine
		controller.refresh();

		//controller should have only one RelationEvent(!)
		assertEquals(1, modifier.relationList.keySet().size());
		assertEquals(facade, modifier.relationList.keySet().iterator().next());
		//test values
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		assertEquals(null, facade.pd1);
		assertEquals(pd21, facade.pd2);
		assertEquals("   ", facade.name1);
		assertEquals(pd21.getName(), facade.name2);
		assertEquals(RelationFacade.TO_ONE,facade.cardinality[0]);
		assertEquals(RelationFacade.NONE,facade.cardinality[1]);
		
		//test intern rel events
		Map<RelationEventKey,RelationEvent> map = modifier.relationList.get(facade);
		assertEquals(1,map.size());
		assertEquals(RelationEventKey.cardinalityChanged1, map.keySet().iterator().next());
		assertEquals(facade, map.get(RelationEventKey.cardinalityChanged1).rel);
		
		//check typedefinitions
		assertEquals(0, td1.getPropDefs().length);
		assertEquals(1, td2.getPropDefs().length);
		assertEquals(pd21, td2.getPropDefs()[0]); //intern: only entry of td2
		
		//test some property attributes
		assertEquals(false, pd21.isToMany());
		assertEquals(true, tm1.isDirty());
		assertEquals(true, tm2.isDirty());

		//also test properties and element changes (no property anymore!)
		assertEquals(null,te1.getValueIfExist(pd12));
		assertEquals(te1,te21.getProperty(pd21));
		assertEquals(te1,te22.getProperty(pd21));

		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		String text = "MMAdminHistory.relStateChanged.Text(Type1.type2, RelationStateKeys.relStateNone.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}

	@Test
	public void testChangeRelationStateManyToNone_ReverseIsToMany() throws Exception {
		//create a m:n-relation
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		//create properties on both sides
		PropertyDefinition pd12 = new PropertyDefinition(td1, "type2", td2);
		PropertyDefinition pd21 = new PropertyDefinition(td2, "type1", td1);
		pd12.reverse = pd21;
		pd21.reverse = pd12;
		//both attributes are to many
		pd12.setToMany(true);
		pd21.setToMany(true);
		//primary end is not explicitly set
		
		//create elements and set property
		TypeManager tm1 = kmgr.getTypeManager(td1);
		TypedElement te11 = tm1.loadElement(0); //create element with id 0
		TypedElement te12 = tm1.loadElement(1); //create element with id 1
		TypeManager tm2 = kmgr.getTypeManager(td2);
		TypedElement te21 = tm2.loadElement(0); //create element with id 0
		TypedElement te22 = tm2.loadElement(1); //create element with id 1
		PropertyHandler.setFieldEntry(te11, pd12, te21);
		PropertyHandler.setFieldEntry(te11, pd12, te22);
		PropertyHandler.setFieldEntry(te12, pd12, te21);
		PropertyHandler.setFieldEntry(te12, pd12, te22);
		//test element states
		List<TypedElement> list = PropertyHandler.getRelatedAsList(te21,pd21);
		assertEquals(2, list.size());
		assertEquals(te11,list.get(0));
		assertEquals(te12,list.get(1));
		list = PropertyHandler.getRelatedAsList(te22,pd21);
		assertEquals(2, list.size());
		assertEquals(te11,list.get(0));
		assertEquals(te12,list.get(1));
		
		//(important!) hook listeners
		kmgr.hookListeners();
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		assertEquals(td1,  type1.td);
		TypeFacade type2 = types.get(1);
		assertEquals(td2, type2.td);
		
		//get relation facade
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(1, rels.size());
		Iterator<RelationFacade> it = rels.iterator();
		RelationFacade facade = it.next();
		//test values
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		assertEquals(pd12, facade.pd1);
		assertEquals(pd21,facade.pd2);
		assertEquals(pd12.getName(),facade.name1);
		assertEquals(pd21.getName(),facade.name2);
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[0]);
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[1]);
		
		//set cardinality[1] to 0
		facade.setCardinality(1,RelationFacade.NONE); //should be called from property panel!
		
		//convert part edits into raw model changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);

		//now, refresh property facade by controller fine
		controller.refresh();

		//controller should have only one RelationEvent(!)
		assertEquals(1, modifier.relationList.keySet().size());
		assertEquals(facade, modifier.relationList.keySet().iterator().next());
		//test values
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		assertEquals(null, facade.pd1);
		assertEquals(pd21, facade.pd2);
		assertEquals("   ", facade.name1);
		assertEquals(pd21.getName(), facade.name2);
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[0]);
		assertEquals(RelationFacade.NONE,facade.cardinality[1]);
		
		//test intern rel events
		Map<RelationEventKey,RelationEvent> map = modifier.relationList.get(facade);
		assertEquals(1,map.size());
		assertEquals(RelationEventKey.cardinalityChanged1, map.keySet().iterator().next());
		assertEquals(facade, map.get(RelationEventKey.cardinalityChanged1).rel);
		
		//check typedefinitions
		assertEquals(0, td1.getPropDefs().length);
		assertEquals(1, td2.getPropDefs().length);
		assertEquals(pd21, td2.getPropDefs()[0]); //intern: only entry of td2
		
		//test some property attributes
		assertEquals(true, pd21.isToMany());
		assertEquals(true, tm1.isDirty());
		assertEquals(true, tm2.isDirty());

		//also test properties and element changes (no property anymore!)
		assertEquals(null,te11.getValueIfExist(pd12));
		assertEquals(null,te12.getValueIfExist(pd12));
		list = PropertyHandler.getRelatedAsList(te21,pd21);
		assertEquals(2, list.size());
		assertEquals(te11,list.get(0));
		assertEquals(te12,list.get(1));
		list = PropertyHandler.getRelatedAsList(te22,pd21);
		assertEquals(2, list.size());
		assertEquals(te11,list.get(0));
		assertEquals(te12,list.get(1));

		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		String text = "MMAdminHistory.relStateChanged.Text(Type1.type2, RelationStateKeys.relStateNone.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}

	/**
	 * Adding a to-one end opposite an existing one-sided to-one property (0,1 -> 1,1) creates pd12
	 * on Type1, filled from the pd21 values. Only tm1 becomes dirty, because td2's elements are
	 * not rewritten.
	 */
	@Test
	public void testChangeRelationStateNoneToOne_ReverseIsToOne() throws Exception {
		//create one one-sided 1:1-relation
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		
		//create one sided property
		//pd12 == null
		PropertyDefinition pd21 = new PropertyDefinition(td2, "type1", td1);
		pd21.primary = true; //set primary to true (other end will be secondary)
		
		//create elements and set property
		TypeManager tm1 = kmgr.getTypeManager(td1);
		TypedElement te1 = tm1.loadElement(0); //create element with id 0
		TypeManager tm2 = kmgr.getTypeManager(td2);
		TypedElement te2 = tm2.loadElement(0); //create element with id 0
		
		PropertyHandler.setFieldEntry(te2, pd21, te1);
		
		//(important!) hook listeners
		kmgr.hookListeners();
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		assertEquals(td1,  type1.td);
		TypeFacade type2 = types.get(1);
		assertEquals(td2, type2.td);
		
		//get relation facade
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(1, rels.size());
		Iterator<RelationFacade> it = rels.iterator();
		RelationFacade facade = it.next();
		//test values
		assertEquals(type2, facade.end1);
		assertEquals(type1, facade.end2);
		assertEquals(pd21, facade.pd1);
		assertEquals(null,facade.pd2);
		assertEquals(pd21.getName(),facade.name1);
		assertEquals("   ",facade.name2);
		assertEquals(RelationFacade.NONE,facade.cardinality[0]);
		assertEquals(RelationFacade.TO_ONE,facade.cardinality[1]);
		
		//set cardinality[0] to 1
		facade.setCardinality(0,RelationFacade.TO_ONE); //should be called from property panel!
		
		//convert part edits into raw model changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);

		//now, refresh property facade by controller fine
		controller.refresh();

		//controller should have only one RelationEvent(!)
		assertEquals(1, modifier.relationList.keySet().size());
		assertEquals(facade, modifier.relationList.keySet().iterator().next());
		
		//test intern rel events
		Map<RelationEventKey,RelationEvent> map = modifier.relationList.get(facade);
		assertEquals(1,map.size());
		assertEquals(RelationEventKey.cardinalityChanged0, map.keySet().iterator().next());
		assertEquals(facade, map.get(RelationEventKey.cardinalityChanged0).rel);
		
		//check typedefinitions
		assertEquals(pd21, td2.getPropDefs()[0]); //intern: only entry of td2
		assertEquals(1, td1.getPropDefs().length);
		PropertyDefinition pd12 = td1.getPropDefs()[0];

		//other test values
		assertEquals(type2, facade.end1);
		assertEquals(type1, facade.end2);
		assertEquals(pd21, facade.pd1);
		assertEquals(pd12,facade.pd2);
		assertEquals(pd21.getName(),facade.name1);
		assertEquals(pd12.getName(),facade.name2);
		assertEquals(RelationFacade.TO_ONE,facade.cardinality[0]);
		assertEquals(RelationFacade.TO_ONE,facade.cardinality[1]);
		
		//test some property attributes
		//check property, name, parent and reverse
		assertEquals("type2", pd12.getName());
		assertEquals(td2, pd12.getType());
		assertEquals(pd12, pd21.reverse);
		assertEquals(pd21, pd12.reverse);
		assertEquals(true, pd21.primary);
		assertEquals(false, pd12.primary);
		//only the type manager of the new property should be dirty now
		assertEquals(true, tm1.isDirty());
		assertEquals(false, tm2.isDirty());
		
		//also test properties and element changes
		assertEquals(te2,te1.getProperty(pd12));
		assertEquals(te1,te2.getProperty(pd21));

		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		// The record is named by the newly created end, Type1.type2, although the facade's end1 is
		// Type2.
		String text = "MMAdminHistory.relStateChanged.Text(Type1.type2, RelationStateKeys.relStateToOne.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}
	

	/**
	 * Adding a to-one end opposite a one-sided to-many property gives 1:n. Type2 elements that
	 * lose entries to the to-one rule mark tm2 dirty.
	 */
	@Test
	public void testChangeRelationStateNoneToOne_ReverseIsToMany() throws Exception {
		//create one one-sided n-relation
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		
		//create one sided property
		//pd12 == null
		PropertyDefinition pd21 = new PropertyDefinition(td2, "type1", td1);
		//*-variant, too
		pd21.setToMany(true);
		
		//create elements
		TypeManager tm1 = kmgr.getTypeManager(td1);
		TypedElement te11 = tm1.loadElement(1);
		TypedElement te12 = tm1.loadElement(2);
		TypedElement te13 = tm1.loadElement(3);
		
		TypeManager tm2 = kmgr.getTypeManager(td2);
		TypedElement te21 = tm2.loadElement(1);
		TypedElement te22 = tm2.loadElement(2);
		TypedElement te23 = tm2.loadElement(3);
		
		//(important!) in case of *-relations: fill them once
		PropertyHandler.setFieldEntry(te21, pd21, te11);
		PropertyHandler.setFieldEntry(te21, pd21, te12);
		PropertyHandler.setFieldEntry(te22, pd21, te11);
		PropertyHandler.setFieldEntry(te22, pd21, te13);
		PropertyHandler.setFieldEntry(te23, pd21, te12);
		
		//control elements
		List<TypedElement> list = PropertyHandler.getRelatedAsList(te21, pd21);
		assertEquals(2, list.size());
		assertEquals(te11, list.get(0));
		assertEquals(te12, list.get(1));
		list = PropertyHandler.getRelatedAsList(te22, pd21);
		assertEquals(2, list.size());
		assertEquals(te11, list.get(0));
		assertEquals(te13, list.get(1));
		list = PropertyHandler.getRelatedAsList(te23, pd21);
		assertEquals(1, list.size());
		assertEquals(te12, list.get(0));
		
		//(important!) hook listeners
		kmgr.hookListeners();
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		assertEquals(td1,  type1.td);
		TypeFacade type2 = types.get(1);
		assertEquals(td2, type2.td);
		
		//get relation facade
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(1, rels.size());
		Iterator<RelationFacade> it = rels.iterator();
		RelationFacade facade = it.next();
		//test values
		assertEquals(type2, facade.end1);
		assertEquals(type1, facade.end2);
		assertEquals(pd21, facade.pd1);
		assertEquals(null,facade.pd2);
		assertEquals(pd21.getName(),facade.name1);
		assertEquals("   ",facade.name2);
		assertEquals(RelationFacade.NONE,facade.cardinality[0]);
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[1]);
		
		//set cardinality[0] to 1
		facade.setCardinality(0,RelationFacade.TO_ONE); //should be called from property panel!
		
		//convert part edits into raw model changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);

		//controller should have only one RelationEvent(!)
		assertEquals(1, modifier.relationList.keySet().size());
		assertEquals(facade, modifier.relationList.keySet().iterator().next());
		
		//test intern rel events
		Map<RelationEventKey,RelationEvent> map = modifier.relationList.get(facade);
		assertEquals(1,map.size());
		assertEquals(RelationEventKey.cardinalityChanged0, map.keySet().iterator().next());
		assertEquals(facade, map.get(RelationEventKey.cardinalityChanged0).rel);
		
		//now, refresh property facade by controller fine
		controller.refresh();
		//check typedefinitions
		assertEquals(pd21, td2.getPropDefs()[0]); //intern: only entry of td2
		assertEquals(1, td1.getPropDefs().length);
		PropertyDefinition pd12 = td1.getPropDefs()[0];

		//other test values
		assertEquals(type2, facade.end1);
		assertEquals(type1, facade.end2);
		assertEquals(pd21, facade.pd1);
		assertEquals(pd12,facade.pd2);
		assertEquals(pd21.getName(),facade.name1);
		assertEquals(pd12.getName(),facade.name2);
		assertEquals(RelationFacade.TO_ONE,facade.cardinality[0]);
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[1]);
		
		//test some property attributes
		//check property, name, parent and reverse
		assertEquals("type2", pd12.getName());
		assertEquals(td2, pd12.getType());
		assertEquals(pd12, pd21.reverse);
		assertEquals(pd21, pd12.reverse);
		// The new relation is 1:n, so neither end is primary. Compare the previous test, where the
		// 1:1 result keeps pd21 primary.
		assertEquals(false, pd21.primary);
		assertEquals(false, pd12.primary);
		//type managers should be dirty now
		assertEquals(true, tm1.isDirty());
		// tm2 becomes dirty here, unlike the to-one variant, because te22 and te23 lost list
		// entries.
		assertEquals(true, tm2.isDirty());
		
		//also test properties and element changes
		assertEquals(te21,te11.getProperty(pd12));
		assertEquals(te21,te12.getProperty(pd12));
		assertEquals(te22,te13.getProperty(pd12));
		//control elements
		list = PropertyHandler.getRelatedAsList(te21, pd21);
		assertEquals(2, list.size());
		assertEquals(te11, list.get(0));
		assertEquals(te12, list.get(1));
		list = PropertyHandler.getRelatedAsList(te22, pd21);
		assertEquals(1, list.size());
		assertEquals(te13, list.get(0));
		list = PropertyHandler.getRelatedAsList(te23, pd21);
		assertEquals(0, list.size());

		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		String text = "MMAdminHistory.relStateChanged.Text(Type1.type2, RelationStateKeys.relStateToOne.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}

	/**
	 * Mirror of the previous test with the many side on Type1. The new to-one pd21 keeps, for each
	 * Type2 element, its first Type1 owner: te21 -> te11, te22 -> te11, te23 -> te12.
	 */
	@Test
	public void testChangeRelationStateNoneToOne_ReverseIsToMany2() throws Exception {
		//create one one-sided *-1-relation
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		
		//create one sided property
		//*-variant
		PropertyDefinition pd12 = new PropertyDefinition(td1, "type2", td2);
		pd12.setToMany(true);
		//pd21 == null
		
		//create elements
		TypeManager tm1 = kmgr.getTypeManager(td1);
		TypedElement te11 = tm1.loadElement(1);
		TypedElement te12 = tm1.loadElement(2);
		TypedElement te13 = tm1.loadElement(3);
		
		TypeManager tm2 = kmgr.getTypeManager(td2);
		TypedElement te21 = tm2.loadElement(1);
		TypedElement te22 = tm2.loadElement(2);
		TypedElement te23 = tm2.loadElement(3);
		
		//(important!) in case of *-relations: fill them once
		PropertyHandler.setFieldEntry(te11, pd12, te21);
		PropertyHandler.setFieldEntry(te11, pd12, te22);
		PropertyHandler.setFieldEntry(te12, pd12, te21);
		PropertyHandler.setFieldEntry(te12, pd12, te23);
		PropertyHandler.setFieldEntry(te13, pd12, te22);
		
		//control elements
		List<TypedElement> list = PropertyHandler.getRelatedAsList(te11, pd12);
		assertEquals(2, list.size());
		assertEquals(te21, list.get(0));
		assertEquals(te22, list.get(1));
		list = PropertyHandler.getRelatedAsList(te12, pd12);
		assertEquals(2, list.size());
		assertEquals(te21, list.get(0));
		assertEquals(te23, list.get(1));
		list = PropertyHandler.getRelatedAsList(te13, pd12);
		assertEquals(1, list.size());
		assertEquals(te22, list.get(0));
		
		//(important!) hook listeners
		kmgr.hookListeners();
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		assertEquals(td1,  type1.td);
		TypeFacade type2 = types.get(1);
		assertEquals(td2, type2.td);
		
		//get relation facade
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(1, rels.size());
		Iterator<RelationFacade> it = rels.iterator();
		RelationFacade facade = it.next();
		//test values
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		assertEquals(pd12, facade.pd1);
		assertEquals(null,facade.pd2);
		assertEquals(pd12.getName(),facade.name1);
		assertEquals("   ",facade.name2);
		assertEquals(RelationFacade.NONE,facade.cardinality[0]);
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[1]);
		
		//set cardinality[0] to 1
		facade.setCardinality(0,RelationFacade.TO_ONE); //should be called from property panel!
		
		//convert part edits into raw model changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);

		//controller should have only one RelationEvent(!)
		assertEquals(1, modifier.relationList.keySet().size());
		assertEquals(facade, modifier.relationList.keySet().iterator().next());
		
		//test intern rel events
		Map<RelationEventKey,RelationEvent> map = modifier.relationList.get(facade);
		assertEquals(1,map.size());
		assertEquals(RelationEventKey.cardinalityChanged0, map.keySet().iterator().next());
		assertEquals(facade, map.get(RelationEventKey.cardinalityChanged0).rel);
		
		//now, refresh property facade by controller fine
		controller.refresh();
		//check typedefinitions
		assertEquals(1, td1.getPropDefs().length);
		assertEquals(pd12, td1.getPropDefs()[0]); //intern: only entry of td1
		assertEquals(1, td2.getPropDefs().length);
		PropertyDefinition pd21 = td2.getPropDefs()[0];

		//other test values
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		assertEquals(pd12, facade.pd1);
		assertEquals(pd21,facade.pd2);
		assertEquals(pd12.getName(),facade.name1);
		assertEquals(pd21.getName(),facade.name2);
		assertEquals(RelationFacade.TO_ONE,facade.cardinality[0]);
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[1]);
		
		//test some property attributes
		//check property, name, parent and reverse
		assertEquals("type1", pd21.getName());
		assertEquals(td1, pd21.getType());
		assertEquals(pd21, pd12.reverse);
		assertEquals(pd12, pd21.reverse);
		assertEquals(false, pd21.primary);
		assertEquals(false, pd12.primary);
		//type managers should be dirty now
		assertEquals(true, tm1.isDirty());
		assertEquals(true, tm2.isDirty());
		
		//also test properties and element changes
		assertEquals(te11,te21.getProperty(pd21));
		assertEquals(te11,te22.getProperty(pd21));
		assertEquals(te12,te23.getProperty(pd21));
		//control elements
		list = PropertyHandler.getRelatedAsList(te11, pd12);
		assertEquals(2, list.size());
		assertEquals(te21, list.get(0));
		assertEquals(te22, list.get(1));
		list = PropertyHandler.getRelatedAsList(te12, pd12);
		assertEquals(1, list.size());
		assertEquals(te23, list.get(0));
		list = PropertyHandler.getRelatedAsList(te13, pd12);
		assertEquals(0, list.size());

		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		// The record is named by the newly created end, Type2.type1, which is the reverse of the
		// facade's end1.
		String text = "MMAdminHistory.relStateChanged.Text(Type2.type1, RelationStateKeys.relStateToOne.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}

	/**
	 * Narrowing the to-many end of an m:1 relation (1,2 -> 1,1) keeps the first list entry and
	 * makes pd12 the primary end.
	 */
	@Test
	public void testChangeRelationStateManyToOne_ReverseIsToOne() throws Exception {
		//create a m:1-relation and change it to a 1:1-relation
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		
		//create *-1-variant (both sides)
		PropertyDefinition pd12 = new PropertyDefinition(td1, "type2", td2);
		PropertyDefinition pd21 = new PropertyDefinition(td2, "type1", td1);
		pd12.reverse = pd21;
		pd21.reverse = pd12;
		//make it to many
		pd12.setToMany(true);
		//note: primary is not set explicitly
		
		//create elements
		TypeManager tm1 = kmgr.getTypeManager(td1);
		TypedElement te1 = tm1.loadElement(0);
		TypeManager tm2 = kmgr.getTypeManager(td2);
		TypedElement te21 = tm2.loadElement(0);
		TypedElement te22 = tm2.loadElement(1);
		
		//(important!) in case of *-relations: fill them once
		PropertyHandler.setFieldEntry(te1, pd12, te22);
		PropertyHandler.setFieldEntry(te1, pd12, te21);
		
		//control elements 
		List<TypedElement> list = PropertyHandler.getRelatedAsList(te1, pd12);
		assertEquals(2, list.size());
		assertEquals(te22, list.get(0));
		assertEquals(te21, list.get(1));
		assertEquals(te1, te21.getProperty(pd21));
		assertEquals(te1, te22.getProperty(pd21));
		
		//(important!) hook listeners
		kmgr.hookListeners();
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		assertEquals(td1,  type1.td);
		TypeFacade type2 = types.get(1);
		assertEquals(td2, type2.td);
		
		//get relation facade
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(1, rels.size());
		Iterator<RelationFacade> it = rels.iterator();
		RelationFacade facade = it.next();
		//test given values
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		assertEquals(pd12,facade.pd1);
		assertEquals(pd21, facade.pd2);
		assertEquals(pd12.getName(),facade.name1);
		assertEquals(pd21.getName(),facade.name2);
		assertEquals(RelationFacade.TO_ONE,facade.cardinality[0]);
		assertEquals(RelationFacade.TO_MANY, facade.cardinality[1]);
		
		//set cardinality[1] to 1 (1,2 -> 1,1)
		facade.setCardinality(1, RelationFacade.TO_ONE);
		
		//convert part edits into raw model changes
		//and implement it
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);

		//now, refresh property facade by controller fine
		controller.refresh();

		//controller should have only one RelationEvent(!)
		assertEquals(1, modifier.relationList.keySet().size());
		assertEquals(facade, modifier.relationList.keySet().iterator().next());
		//changed rel attributes
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		assertEquals(pd12,facade.pd1);
		assertEquals(pd21, facade.pd2);
		assertEquals(pd12.getName(),facade.name1);
		assertEquals(pd21.getName(),facade.name2);
		assertEquals(RelationFacade.TO_ONE,facade.cardinality[0]);
		assertEquals(RelationFacade.TO_ONE,facade.cardinality[1]);
		
		//test intern rel events
		Map<RelationEventKey,RelationEvent> map = modifier.relationList.get(facade);
		assertEquals(1,map.size());
		assertEquals(RelationEventKey.cardinalityChanged1, map.keySet().iterator().next());
		assertEquals(facade, map.get(RelationEventKey.cardinalityChanged1).rel);
		
		//check definitions
		assertEquals(false, pd12.isToMany());
		assertEquals(false, pd21.isToMany());
		assertEquals(true, pd12.primary); //should be the primary side now
		assertEquals(false, pd21.primary);
		
		//type managers should be dirty now
		assertEquals(true, tm1.isDirty());
		assertEquals(true, tm2.isDirty());
		
		//also test properties and element changes (only the first entry is kept)
		assertEquals(te22,te1.getProperty(pd12));
		assertEquals(te1, te22.getProperty(pd21));
		assertEquals(null, te21.getProperty(pd21));

		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		String text = "MMAdminHistory.relStateChanged.Text(Type1.type2, RelationStateKeys.relStateToOne.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}

	@Test
	public void testChangeRelationStateManyToOne_ReverseIsToMany() throws Exception {
		//create a m:n-relation
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		//create properties on both sides
		PropertyDefinition pd12 = new PropertyDefinition(td1, "type2", td2);
		PropertyDefinition pd21 = new PropertyDefinition(td2, "type1", td1);
		pd12.reverse = pd21;
		pd21.reverse = pd12;
		//to many on both sides
		pd12.setToMany(true);
		pd21.setToMany(true);
		//primary end is not explicitly set
		
		//create elements and set property
		TypeManager tm1 = kmgr.getTypeManager(td1);
		TypedElement te11 = tm1.loadElement(1);
		TypedElement te12 = tm1.loadElement(2);
		TypedElement te13 = tm1.loadElement(3);
		TypedElement te14 = tm1.loadElement(4);
		
		TypeManager tm2 = kmgr.getTypeManager(td2);
		TypedElement te21 = tm2.loadElement(1);
		TypedElement te22 = tm2.loadElement(2);
		TypedElement te23 = tm2.loadElement(3);

		//(important!) in case of *-relations: fill them once
		PropertyHandler.setFieldEntry(te11, pd12, te21);
		PropertyHandler.setFieldEntry(te12, pd12, te21);
		PropertyHandler.setFieldEntry(te11, pd12, te22);
		PropertyHandler.setFieldEntry(te13, pd12, te22);
		PropertyHandler.setFieldEntry(te12, pd12, te23);
		PropertyHandler.setFieldEntry(te14, pd12, te21);
		
		//test elements again
		List<TypedElement> list = PropertyHandler.getRelatedAsList(te21, pd21);
		assertEquals(3, list.size());
		assertEquals(te11, list.get(0));
		assertEquals(te12, list.get(1));
		assertEquals(te14, list.get(2));
		list = PropertyHandler.getRelatedAsList(te22, pd21);
		assertEquals(2, list.size());
		assertEquals(te11, list.get(0));
		assertEquals(te13, list.get(1));
		list = PropertyHandler.getRelatedAsList(te23, pd21);
		assertEquals(1, list.size());
		assertEquals(te12, list.get(0));
		
		//(important!) hook listeners
		kmgr.hookListeners();
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		assertEquals(td1,  type1.td);
		TypeFacade type2 = types.get(1);
		assertEquals(td2, type2.td);
		
		//get relation facade
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(1, rels.size());
		Iterator<RelationFacade> it = rels.iterator();
		RelationFacade facade = it.next();
		//test values
		assertEquals(type1,facade.end1);
		assertEquals(type2,facade.end2);
		assertEquals(pd12, facade.pd1);
		assertEquals(pd21,facade.pd2);
		assertEquals(pd12.getName(),facade.name1);
		assertEquals(pd21.getName(),facade.name2);
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[0]);
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[1]);
		
		//set cardinality[1] to 1 (2,2->2,1)
		facade.setCardinality(1,RelationFacade.TO_ONE); //should be called from property panel!
		
		//convert part edits into raw model changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);

		//now, refresh property facade by controller fine
		controller.refresh();

		//controller should have only one RelationEvent(!)
		assertEquals(1, modifier.relationList.keySet().size());
		assertEquals(facade, modifier.relationList.keySet().iterator().next());
		
		//test values
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		assertEquals(pd12,facade.pd1);
		assertEquals(pd21, facade.pd2);
		assertEquals(pd12.getName(),facade.name1);
		assertEquals(pd21.getName(),facade.name2);
		//new cardinality
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[0]);
		assertEquals(RelationFacade.TO_ONE,facade.cardinality[1]);
		
		//test intern rel events
		Map<RelationEventKey,RelationEvent> map = modifier.relationList.get(facade);
		assertEquals(1,map.size());
		assertEquals(RelationEventKey.cardinalityChanged1, map.keySet().iterator().next());
		assertEquals(facade, map.get(RelationEventKey.cardinalityChanged1).rel);
		
		//check typedefinitions
		assertEquals(false, pd12.isToMany());
		assertEquals(true, pd21.isToMany());
		assertEquals(true, tm1.isDirty());
		assertEquals(true, tm2.isDirty());
		
		//also test properties and element changes (only the first entry is kept)
		assertEquals(te21, te11.getProperty(pd12));
		assertEquals(te21, te12.getProperty(pd12));
		assertEquals(te22, te13.getProperty(pd12));
		assertEquals(te21, te14.getProperty(pd12));
		//control elements
		list = PropertyHandler.getRelatedAsList(te21, pd21);
		assertEquals(3, list.size());
		assertEquals(te11, list.get(0));
		assertEquals(te12, list.get(1));
		assertEquals(te14, list.get(2));
		list = PropertyHandler.getRelatedAsList(te22, pd21);
		assertEquals(1, list.size());
		assertEquals(te13, list.get(0));
		list = PropertyHandler.getRelatedAsList(te23, pd21);
		assertEquals(0, list.size());

		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		String text = "MMAdminHistory.relStateChanged.Text(Type1.type2, RelationStateKeys.relStateToOne.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}

	/**
	 * Adding a to-many end opposite a one-sided to-one property puts every Type2 element that
	 * points at te1 into te1's new list, in the order te21, te22, te23. Only tm1 becomes dirty.
	 */
	@Test
	public void testChangeRelationStateNoneToMany_ReverseIsToOne() throws Exception {
		//create one one-sided to-one relation
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		
		//create one sided property
		//pd12 == null
		PropertyDefinition pd21 = new PropertyDefinition(td2, "type1", td1);
		//primary end is not explicitly set
		
		//create elements and set property
		TypeManager tm1 = kmgr.getTypeManager(td1);
		TypedElement te1 = tm1.loadElement(1);
		TypeManager tm2 = kmgr.getTypeManager(td2);
		TypedElement te21 = tm2.loadElement(1);
		TypedElement te22 = tm2.loadElement(2);
		TypedElement te23 = tm2.loadElement(3);
		//set property
		PropertyHandler.setFieldEntry(te21, pd21, te1);
		PropertyHandler.setFieldEntry(te22, pd21, te1);
		PropertyHandler.setFieldEntry(te23, pd21, te1);
		
		//(important!) hook listeners
		kmgr.hookListeners();
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		assertEquals(td1,  type1.td);
		TypeFacade type2 = types.get(1);
		assertEquals(td2, type2.td);
		
		//get relation facade
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(1, rels.size());
		Iterator<RelationFacade> it = rels.iterator();
		RelationFacade facade = it.next();
		//test values
		assertEquals(td2,facade.end1.td);
		
		//set cardinality[0] to many
		facade.setCardinality(0,RelationFacade.TO_MANY); //should be called from property panel!
		
		//convert part edits into raw model changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);

		//now, refresh property facade by controller fine
		controller.refresh();

		//controller should have only one RelationEvent(!)
		assertEquals(1, modifier.relationList.keySet().size());
		assertEquals(facade, modifier.relationList.keySet().iterator().next());
		
		//test intern rel events
		Map<RelationEventKey,RelationEvent> map = modifier.relationList.get(facade);
		assertEquals(1,map.size());
		assertEquals(RelationEventKey.cardinalityChanged0, map.keySet().iterator().next());
		assertEquals(facade, map.get(RelationEventKey.cardinalityChanged0).rel);
		
		assertEquals(1, td1.getPropDefs().length);
		PropertyDefinition pd12 = td1.getPropDefs()[0];
		
		//check attributes
		assertEquals(pd21, td2.getPropDefs()[0]);
		assertEquals("type2", pd12.getName());
		assertEquals(td2, pd12.getType());
		assertEquals(pd12, pd21.reverse);
		assertEquals(pd21, pd12.reverse);
		assertEquals(true, pd12.isToMany());
		assertEquals(false, pd21.isToMany());
		assertEquals(true, tm1.isDirty());
		assertEquals(false, tm2.isDirty());

		//test also elements, since relations need dedicated linking
		List<TypedElement> list = PropertyHandler.getRelatedAsList(te1, pd12);
		assertEquals(3, list.size());
		assertEquals(te21,list.get(0));
		assertEquals(te22,list.get(1));
		assertEquals(te23,list.get(2));
		assertEquals(te1,te21.getProperty(pd21));
		assertEquals(te1,te22.getProperty(pd21));
		assertEquals(te1,te23.getProperty(pd21));

		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		String text = "MMAdminHistory.relStateChanged.Text(Type1.type2, RelationStateKeys.relStateToMany.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}

	/**
	 * Turning a one-sided to-many into m:n keeps every link. The new pd12 lists are the pd21 lists
	 * turned around: te11 -> [te21, te22], te12 -> [te21, te23], te13 -> [te22]. td2's elements
	 * stay clean.
	 */
	@Test
	public void testChangeRelationStateNoneToMany_ReverseIsToMany() throws Exception {
		//create one one-sided to-many relation
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		
		//create one sided property
		PropertyDefinition pd21 = new PropertyDefinition(td2, "type1", td1);
		//set many side to *
		pd21.setToMany(true);
		
		//create elements and set property
		TypeManager tm1 = kmgr.getTypeManager(td1);
		TypedElement te11 = tm1.loadElement(1);
		TypedElement te12 = tm1.loadElement(2);
		TypedElement te13 = tm1.loadElement(3);
		
		TypeManager tm2 = kmgr.getTypeManager(td2);
		TypedElement te21 = tm2.loadElement(1);
		TypedElement te22 = tm2.loadElement(2);
		TypedElement te23 = tm2.loadElement(3);
		
		PropertyHandler.setFieldEntry(te21, pd21, te11);
		PropertyHandler.setFieldEntry(te21, pd21, te12);
		PropertyHandler.setFieldEntry(te22, pd21, te11);
		PropertyHandler.setFieldEntry(te22, pd21, te13);
		PropertyHandler.setFieldEntry(te23, pd21, te12);
		
		//test given elements
		List<TypedElement> list = PropertyHandler.getRelatedAsList(te21, pd21);
		assertEquals(2, list.size());
		assertEquals(te11, list.get(0));
		assertEquals(te12, list.get(1));
		list = PropertyHandler.getRelatedAsList(te22, pd21);
		assertEquals(2, list.size());
		assertEquals(te11, list.get(0));
		assertEquals(te13, list.get(1));
		list = PropertyHandler.getRelatedAsList(te23, pd21);
		assertEquals(1, list.size());
		assertEquals(te12, list.get(0));
		
		//(important!) hook listeners
		kmgr.hookListeners();
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		assertEquals(td1,  type1.td);
		TypeFacade type2 = types.get(1);
		assertEquals(td2, type2.td);
		
		//get relation facade
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(1, rels.size());
		Iterator<RelationFacade> it = rels.iterator();
		RelationFacade facade = it.next();
		//test values
		assertEquals(type2,facade.end1);
		assertEquals(type1,facade.end2);
		assertEquals(pd21,facade.pd1);
		assertEquals(null, facade.pd2);
		assertEquals(pd21.getName(),facade.name1);
		assertEquals("   ",facade.name2);
		assertEquals(RelationFacade.NONE,facade.cardinality[0]);
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[1]);
		
		//change cardinality to m:n (0,2 -> 2,2)
		facade.setCardinality(0,RelationFacade.TO_MANY);
		
		//convert part edits into raw model changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);

		//now, refresh property facade by controller fine
		controller.refresh();

		//controller should have only one RelationEvent(!) (for the created property entry)
		assertEquals(1, modifier.relationList.keySet().size());
		assertEquals(facade, modifier.relationList.keySet().iterator().next());

		//test values
		Map<RelationEventKey,RelationEvent> map = modifier.relationList.get(facade);
		assertEquals(1,map.size());
		assertEquals(RelationEventKey.cardinalityChanged0, map.keySet().iterator().next());
		assertEquals(facade, map.get(RelationEventKey.cardinalityChanged0).rel);
		
		//check typedefinitions
		assertEquals(pd21, td2.getPropDefs()[0]); //only entry of td2
		assertEquals(1, td1.getPropDefs().length); //backed up by a new property in td1
		
		//test pds
		PropertyDefinition pd12 = td1.getPropDefs()[0];
		assertEquals(type2,facade.end1);
		assertEquals(type1,facade.end2);
		assertEquals(pd21,facade.pd1);
		assertEquals(pd12, facade.pd2);
		assertEquals(pd21.getName(),facade.name1);
		assertEquals(pd12.getName(),facade.name2);
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[0]);
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[1]);
		
		//check also property attributes
		assertEquals("type2", pd12.getName());
		assertEquals(td2, pd12.getType());
		assertEquals(pd12, pd21.reverse);
		assertEquals(pd21, pd12.reverse);
		assertEquals(true, pd12.isToMany());
		assertEquals(true, pd21.isToMany());
		assertEquals(true, tm1.isDirty());
		assertEquals(false, tm2.isDirty());
		
		//check also elements
		list = PropertyHandler.getRelatedAsList(te11, pd12);
		assertEquals(2, list.size());
		assertEquals(te21, list.get(0));
		assertEquals(te22, list.get(1));
		list = PropertyHandler.getRelatedAsList(te12, pd12);
		assertEquals(2, list.size());
		assertEquals(te21, list.get(0));
		assertEquals(te23, list.get(1));
		list = PropertyHandler.getRelatedAsList(te13, pd12);
		assertEquals(1, list.size());
		assertEquals(te22, list.get(0));
		
		//via pd21
		list = PropertyHandler.getRelatedAsList(te21, pd21);
		assertEquals(2, list.size());
		assertEquals(te11, list.get(0));
		assertEquals(te12, list.get(1));
		list = PropertyHandler.getRelatedAsList(te22, pd21);
		assertEquals(2, list.size());
		assertEquals(te11, list.get(0));
		assertEquals(te13, list.get(1));
		list = PropertyHandler.getRelatedAsList(te23, pd21);
		assertEquals(1, list.size());
		assertEquals(te12, list.get(0));

		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		String text = "MMAdminHistory.relStateChanged.Text(Type1.type2, RelationStateKeys.relStateToMany.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}

	/**
	 * Widening pd12 to to-many wraps the existing single value into a one-entry PropertyList.
	 * td2's values are untouched, so only tm1 becomes dirty.
	 */
	@Test
	public void testChangeRelationStateOneToMany_ReverseIsToOne() throws Exception {
		//create a 1:1-relation
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		//create properties on both sides
		PropertyDefinition pd12 = new PropertyDefinition(td1, "type2", td2);
		PropertyDefinition pd21 = new PropertyDefinition(td2, "type1", td1);
		pd12.reverse = pd21;
		pd21.reverse = pd12;
		//primary end is not explicitly set
		
		//create elements and set property
		TypeManager tm1 = kmgr.getTypeManager(td1);
		TypedElement te1 = tm1.loadElement(0); //create element with id 0
		TypeManager tm2 = kmgr.getTypeManager(td2);
		TypedElement te2 = tm2.loadElement(0); //create element with id 0
		PropertyHandler.setFieldEntry(te1, pd12, te2);
		assertEquals(te1, te2.getProperty(pd21));

		//(important!) hook listeners
		kmgr.hookListeners();
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		assertEquals(td1, type1.td);
		TypeFacade type2 = types.get(1);
		assertEquals(td2, type2.td);
		
		//get relation facade for 1:1 relation
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(1, rels.size());
		Iterator<RelationFacade> it = rels.iterator();
		RelationFacade facade = it.next();
		//test values
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		assertEquals(pd12, facade.pd1);
		assertEquals(pd21, facade.pd2);
		assertEquals(pd12.getName(), facade.name1);
		assertEquals(pd21.getName(), facade.name2);
		assertEquals(RelationFacade.TO_ONE, facade.cardinality[0]);
		assertEquals(RelationFacade.TO_ONE, facade.cardinality[1]);
		
		//set cardinality[1] to many
		facade.setCardinality(1, RelationFacade.TO_MANY); //should be called from property panel!
		
		//convert part edits into raw model changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);

		//now, refresh property facade by controller fine
		controller.refresh();
		//test facade
		assertEquals(type1, facade.end1);
		assertEquals(type2, facade.end2);
		assertEquals(pd12, facade.pd1);
		assertEquals(pd21, facade.pd2);
		assertEquals(pd12.getName(), facade.name1);
		assertEquals(pd21.getName(), facade.name2);
		assertEquals(RelationFacade.TO_ONE, facade.cardinality[0]);
		assertEquals(RelationFacade.TO_MANY, facade.cardinality[1]);

		//controller should have only one RelationEvent(!)
		assertEquals(1, modifier.relationList.keySet().size());
		assertEquals(facade, modifier.relationList.keySet().iterator().next());
		
		//test intern rel events
		Map<RelationEventKey,RelationEvent> map = modifier.relationList.get(facade);
		assertEquals(1,map.size());
		assertEquals(RelationEventKey.cardinalityChanged1, map.keySet().iterator().next());
		assertEquals(facade, map.get(RelationEventKey.cardinalityChanged1).rel);
		
		//check typedefinitions
		assertEquals(true, pd12.isToMany()); //should be toMany now
		assertEquals(false, pd21.isToMany());
		assertEquals(true, tm1.isDirty());
		assertEquals(false, tm2.isDirty());
		
		//also test properties and element changes
		//property content is now a list
		List<IListEntry> list = ((PropertyList)te1.getProperty(pd12)).list;
		assertEquals(1, list.size());
		assertEquals(te2, list.get(0));
		assertEquals(te1, te2.getProperty(pd21)); //reverse property still points to te1

		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		String text = "MMAdminHistory.relStateChanged.Text(Type1.type2, RelationStateKeys.relStateToMany.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}

	/**
	 * Widening the to-one side of a 1:n relation gives m:n. Each Type1 element's single value
	 * becomes a one-entry list, and the reverse lists stay as they were.
	 */
	@Test
	public void testChangeRelationStateOneToMany_ReverseIsToMany() throws Exception {
		//create a 1:*-relation (1->*-variant)
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		//create properties on both sides
		PropertyDefinition pd12 = new PropertyDefinition(td1, "type2", td2);
		PropertyDefinition pd21 = new PropertyDefinition(td2, "type1", td1);
		pd12.reverse = pd21;
		pd21.reverse = pd12;
		//primary end is not explicitly set
		//change to many on reverse side
		pd21.setToMany(true);
		
		//create elements and set property
		TypeManager tm1 = kmgr.getTypeManager(td1);
		TypedElement te11 = tm1.loadElement(1);
		TypedElement te12 = tm1.loadElement(2);
		TypedElement te13 = tm1.loadElement(3);
		TypedElement te14 = tm1.loadElement(4);
		TypeManager tm2 = kmgr.getTypeManager(td2);
		TypedElement te21 = tm2.loadElement(1);
		TypedElement te22 = tm2.loadElement(2);
		
		//(important!) fill *-relation once (2 to 2)
		PropertyHandler.setFieldEntry(te11, pd12, te21);
		PropertyHandler.setFieldEntry(te12, pd12, te21);
		PropertyHandler.setFieldEntry(te13, pd12, te22);
		PropertyHandler.setFieldEntry(te14, pd12, te22);

		//test elements
		List<IListEntry> list = ((PropertyList)te21.getProperty(pd21)).list;
		assertEquals(2, list.size());
		assertEquals(te11, list.get(0));
		assertEquals(te12, list.get(1));
		list = ((PropertyList)te22.getProperty(pd21)).list;
		assertEquals(2, list.size());
		assertEquals(te13, list.get(0));
		assertEquals(te14, list.get(1));
		
		//(important!) hook listeners
		kmgr.hookListeners();
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		assertEquals(td1,  type1.td);
		TypeFacade type2 = types.get(1);
		assertEquals(td2, type2.td);
		
		//get relation facade
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(1, rels.size());
		Iterator<RelationFacade> it = rels.iterator();
		RelationFacade facade = it.next();
		//test values
		assertEquals(type1,facade.end1);
		assertEquals(type2,facade.end2);
		assertEquals(pd12, facade.pd1);
		assertEquals(pd21, facade.pd2);
		assertEquals(pd12.getName(),facade.name1);
		assertEquals(pd21.getName(),facade.name2);
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[0]);
		assertEquals(RelationFacade.TO_ONE,facade.cardinality[1]);
		
		//change cardinality[1] to many (2,1->2,2)
		facade.setCardinality(1,RelationFacade.TO_MANY);
		
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);
		
		//now, refresh property facade by controller fine
		controller.refresh();

		//controller should have only one RelationEvent(!)
		assertEquals(1, modifier.relationList.keySet().size());
		assertEquals(facade, modifier.relationList.keySet().iterator().next());
		
		//test values
		assertEquals(type1,facade.end1);
		assertEquals(type2,facade.end2);
		assertEquals(pd12, facade.pd1);
		assertEquals(pd21, facade.pd2);
		assertEquals(pd12.getName(),facade.name1);
		assertEquals(pd21.getName(),facade.name2);
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[0]);
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[1]);
		
		//test intern rel events
		Map<RelationEventKey,RelationEvent> map = modifier.relationList.get(facade);
		assertEquals(1,map.size());
		assertEquals(RelationEventKey.cardinalityChanged1, map.keySet().iterator().next());
		assertEquals(facade, map.get(RelationEventKey.cardinalityChanged1).rel);
		
		//check typedefinitions
		assertEquals(true, pd12.isToMany());
		assertEquals(true, pd21.isToMany());
		assertEquals(true, tm1.isDirty());
		assertEquals(false, tm2.isDirty());

		//also test properties and element changes
		list = ((PropertyList)te11.getProperty(pd12)).list;
		assertEquals(1, list.size());
		assertEquals(te21, list.get(0));
		list = ((PropertyList)te12.getProperty(pd12)).list;
		assertEquals(1, list.size());
		assertEquals(te21, list.get(0));
		list = ((PropertyList)te13.getProperty(pd12)).list;
		assertEquals(1, list.size());
		assertEquals(te22, list.get(0));
		list = ((PropertyList)te14.getProperty(pd12)).list;
		assertEquals(1, list.size());
		assertEquals(te22, list.get(0));
		//test reverse side, too
		list = ((PropertyList)te21.getProperty(pd21)).list;
		assertEquals(2, list.size());
		assertEquals(te11,list.get(0));
		assertEquals(te12,list.get(1));
		list = ((PropertyList)te22.getProperty(pd21)).list;
		assertEquals(2, list.size());
		assertEquals(te13,list.get(0));
		assertEquals(te14,list.get(1));

		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		String text = "MMAdminHistory.relStateChanged.Text(Type1.type2, RelationStateKeys.relStateToMany.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}

	/**
	 * Swapping the many side (1,2 -> 2,1) yields two events on the same facade and two records.
	 * Each definition keeps its own description and responsible.
	 */
	@Test
	public void testChangeRelationStateBothSides() throws Exception {
		//create a 1:n-relation and swap its many side
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		
		//create properties on both sides, pd12 is to many
		PropertyDefinition pd12 = new PropertyDefinition(td1, "pd12", td2);
		PropertyDefinition pd21 = new PropertyDefinition(td2, "pd21", td1);
		pd12.reverse = pd21;
		pd21.reverse = pd12;
		pd12.setToMany(true);
		//no primaries
		
		//also set further properties for the definitions (pd12<->pd21)
		pd12.description = "DESC";
		pd21.responsible = "RESP";
		
		//(important!) hook listeners
		kmgr.hookListeners();
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		assertEquals(td1,  type1.td);
		TypeFacade type2 = types.get(1);
		assertEquals(td2, type2.td);
		
		//get relation facade
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(1, rels.size());
		Iterator<RelationFacade> it = rels.iterator();
		RelationFacade facade = it.next();
		//test values
		assertEquals(type1,facade.end1);
		assertEquals(type2,facade.end2);
		assertEquals(pd12,facade.pd1);
		assertEquals(pd21,facade.pd2);
		assertEquals(pd12.getName(),facade.name1);
		assertEquals(pd21.getName(),facade.name2);
		assertEquals(RelationFacade.TO_ONE,facade.cardinality[0]);
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[1]);
		assertEquals("DESC",facade.desc);
		assertEquals("RESP",facade.resp);

		//set new cardinality at both(!) ends
		facade.setCardinality(1,RelationFacade.TO_ONE);
		facade.setCardinality(0,RelationFacade.TO_MANY);
		
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);
		
		//now, refresh property facade by controller fine
		controller.refresh();

		//controller should have only one changed relation
		assertEquals(1, modifier.relationList.keySet().size());
		assertEquals(facade, modifier.relationList.keySet().iterator().next());
		
		//test values
		assertEquals(type1,facade.end1);
		assertEquals(type2,facade.end2);
		assertEquals(pd12,facade.pd1);
		assertEquals(pd21,facade.pd2);
		assertEquals(pd12.getName(),facade.name1);
		assertEquals(pd21.getName(),facade.name2);
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[0]);
		assertEquals(RelationFacade.TO_ONE,facade.cardinality[1]);
		assertEquals("DESC",facade.desc);
		assertEquals("RESP",facade.resp);

		//controller should have now two events of same rel
		Map<RelationEventKey, RelationEvent> map = modifier.relationList.get(facade);
		assertEquals(2,map.size());
		assertEquals(facade,map.get(RelationEventKey.cardinalityChanged0).rel);
		assertEquals(facade,map.get(RelationEventKey.cardinalityChanged1).rel);
		
		//check typedefinitions
		assertEquals(false, pd12.isToMany());
		assertEquals(true, pd21.isToMany());
	
		//description and responsible stay at their definitions
		assertEquals("DESC", pd12.description);
		assertEquals(null, pd21.description);
		assertEquals(null, pd12.responsible);
		assertEquals("RESP", pd21.responsible);

		//get records from modifier and test them, too
		assertEquals(2, records.size());
		MMHistoryDataRecord record = records.get(0);
		String text = "MMAdminHistory.relStateChanged.Text(Type2.pd21, RelationStateKeys.relStateToMany.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
		record = records.get(1);
		text = "MMAdminHistory.relStateChanged.Text(Type1.pd12, RelationStateKeys.relStateToOne.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		bos = new ByteArrayOutputStream();
		stream = new DataOutputStream(bos);
		record.marshal(stream);
		record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}

	/**
	 * Moving a one-sided to-many property to the other type (0,2 -> 2,0) removes pd12 from Type1.
	 * A new to-many pd21 named "type1" is created on Type2 and takes over DESC and RESP.
	 */
	@Test
	public void testChangeRelationStateBothSidesToNone() throws Exception {
		//create a one-sided to-many relation and move it to the other side
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		
		//create one sided property
		// --> cardinality 0,2
		PropertyDefinition pd12 = new PropertyDefinition(td1, "type2", td2);
		pd12.setToMany(true);
		//pd21 == null
		
		//also set further properties for the definitions
		pd12.description = "DESC";
		pd12.responsible = "RESP";
		
		//(important!) hook listeners
		kmgr.hookListeners();
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		assertEquals(td1,  type1.td);
		TypeFacade type2 = types.get(1);
		assertEquals(td2, type2.td);
		
		//get relation facade
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(1, rels.size());
		Iterator<RelationFacade> it = rels.iterator();
		RelationFacade facade = it.next();
		//test values
		assertEquals(type1,facade.end1);
		assertEquals(type2,facade.end2);
		assertEquals(pd12,facade.pd1);
		assertEquals(null,facade.pd2);
		assertEquals(pd12.getName(),facade.name1);
		assertEquals("   ",facade.name2);
		assertEquals(RelationFacade.NONE,facade.cardinality[0]);
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[1]);
		assertEquals("DESC",facade.desc);
		assertEquals("RESP",facade.resp);

		//set new cardinality at both(!) ends (0,2 -> 2,0)
		facade.setCardinality(1,RelationFacade.NONE);
		facade.setCardinality(0,RelationFacade.TO_MANY);
		
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);
		
		//now, refresh property facade by controller fine
		controller.refresh();

		//check typedefinitions
		assertEquals(0, td1.getPropDefs().length);
		assertEquals(1, td2.getPropDefs().length);
		PropertyDefinition pd21 = td2.getPropDefs()[0];
		
		assertEquals(true, pd21.isToMany());
		// description and responsible move to the newly created pd21, because pd12, which held
		// them, was removed.
		assertEquals("DESC", pd21.description);
		assertEquals("RESP", pd21.responsible);
	
		//controller should have only one changed relation
		assertEquals(1, modifier.relationList.keySet().size());
		assertEquals(facade, modifier.relationList.keySet().iterator().next());

		//test values
		assertEquals(type1,facade.end1);
		assertEquals(type2,facade.end2);
		assertEquals(null,facade.pd1);
		assertEquals(pd21,facade.pd2);
		assertEquals("   ",facade.name1);
		assertEquals(pd21.getName(),facade.name2);
		assertEquals(RelationFacade.TO_MANY,facade.cardinality[0]);
		assertEquals(RelationFacade.NONE,facade.cardinality[1]);
		assertEquals("DESC",facade.desc);
		assertEquals("RESP",facade.resp);
		
		//controller should have now two events of same rel
		Map<RelationEventKey, RelationEvent> map = modifier.relationList.get(facade);
		assertEquals(2,map.size());
		assertEquals(facade,map.get(RelationEventKey.cardinalityChanged0).rel);
		assertEquals(facade,map.get(RelationEventKey.cardinalityChanged1).rel);
		
		//get records from modifier and test them, too
		assertEquals(2, records.size());
		MMHistoryDataRecord record = records.get(0);
		String text = "MMAdminHistory.relStateChanged.Text(Type2.type1, RelationStateKeys.relStateToMany.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
		record = records.get(1);
		text = "MMAdminHistory.relStateChanged.Text(Type1.type2, RelationStateKeys.relStateNone.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		bos = new ByteArrayOutputStream();
		stream = new DataOutputStream(bos);
		record.marshal(stream);
		record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}

	/**
	 * Removing the only property of a one-sided relation leaves Type1 with no property. The event
	 * is still cardinalityChanged1, not deleted.
	 */
	@Test
	public void testChangeRelationStateToNoneWOReverse() throws Exception {
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		//create types and properties
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		//create properties
		PropertyDefinition pdh = new PropertyDefinition(td1, "pdh", td2);
		//change to many side
		pdh.setToMany(true);
		
		//(important!) hook listeners
		kmgr.hookListeners();
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		assertEquals(td1,  type1.td);
		TypeFacade type2 = types.get(1);
		assertEquals(td2, type2.td);
		
		//get relation facade
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(1, rels.size());
		Iterator<RelationFacade> it = rels.iterator();
		RelationFacade facade = it.next();
		
		//set cardinality[1] to 0 and so remove the attribute
		facade.setCardinality(1,RelationFacade.NONE);
		
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);
		
		//now, refresh property facade by controller fine
		controller.refresh();

		//controller should have only one changed relation
		assertEquals(1, modifier.relationList.keySet().size());
		assertEquals(facade, modifier.relationList.keySet().iterator().next());

		//controller should have now one event of same rel
		Map<RelationEventKey, RelationEvent> map = modifier.relationList.get(facade);
		assertEquals(1,map.size());
		assertEquals(facade,map.get(RelationEventKey.cardinalityChanged1).rel);
		
		//check typedefinitions
		assertEquals(0, td1.getPropDefs().length);

		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		String text = "MMAdminHistory.relStateChanged.Text(Type1.pdh, RelationStateKeys.relStateNone.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}

	/**
	 * Removing one end of a two-sided to-one pair clears the reverse link on the surviving
	 * definition.
	 */
	@Test
	public void testChangeRelationStateToNoneWReverse() throws Exception {
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		//create types and properties
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		//create properties
		PropertyDefinition pdh = new PropertyDefinition(td1, "pdh", td2);
		PropertyDefinition pdr = new PropertyDefinition(td2, "pdr", td1);
		pdh.reverse = pdr;
		pdr.reverse = pdh;
		
		//(important!) hook listeners
		kmgr.hookListeners();
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(2, types.size());
		TypeFacade type1 = types.get(0);
		assertEquals(td1,  type1.td);
		TypeFacade type2 = types.get(1);
		assertEquals(td2, type2.td);
		
		//get relation facade
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(1, rels.size());
		Iterator<RelationFacade> it = rels.iterator();
		RelationFacade facade = it.next();
		
		//set cardinality[1] to 0 and so remove the attribute
		facade.setCardinality(1,RelationFacade.NONE);
		
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);
		
		//now, refresh property facade by controller fine
		controller.refresh();

		//controller should have only one changed relation
		assertEquals(1, modifier.relationList.keySet().size());
		assertEquals(facade, modifier.relationList.keySet().iterator().next());

		//controller should have now one event of same rel
		Map<RelationEventKey, RelationEvent> map = modifier.relationList.get(facade);
		assertEquals(1,map.size());
		assertEquals(facade,map.get(RelationEventKey.cardinalityChanged1).rel);
		
		//check typedefinitions
		assertEquals(0, td1.getPropDefs().length);
		assertEquals(pdr, td2.getPropDefs()[0]);
		assertEquals(null, pdr.reverse);

		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		String text = "MMAdminHistory.relStateChanged.Text(Type1.pdh, RelationStateKeys.relStateNone.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}
		
	/**
	 * setPrntChld switches a type's parent/child self-relation. The values used are 0 for none, 1
	 * for children to-many with parent to-one, and 2 for both to-many. These match the oldInt
	 * values asserted in the following tests.
	 */
	@Test
	public void testChangeParentChildStateNoneToOne() throws Exception {
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		//create types and properties
		TypeDefinition td = new TypeDefinition();
		td.setName("Type1");
	    //add type to metamodel
		mm.addType(td);
		
		//(important!) hook listeners for the parent/child functionality
		kmgr.hookListeners();
	
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(1, types.size());
		TypeFacade facade = types.get(0);
		assertEquals(td,  facade.td);
		//change property attribute of par/child property for the type
		facade.setPrntChld(1);

		//convert part edits into raw model changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);

		//now, refresh property facade by controller fine
		controller.refresh();
		//test changed elements in modifier
		//controller should have now one event of same type
		assertEquals(1, modifier.typeList.keySet().size());
		assertEquals(facade, modifier.typeList.keySet().iterator().next());
		Map<TypeEventKey,TypeEvent> map = modifier.typeList.get(facade);
		assertEquals(1,map.size());
		assertEquals(TypeEventKey.parentChildChanged, map.keySet().iterator().next());
		assertEquals(facade, map.get(TypeEventKey.parentChildChanged).type);
		
		//check created property definitions
		assertEquals(2, td.getPropDefs().length);
		// The created pair lives on the type itself. "children" comes before "parent", and each is
		// the other's reverse.
		PropertyDefinition children = td.getPropDefs()[0];
		assertEquals("children", children.getName());
		PropertyDefinition parent = td.getPropDefs()[1];
		assertEquals("parent", parent.getName());
		assertEquals(td, parent.getType());
		assertEquals(td, children.getType());
		assertEquals(parent, children.reverse);
		assertEquals(children, parent.reverse);
		
		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		String text = "MMAdminHistory.typePrntChldChanged.Text(Type1, RelationStateKeys.pcStateToOne.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}

	@Test
	public void testChangeParentChildStateNoneToMany() throws Exception {
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		//create types and properties
		TypeDefinition td = new TypeDefinition();
		td.setName("Type1");
	    //add type to metamodel
		mm.addType(td);
		
		//(important!) hook listeners for the parent/child functionality
		kmgr.hookListeners();
	
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(1, types.size());
		TypeFacade facade = types.get(0);
		assertEquals(td,  facade.td);
		//change property attribute of par/child property for the type
		facade.setPrntChld(2);

		//convert part edits into raw model changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);

		//now, refresh property facade by controller fine
		controller.refresh();
		//test changed elements in modifier
		//controller should have now one event of same type
		assertEquals(1, modifier.typeList.keySet().size());
		assertEquals(facade, modifier.typeList.keySet().iterator().next());
		Map<TypeEventKey,TypeEvent> map = modifier.typeList.get(facade);
		assertEquals(1,map.size());
		assertEquals(TypeEventKey.parentChildChanged, map.keySet().iterator().next());
		assertEquals(facade, map.get(TypeEventKey.parentChildChanged).type);
		// oldInt holds the previous parent/child setting, and it is 0 when the type had no such
		// properties.
		assertEquals(0, map.get(TypeEventKey.parentChildChanged).oldInt);
		
		//check created property definitions
		assertEquals(2, td.getPropDefs().length);
		PropertyDefinition children = td.getPropDefs()[0];
		assertEquals("children", children.getName());
		PropertyDefinition parent = td.getPropDefs()[1];
		assertEquals("parent", parent.getName());
		assertEquals(td, parent.getType());
		assertEquals(td, children.getType());
		assertEquals(parent, children.reverse);
		assertEquals(children, parent.reverse);
		
		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		String text = "MMAdminHistory.typePrntChldChanged.Text(Type1, RelationStateKeys.pcStateToMany.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}

	@Test
	public void testChangeParentChildStateOneToNone() throws Exception {
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		//create types and properties
		TypeDefinition td = new TypeDefinition();
		td.setName("Type1");
	    //add types to metamodel
		mm.addType(td);
		PropertyDefinition children = new PropertyDefinition(td,"children",td);
		PropertyDefinition parent = new PropertyDefinition(td,"parent",td);
		children.reverse = parent;
		parent.reverse = children;
		// children to-many with parent to-one is the state that reads back as setting 1, as the
		// oldInt check below shows.
		children.setToMany(true);
		
		//create element and fill props
		TypeManager tm = kmgr.getTypeManager(td); 
		TypedElement te1 = tm.loadElement(0);
		TypedElement te21 = tm.loadElement(1);
		TypedElement te22 = tm.loadElement(2);
		PropertyHandler.setFieldEntry(te1, children, te21);
		PropertyHandler.setFieldEntry(te1, children, te22);
		//value should be te1
		assertEquals(te1, te21.getProperty(parent));
		assertEquals(te1, te22.getProperty(parent));
		
		//(important!) hook listeners for the parent/child functionality
		kmgr.hookListeners();
	
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(1, types.size());
		TypeFacade facade = types.get(0);
		assertEquals(td,  facade.td);
		//change property attribute of par/child property for the type
		facade.setPrntChld(0);

		//convert part edits into raw model changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);

		//now, refresh property facade by controller fine
		controller.refresh();
		//test changed elements in modifier
		//controller should have now one event of same type
		assertEquals(1, modifier.typeList.keySet().size());
		assertEquals(facade, modifier.typeList.keySet().iterator().next());
		Map<TypeEventKey,TypeEvent> map = modifier.typeList.get(facade);
		assertEquals(1,map.size());
		assertEquals(TypeEventKey.parentChildChanged, map.keySet().iterator().next());
		assertEquals(facade, map.get(TypeEventKey.parentChildChanged).type);
		assertEquals(1, map.get(TypeEventKey.parentChildChanged).oldInt);
		
		//check removed property definitions
		assertEquals(0, td.getPropDefs().length);
		// Removing the pair clears the values on every element, which makes tm dirty.
		assertEquals(true, tm.isDirty());
		//check also elements and type manager
		assertEquals(null, te1.getValueIfExist(children));
		assertEquals(null, te21.getValueIfExist(parent));
		assertEquals(null, te22.getValueIfExist(parent));
		
		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		String text = "MMAdminHistory.typePrntChldChanged.Text(Type1, RelationStateKeys.pcStateNone.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}

	@Test
	public void testChangeParentChildStateManyToNone() throws Exception {
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		//create types and properties
		TypeDefinition td = new TypeDefinition();
		td.setName("Type1");
	    //add types to metamodel
		mm.addType(td);
		PropertyDefinition children = new PropertyDefinition(td,"children",td);
		PropertyDefinition parent = new PropertyDefinition(td,"parent",td);
		children.reverse = parent;
		parent.reverse = children;
		children.setToMany(true);
		parent.setToMany(true);
		
		//create element and fill props
		TypeManager tm = kmgr.getTypeManager(td); 
		TypedElement te11 = tm.loadElement(0);
		TypedElement te12 = tm.loadElement(1);
		TypedElement te21 = tm.loadElement(2);
		TypedElement te22 = tm.loadElement(3);
		
		PropertyHandler.setFieldEntry(te11, children, te21);
		PropertyHandler.setFieldEntry(te11, children, te22);
		PropertyHandler.setFieldEntry(te12, children, te21);
		PropertyHandler.setFieldEntry(te12, children, te22);
		
		//(important!) hook listeners for the parent/child functionality
		kmgr.hookListeners();
	
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(1, types.size());
		TypeFacade facade = types.get(0);
		assertEquals(td,  facade.td);
		//change property attribute of par/child property for the type
		facade.setPrntChld(0);

		//convert part edits into raw model changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);

		//now, refresh property facade by controller fine
		controller.refresh();
		//test changed elements in modifier
		//controller should have now one event of same type
		assertEquals(1, modifier.typeList.keySet().size());
		assertEquals(facade, modifier.typeList.keySet().iterator().next());
		Map<TypeEventKey,TypeEvent> map = modifier.typeList.get(facade);
		assertEquals(1,map.size());
		assertEquals(TypeEventKey.parentChildChanged, map.keySet().iterator().next());
		assertEquals(facade, map.get(TypeEventKey.parentChildChanged).type);
		assertEquals(2, map.get(TypeEventKey.parentChildChanged).oldInt);
		
		//check removed property definitions
		assertEquals(0, td.getPropDefs().length);
		assertEquals(true, tm.isDirty());
		//check also elements and type manager
		assertEquals(null, te11.getValueIfExist(children));
		assertEquals(null, te12.getValueIfExist(children));
		assertEquals(null, te21.getValueIfExist(parent));
		assertEquals(null, te22.getValueIfExist(parent));
		
		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		String text = "MMAdminHistory.typePrntChldChanged.Text(Type1, RelationStateKeys.pcStateNone.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}

	@Test
	public void testChangeParentChildStateOneToMany() throws Exception {
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		//create types and properties
		TypeDefinition td = new TypeDefinition();
		td.setName("Type1");
	    //add types to metamodel
		mm.addType(td);
		PropertyDefinition children = new PropertyDefinition(td,"children",td);
		PropertyDefinition parent = new PropertyDefinition(td,"parent",td);
		children.reverse = parent;
		parent.reverse = children;
		// setPrntChld(2) turns parent to-many. Each former single parent becomes a one-entry list,
		// and the children lists stay unchanged.
		children.setToMany(true);
		
		//create element and fill props
		TypeManager tm = kmgr.getTypeManager(td); 
		TypedElement te11 = tm.loadElement(1);
		TypedElement te12 = tm.loadElement(2);
		TypedElement te21 = tm.loadElement(3);
		TypedElement te22 = tm.loadElement(4);
		TypedElement te23 = tm.loadElement(5);
		TypedElement te24 = tm.loadElement(6);
		PropertyHandler.setFieldEntry(te11, children, te21);
		PropertyHandler.setFieldEntry(te11, children, te22);
		PropertyHandler.setFieldEntry(te12, children, te23);
		PropertyHandler.setFieldEntry(te12, children, te24);
		//values (--> parent)
		assertEquals(te11, te21.getProperty(parent));
		assertEquals(te11, te22.getProperty(parent));
		assertEquals(te12, te23.getProperty(parent));
		assertEquals(te12, te24.getProperty(parent));
		
		//(important!) hook listeners for the parent/child functionality
		kmgr.hookListeners();
	
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(1, types.size());
		TypeFacade facade = types.get(0);
		assertEquals(td,  facade.td);
		//change property attribute of par/child property for the type
		facade.setPrntChld(2);

		//convert part edits into raw model changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);

		//now, refresh property facade by controller fine
		controller.refresh();
		//test changed elements in modifier
		//controller should have now one event of same type
		assertEquals(1, modifier.typeList.keySet().size());
		assertEquals(facade, modifier.typeList.keySet().iterator().next());
		Map<TypeEventKey,TypeEvent> map = modifier.typeList.get(facade);
		assertEquals(1,map.size());
		assertEquals(TypeEventKey.parentChildChanged, map.keySet().iterator().next());
		assertEquals(facade, map.get(TypeEventKey.parentChildChanged).type);
		assertEquals(1, map.get(TypeEventKey.parentChildChanged).oldInt);
		
		//type manager should be dirty now
		assertEquals(true, tm.isDirty());
		//check also elements
		assertEquals(null, te11.getValueIfExist(parent));
		assertEquals(null, te12.getValueIfExist(parent));
		//test parent properties
		List<IListEntry> list = ((PropertyList)te21.getProperty(parent)).list;
		assertEquals(1, list.size());
		assertEquals(te11, list.get(0));
		assertEquals(null, te21.getValueIfExist(children));
		//test parent properties
		list = ((PropertyList)te22.getProperty(parent)).list;
		assertEquals(1, list.size());
		assertEquals(te11, list.get(0));
		assertEquals(null, te22.getValueIfExist(children));
		//test parent properties
		list = ((PropertyList)te23.getProperty(parent)).list;
		assertEquals(1, list.size());
		assertEquals(te12, list.get(0));
		assertEquals(null, te23.getValueIfExist(children));
		//test parent properties
		list = ((PropertyList)te24.getProperty(parent)).list;
		assertEquals(1, list.size());
		assertEquals(te12, list.get(0));
		assertEquals(null, te24.getValueIfExist(children));

		//test children properties
		list = ((PropertyList)te11.getProperty(children)).list;
		assertEquals(2, list.size());
		assertEquals(te21, list.get(0));
		assertEquals(te22, list.get(1));
		//test children properties
		list = ((PropertyList)te12.getProperty(children)).list;
		assertEquals(2, list.size());
		assertEquals(te23, list.get(0));
		assertEquals(te24, list.get(1));
		
		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		String text = "MMAdminHistory.typePrntChldChanged.Text(Type1, RelationStateKeys.pcStateToMany.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}

	@Test
	public void testChangeParentChildStateManyToOne() throws Exception {
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		//create types and properties
		TypeDefinition td = new TypeDefinition();
		td.setName("Type1");
	    //add types to metamodel
		mm.addType(td);
		PropertyDefinition children = new PropertyDefinition(td,"children",td);
		PropertyDefinition parent = new PropertyDefinition(td,"parent",td);
		children.reverse = parent;
		parent.reverse = children;
		children.setToMany(true);
		parent.setToMany(true);
		
		//create element and fill props
		TypeManager tm = kmgr.getTypeManager(td); 
		TypedElement te11 = tm.loadElement(1);
		TypedElement te12 = tm.loadElement(2);
		TypedElement te13 = tm.loadElement(3);
		TypedElement te14 = tm.loadElement(4);
		TypedElement te21 = tm.loadElement(5);
		TypedElement te22 = tm.loadElement(6);
		TypedElement te23 = tm.loadElement(7);
		
		// The parent lists before the change are te21 -> [te11, te12, te14], te22 -> [te11, te13]
		// and te23 -> [te12]. Switching parent to to-one keeps the first entry of each list: te21
		// -> te11, te22 -> te11 and te23 -> te12. The children lists follow that result: te11 ->
		// [te21, te22], te12 -> [te23], and te13 and te14 become empty.
		PropertyHandler.setFieldEntry(te11, children, te21);
		PropertyHandler.setFieldEntry(te12, children, te21);
		PropertyHandler.setFieldEntry(te11, children, te22);
		PropertyHandler.setFieldEntry(te13, children, te22);
		PropertyHandler.setFieldEntry(te12, children, te23);
		PropertyHandler.setFieldEntry(te14, children, te21);
		//test element and their states
		List<TypedElement> list = PropertyHandler.getRelatedAsList(te21, parent);
		assertEquals(3, list.size());
		assertEquals(te11, list.get(0));
		assertEquals(te12, list.get(1));
		assertEquals(te14, list.get(2));
		list = PropertyHandler.getRelatedAsList(te22, parent);
		assertEquals(2, list.size());
		assertEquals(te11, list.get(0));
		assertEquals(te13, list.get(1));
		list = PropertyHandler.getRelatedAsList(te23, parent);
		assertEquals(1, list.size());
		assertEquals(te12, list.get(0));
		
		//(important!) hook listeners for the parent/child functionality
		kmgr.hookListeners();
	
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(1, types.size());
		TypeFacade facade = types.get(0);
		assertEquals(td,  facade.td);
		//change property attribute of par/child property for the type
		facade.setPrntChld(1);

		//convert part edits into raw model changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);

		//now, refresh property facade by controller fine
		controller.refresh();
		//test changed elements in modifier
		//controller should have now one event of same type
		assertEquals(1, modifier.typeList.keySet().size());
		assertEquals(facade, modifier.typeList.keySet().iterator().next());
		Map<TypeEventKey,TypeEvent> map = modifier.typeList.get(facade);
		assertEquals(1,map.size());
		assertEquals(TypeEventKey.parentChildChanged, map.keySet().iterator().next());
		assertEquals(facade, map.get(TypeEventKey.parentChildChanged).type);
		assertEquals(2, map.get(TypeEventKey.parentChildChanged).oldInt);
		
		//type manager should be dirty now
		assertEquals(true, tm.isDirty());
		//test also elements
		assertEquals(null, te11.getValueIfExist(parent));
		List<IListEntry> childList = ((PropertyList)te11.getProperty(children)).list;
		assertEquals(2, childList.size());
		assertEquals(te21, childList.get(0));
		assertEquals(te22, childList.get(1));
		assertEquals(null, te12.getValueIfExist(parent));
		childList = ((PropertyList)te12.getProperty(children)).list;
		assertEquals(1, childList.size());
		assertEquals(te23, childList.get(0));
		assertEquals(null, te13.getValueIfExist(parent));
		childList = ((PropertyList)te13.getProperty(children)).list;
		// te13 and te14 keep an empty children list rather than no value.
		assertEquals(0, childList.size());
		assertEquals(null, te14.getValueIfExist(parent));
		childList = ((PropertyList)te14.getProperty(children)).list;
		assertEquals(0, childList.size());
		//changed relations
		assertEquals(te11, te21.getValueIfExist(parent));
		assertEquals(null, te21.getValueIfExist(children));
		assertEquals(te11, te22.getValueIfExist(parent));
		assertEquals(null, te22.getValueIfExist(children));
		assertEquals(te12, te23.getValueIfExist(parent));
		assertEquals(null, te23.getValueIfExist(children));
		
		//get records from modifier and test them, too
		assertEquals(1, records.size());
		MMHistoryDataRecord record = records.get(0);
		String text = "MMAdminHistory.typePrntChldChanged.Text(Type1, RelationStateKeys.pcStateToOne.Text)";
		assertEquals(text, record.toString());
		//test marshalling
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bos);
		record.marshal(stream);
		MMHistoryDataRecord record2 = MMHistoryDataRecord.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(text, record2.toString());
	}

	/**
	 * Edits that net to nothing must leave all three event maps empty and produce no records. The
	 * cases are a relation created and deleted in one session, a cardinality changed and set back,
	 * and a cardinality set to its current value.
	 */
	@Test
	public void testNoChange() throws Exception {
		//edits that cancel each other out must not produce any change
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		ModelKernelManager kmgr = (ModelKernelManager)env.getComponent("KernelManager");
		
		//create types and properties
		TypeDefinition td1 = new TypeDefinition();
		TypeDefinition td2 = new TypeDefinition();
		TypeDefinition td3 = new TypeDefinition();
		td1.setName("Type1");
		td2.setName("Type2");
		td3.setName("Type3");
	    //add types to metamodel
		mm.addType(td1);
		mm.addType(td2);
		mm.addType(td3);
		//create properties (relation 1 from t1 to t2)
		PropertyDefinition pd12 = new PropertyDefinition(td1, "type2", td2);
		PropertyDefinition pd21 = new PropertyDefinition(td2, "type1", td1);
		pd12.reverse = pd21;
		pd21.reverse = pd12;
		//relation 2 from t2 to t3
		PropertyDefinition pd23 = new PropertyDefinition(td2, "type3", td3);
		pd23.setToMany(true); //change it to many side
		
		//(important!) hook listeners
		kmgr.hookListeners();
		
		//create MetaModelEditor
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		
		//get the m,m facades for the types and their relations
		List<TypeFacade> types = controller.getVisibleTypes();
		assertEquals(3, types.size());
		TypeFacade type1 = types.get(0);
		assertEquals(td1,  type1.td);
		TypeFacade type2 = types.get(1);
		assertEquals(td2, type2.td);
		TypeFacade type3 = types.get(2);
		assertEquals(td3, type3.td);
		
		//get relation facades
		Set<RelationFacade> rels = controller.getVisibleRelations();
		assertEquals(2, rels.size());
		Iterator<RelationFacade> it = rels.iterator();
		RelationFacade firstRel = it.next();
		// The Set's iteration order is not fixed, so the two facades are told apart by the name of
		// end1.
		boolean isT1 = firstRel.end1.name.equals("Type1");
		RelationFacade facade12 = isT1?firstRel:it.next();
		RelationFacade facade23 = isT1?it.next():firstRel;
		
		assertEquals(type1,facade12.end1);
		assertEquals(type2,facade12.end2);
		assertEquals(pd12,facade12.pd1);
		assertEquals(pd21,facade12.pd2);
		assertEquals(RelationFacade.TO_ONE,facade12.cardinality[0]);
		assertEquals(RelationFacade.TO_ONE,facade12.cardinality[1]);
		assertEquals(type2,facade23.end1);
		assertEquals(type3,facade23.end2);
		assertEquals(pd23,facade23.pd1);
		assertEquals(null,facade23.pd2);
		assertEquals(RelationFacade.NONE,facade23.cardinality[0]);
		assertEquals(RelationFacade.TO_MANY,facade23.cardinality[1]);
		
		// -- first change: add new relation from t1 to t3, change its cardinality and delete it again
		RelationFacade facade13 = type1.createNewRelation(type3);
		// A cardinality edit on a relation that is deleted again before implementation disappears
		// along with it.
		facade13.setCardinality(1,RelationFacade.TO_MANY);
		facade13.delete();
		
		// -- second change: change cardinality[0] of facade12 to many
		facade12.setCardinality(0,RelationFacade.TO_MANY);
		// -- third change: set it back to the start cardinality
		facade12.setCardinality(0,RelationFacade.TO_ONE);
		
		// -- fourth change: set cardinality[1] of facade23 to its current value
		facade23.setCardinality(1,RelationFacade.TO_MANY);

		//convert part edits into raw model changes
		MetaModelModifier modifier = new MetaModelModifier(controller);
		List<MMHistoryDataRecord> records = modifier.implementChanges(null);
		
		controller.refresh();
		
		//modifier lists should be completely empty now
		Set<TypeFacade> typeSet = modifier.typeList.keySet();
		assertEquals(0, typeSet.size());
		Set<PropertyFacade> propSet = modifier.propertyList.keySet();
		assertEquals(0, propSet.size());
		Set<RelationFacade> relSet = modifier.relationList.keySet();
		assertEquals(0, relSet.size());
				
		//get records from modifier and test them, too
		assertEquals(0, records.size());
	}

	/** Faults: a label already used at an end left the history manager detached; a history change of a removed end crashed. */
	@Test
	public void testFailedOrDroppedRelationChanges() throws Exception {
		Environment env = EnvHelper.prepareTestEnvironment();
		ModelHistoryManager hist = new ModelHistoryManager();
		env.addComponent(hist);
		hist.initialize(env);
		hist.hookEventUpdateListeners();
		TypeDefinition td1 = newType(env, "Type1"), td2 = newType(env, "Type2");
		PropertyDefinition pd = new PropertyDefinition(td1, "pd", BaseTypeFactory.getStringType());
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		List<TypeFacade> types = controller.getVisibleTypes();
		types.get(0).createNewRelation(types.get(1)).name1 = "pd"; // the label of Type1's end is taken
		try {
			new MetaModelModifier(controller).implementChanges(null);
			fail();
		} catch (de.evbenia.core.utils.InternalError e) {
		}
		TypedElement te = ((ModelKernelManager) env.getComponent("KernelManager")).getTypeManager(td1).loadElement(0);
		hist.startPropSetTransaction(null, null);
		PropertyHandler.setFieldEntry(te, pd, pd.adaptValue("x"));
		hist.commitTransaction();
		assertTrue(te.getProperty(pd) instanceof HistoryEntry); // history still follows the changes

		controller = new MMEditorController(env);
		controller.refresh();
		types = controller.getVisibleTypes();
		RelationFacade rel = types.get(0).createNewRelation(types.get(1));
		rel.saveHistory(2, true); // Type1's end
		rel.setCardinality(1, RelationFacade.NONE); // then that end is removed
		new MetaModelModifier(controller).implementChanges(null);
		assertEquals(1, td1.getPropDefs().length);
	}

	/** Fault: a member turned to the composite's direction kept its copy and history flags on the other side. */
	@Test
	public void testReversedCompositeMemberKeepsItsFlags() {
		Environment env = EnvHelper.prepareTestEnvironment();
		TypeDefinition td1 = newType(env, "Type1"), td2 = newType(env, "Type2");
		new PropertyDefinition(td1, "type2", td2);
		PropertyDefinition back = new PropertyDefinition(td2, "owner", td1);
		back.copy = true;
		back.history = 2;
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		RelationFacade member = ((RelationCompositeFacade) controller.getVisibleRelations().iterator().next()).members.getElementsWithoutNew()[1];
		assertEquals(back, member.pd2);
		assertEquals("true 2", member.copy[0] + " " + member.history[0]);
	}

	/** Fault: seen from end2, the named relations table allowed editing the side without a property, and refused the other. */
	@Test
	public void testNamedRelationsEditAllowanceSeenFromEnd2() {
		Environment env = EnvHelper.prepareTestEnvironment();
		newType(env, "Type1");
		newType(env, "Type2");
		MMEditorController controller = new MMEditorController(env);
		controller.refresh();
		List<TypeFacade> types = controller.getVisibleTypes();
		RelationFacade rel = types.get(0).createNewRelation(types.get(1));
		rel.setCardinality(0, RelationFacade.NONE); // no property at end2
		RelationConnector conn = controller.wrapRelation(rel).members;
		conn.refresh(true);
		TreeLine line = new TreeLine(new FlatDataConnector.TreeTableElement(conn, rel));
		assertEquals("true false", conn.checkEditAllowance(new TreeCell(line, conn.leftSide)) + " "
				+ conn.checkEditAllowance(new TreeCell(line, conn.rightSide)));
	}

	/** Adds an empty type of the name to the meta model of the environment. */
	static TypeDefinition newType(Environment env, String name) {
		TypeDefinition td = new TypeDefinition();
		td.setName(name);
		((MetaModelManager) env.getComponent("MetaModelManager")).getMetaModel().addType(td);
		return td;
	}
}
