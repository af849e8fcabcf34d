package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.jobs.Task;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.undo.IChangeOperation;
import de.evbenia.core.utils.InvalidArgumentException;
import de.evbenia.core.utils.ListSortedMap;
import de.evbenia.core.utils.StringUtil;
import de.evbenia.model.elements.entities.IEntryWrapper;
import de.evbenia.model.elements.entities.IFieldEntry;
import de.evbenia.model.elements.entities.IListEntry;
import de.evbenia.model.elements.entities.PropertyList;
import de.evbenia.model.elements.entities.TypedElement;
import de.evbenia.model.elements.process.ModelKernelManager;
import de.evbenia.model.elements.process.PropertyHandler;
import de.evbenia.model.evaluation.process.EvaluationException;
import de.evbenia.model.history.entities.HistoryEntry;
import de.evbenia.model.history.process.ModelHistoryManager;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.history.MMChangeEventKey;
import de.evbenia.model.metamodel.history.MMHistoryDataRecord;
import de.evbenia.model.metamodel.process.BaseTypeFactory;
import de.evbenia.model.metamodel.process.ControlledPathTypeManager;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.variables.process.VariablesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Helper class that applies all meta model modifications to the model.
 * @invariant controller != null
 * @invariant typeList != null
 * @invariant propertyList != null
 * @invariant relationList != null
 */
public class MetaModelModifier {

  // the controller
  /**
   * Reference to the controller.
   */
  private final MMEditorController controller;

  // managers
  /**
   * Reference to the kernel manager if available.
   */
  private ModelKernelManager kmgr;

  /**
   * Reference to the history manager if available.
   */
  private ModelHistoryManager hmgr;

  /**
   * Reference to the controlled path type manager if available.
   */
  private ControlledPathTypeManager cmgr;

  /**
   * Reference to the variables manager if available.
   */
  private VariablesManager vmgr;
  
  /**
   * List of type changes.
   * <br>
   * [TypeFacade, [TypeEventKey, TypeEvent]]
   */
  ListSortedMap<TypeFacade,ListSortedMap<TypeEventKey,TypeEvent>> typeList =
    new ListSortedMap<TypeFacade,ListSortedMap<TypeEventKey,TypeEvent>>();
  
  /**
   * List of property changes.
   * <br>
   * [PropertyFacade, [PropertyEventKey, PropertyEvent]]
   */
  ListSortedMap<PropertyFacade,ListSortedMap<PropertyEventKey,PropertyEvent>> propertyList =
    new ListSortedMap<PropertyFacade,ListSortedMap<PropertyEventKey,PropertyEvent>>();
  
  /**
   * List of relation changes.
   * <br>
   * [RelationFacade, [RelationEventKey, RelationEvent]]
   */
  ListSortedMap<RelationFacade,ListSortedMap<RelationEventKey,RelationEvent>> relationList =
    new ListSortedMap<RelationFacade,ListSortedMap<RelationEventKey,RelationEvent>>();

  /**
   * Creates a new <code>MetaModelModifier</code>.
   * @param controller the controller
   */
  public MetaModelModifier(MMEditorController controller) {
    // Each manager stays null when the controller has no environment. The helpers below check kmgr
    // and hmgr for null; vmgr and cmgr are used without a check.
    this.controller = controller;
    
    if (controller.env != null) {
      kmgr = (ModelKernelManager) controller.env.getComponent("KernelManager");
      hmgr = (ModelHistoryManager) controller.env.getComponent("HistoryManager");
      cmgr = (ControlledPathTypeManager) controller.env.getComponent("ControlledPathTypeManager");
      vmgr = (VariablesManager) controller.env.getComponent("VariablesManager");
    }
  }

  /**
   * Implements all operations done to the underlying data model.
   * @param task the task that is used if notifications are visible in the ui
   * @return a list of history data records representing the meta model changes
   */
  public List<MMHistoryDataRecord> implementChanges(Task task) {
    // The task message is swapped only while the validation and controlled path rules are
    // activated, and the previous message is restored right after. With no task, nothing is shown.
    II18nMsg oldTaskName = null;
    if (task != null) {
      oldTaskName = task.msg;
      task.setMsg(I18NKeys.activateRulesTask);
    }
    
    // Rules are activated before any meta model change is applied. The matching path updates run
    // at the very end, once every type, property and relation change is in place.
    vmgr.globalContext.validationCtx.activateRules();
    activateControlledPathRules();

    if (task != null)
      task.setMsg(oldTaskName);
    
    // Collect Necessary Data
    for (IChangeOperation entry : controller.getAllEvents()) { 
      if (entry instanceof TypeEvent) {
        TypeEvent event = (TypeEvent) entry;
        
        // get map for the affected type
        ListSortedMap<TypeEventKey, TypeEvent> map =
          typeList.get(event.type);
        
        // create map if necessary
        if (map == null) {
          map = new ListSortedMap<TypeEventKey, TypeEvent>();
          typeList.put(event.type,map);
        }
        
        // save change
        map.put(event.key,event);
      }
      
      else if (entry instanceof PropertyEvent) {
        PropertyEvent event = (PropertyEvent) entry;
        
        // get map for the affected property
        ListSortedMap<PropertyEventKey, PropertyEvent> map =
          propertyList.get(event.prop);
        
        // create map if necessary
        if (map == null) {
          map = new ListSortedMap<PropertyEventKey, PropertyEvent>();
          propertyList.put(event.prop, map);
        }
        
        // save change
        map.put(event.key,event);
      }
      
      else if (entry instanceof RelationEvent) {
        RelationEvent event = (RelationEvent) entry;
        
        // get map for the affected relation
        ListSortedMap<RelationEventKey, RelationEvent> map =
          relationList.get(event.rel);
        
        // create map if necessary
        if (map == null) {
          map = new ListSortedMap<RelationEventKey, RelationEvent>();
          relationList.put(event.rel, map);
        }
        
        // save change
        map.put(event.key,event);
      }
    }
    
    // Disconnect History Manager
    if (hmgr != null) {
      // History update listeners stay detached while the model is rewritten below and are
      // reattached once all three change lists are processed. Every path between here and the
      // rehook has to reach it, or history stays disconnected.
      hmgr.unhookEventUpdateListeners();
    }
    
    // controller.env is dereferenced here without the null check used in the constructor.
    MetaModelManager mmm = (MetaModelManager)
      controller.env.getComponent("MetaModelManager");
    
    // List of all created history data records
    List<MMHistoryDataRecord> records = new ArrayList<MMHistoryDataRecord>();
    
    // List used to set all host types at the end of meta model modification.
    List<TypeEvent> hostChangedEvents = new ArrayList<TypeEvent>();

    // counter for renaming types whose name is already in use
      int doubleNameCounter = 1;
    
      // Types
    for (Iterator<TypeFacade> it = typeList.keyList().iterator(); it.hasNext();) {
      // typeList holds TypeFacade keys. After the loop, a facade is left in the list only if at
      // least one of its events remained effective.
      TypeFacade type = it.next();
      ListSortedMap<TypeEventKey,TypeEvent> map = typeList.get(type);
      
      // make list of sorted keys
      List<TypeEventKey> keys = new ArrayList<TypeEventKey>();
      keys.addAll(map.keyList());
      // Sorting the enum keys runs a facade's events in TypeEventKey declaration order, not in the
      // order the user made them.
      Collections.sort(keys);
      
      // execute events in order
      for (TypeEventKey key : keys) {
        TypeEvent event = map.get(key);
        
        // A slot can be empty because an earlier step of this loop cleared or removed it, e.g. a
        // created type that was also deleted.
        if (event == null)
          continue;
        
        TypeFacade facade = event.type;
        TypeDefinition td = event.type.td;

        switch (key) {
          // A created type gets the facade name only when no nameChanged event is pending;
          // otherwise the nameChanged step sets the name later. A blank name becomes "Empty", and
          // a taken name gets a suffix.
          case created: {
            // was this type deleted again?
            if (map.containsKey(TypeEventKey.deleted)) {
              // Clear Map
              map.clear();
              // Created and deleted in the same session: the type never reaches the meta model.
              // The emptied map makes the facade drop out of typeList below.
              continue;
            }

            // set initial name if no name change is pending
            if (!keys.contains(TypeEventKey.nameChanged))
              td.setName(facade.name);

            // update the color of the type
            facade.updateColor();

            // do not create an ElementType with an empty name
            if (td.getName().trim().isEmpty())
              td.setName("Empty");
            
            // append "_double" and a counter as long as the name is already in use
            while (mmm.getMetaModel().getType(td.getName()) != null) {
              // doubleNameCounter is shared by all types created in this run and appends to the
              // current name. Example: with "Task" taken, the name becomes "Task_double1". If that
              // is also taken, it becomes "Task_double1_double2". A second new "Task" later in the
              // run starts at the next counter value.
              td.setName(td.getName() + "_double" + doubleNameCounter++);
            }

            // Create type
            mmm.getMetaModel().addType(td);
            // The record below keeps the facade name, which can differ from the stored name after
            // the "Empty" or "_double" adjustment.
            Notifier.notify(MetaModelManager.TYPELIST_CHANGED);
            setTypeDirty(td);
            
            // add record
            records.add(
              new MMHistoryDataRecord(MMChangeEventKey.typeCreated,td,new String[]{facade.name}));
            continue;
          }

          case deleted: {
             // was this type created before?
            if (map.containsKey(TypeEventKey.created)) {
              // Clear events
              map.remove(TypeEventKey.created);
              // Mirror of the created case, for whichever of the two keys is handled first.
              // Nothing is applied to the meta model.
              map.remove(TypeEventKey.deleted);
              continue;
            }

            // set new task name for deleting user type
            if (task != null) {
              // oldTaskName is overwritten here and restored at the end of this case.
              oldTaskName = task.msg;
              task.setMsg(I18NKeys.removeUserTypeTask);
            }

            // remove type
            mmm.getMetaModel().removeUserType(td);
            // Records are added for the deleted type's own properties. Their deletion
            // notifications are sent later by setTypeToBeDeleted.
            records.add(new MMHistoryDataRecord(MMChangeEventKey.typeDeleted,td));

            // delete all properties and clear property lists of all element types
            for (PropertyDefinition pd : td.getPropDefs()) {
              // remove properties of deleted type
              records.add(new MMHistoryDataRecord(MMChangeEventKey.propDeleted,pd));
            }

            // clear property values, where the value type is the deleted type
            for (TypeDefinition rtd : mmm.getUserTypes()) {
              // search for removed property
              for (PropertyDefinition rpd : rtd.getPropDefs()) {
                // matching type?
                if (rpd.getType() == td) {
                  // clear property lists
                  for (TypedElement te : getElements(rtd)) {
                    // Values of other user types that point to the deleted type are cleared
                    // element by element, and then the referring property is removed. A failed
                    // clear is logged and the next element is still processed.
                    try {
                      PropertyHandler.clearPropertyList(te,rpd);
                    }
                    catch (InvalidArgumentException e) {
                      Logger.logInternalError(this,"Problem during saving of MM: Didn't clear "+
                        "property list for "+te+"."+rpd.getName(),e);
                    }
                    // ignore data type conversion exception
                    catch (EvaluationException e) {}
                  }
                  // remove property
                  rtd.removePropDef(rpd);
                  // Marks both the property owner and the deleted type dirty and informs the
                  // history manager.
                  notifyPropertyDeleted(rpd);
                  // add record
                  records.add(new MMHistoryDataRecord(MMChangeEventKey.propDeleted,rpd));
                }
              }
            }

            // set all affected type to dirty
            setTypeToBeDeleted(td);

            // reset task name
            if (task != null)
              task.setMsg(oldTaskName);
            // setTypeToBeDeleted ran above, after the property records; it flags the type's
            // elements for deletion and notifies every remaining property.
            continue;
          }

          case moved: {
            // true moved?
            if (facade.hidden ||
              (td.x == facade.loc.x && td.y == facade.loc.y)) {
              // cause of change softened
              map.remove(key);
              // Hidden facades or unchanged values drop the key. A facade whose keys are all
              // dropped is removed from typeList and does not make the meta model dirty.
              continue;
            }

            // do movement
            event.type.updateLocation();
            continue;
          }

          case resized: {
            // true resized?
            if (facade.hidden ||
              (td.x == facade.loc.x && td.y == facade.loc.y
              && td.addWidth == facade.sizeOffset.width
              && td.addHeight == facade.sizeOffset.height)) {
              // cause of change softened
              map.remove(key);
              continue;
            }

            // do resizing
            event.type.updateBounds();
            continue;
          }

          // Like the following cases, a hidden facade or an already matching value counts as no
          // change.
          case nameChanged: {
            // correct info?
            if (facade.hidden ||
              StringUtil.equal(facade.name,td.getName())) {
              // cause of change softened
              map.remove(key);
              continue;
            }

            // set new value
            String oldName = event.type.td.getName();
            // oldName is read before updateName so that the history record and the reverse-name
            // check below see the previous name.
            event.type.updateName();
            // add record
            // unless the name was changed on creating
            if (!keys.contains(TypeEventKey.created))
              records.add(new MMHistoryDataRecord(MMChangeEventKey.typeNameChanged,td,oldName));

            // Update implicit relation names, if necessary (if the relation name refers to the
            // changed type)
            oldName = StringUtil.decapitalize(oldName);
            // Reverse properties whose name still equals the decapitalized old type name follow
            // the rename. This is the default label the relation created case derives from the
            // opposite type's name. Base-type properties and properties without a reverse are
            // skipped.
            for (PropertyDefinition pd : event.type.td.getPropDefs()) {
              if (pd.getType().isBaseType())
                continue;
              PropertyDefinition rpd = pd.reverse;

              if (rpd == null)
                continue;

              String name = rpd.getName();
              if (oldName.equals(name)) {
                rpd.setName(StringUtil.decapitalize(event.type.name));
              }
            }
            continue;
          }

          case displayChanged: {
            // correct info?
            if (facade.hidden ||
              StringUtil.equal(facade.display,td.getStringRep())) {
              // cause of change softened
              map.remove(key);
              continue;
            }

            // set new value
            event.type.updateDisplay();
            continue;
          }
          
          // An empty facade host type matches a type with no host (null is compared as "").
          case hostTypeChanged: {
            // correct info?
            if (facade.hidden ||
              StringUtil.equal(facade.hostType,td.hostType != null ?
                td.hostType.getName() : "")) {
              // cause of change softened
              map.remove(key);
              continue;
            }

            // save event to be executed at the end
            hostChangedEvents.add(event);
            
            // add record
            records.add(new MMHistoryDataRecord(MMChangeEventKey.typeHostChanged,
              td,facade.hostType));
            // Host changes are applied only after all types are processed, so a host type created
            // later in this same loop can still be found by name.
            continue;
          }

          case parentChildChanged: {
            // prntChld: 0 = no parent/children pair, 1 = single parent, 2 = parent as list;
            // children is always to-many. The pair is created only when no "parent" property
            // exists yet. Children goes to position 0 and parent to position 1, and each is the
            // other's reverse.
            if (facade.prntChld != 0 && td.getPropDef("parent") == null) {
              // add parent, and child property
              PropertyDefinition children = new PropertyDefinition(td,"children",td);
              // make children first property
              td.movePropDef(children, 0);
              PropertyDefinition parent = new PropertyDefinition(td, "parent", td);
              // make parent second property
              td.movePropDef(parent,1);
              // set reverse
              parent.reverse = children;
              children.reverse = parent;
              // set composition properties
              children.setToMany(true);
              if (facade.prntChld == 2)
                parent.setToMany(true);

            } else if (facade.prntChld == 0) {
              // remove parent and child-property and clear their property lists
              PropertyDefinition parent = td.getPropDef("parent");
              PropertyDefinition children = td.getPropDef("children");
              if (parent != null) {
                td.removePropDef(parent);
                notifyPropertyDeleted(parent);
                for (TypedElement te : getElements(td)) {
                  try {
                    PropertyHandler.clearPropertyList(te,parent);
                  }
                  catch (InvalidArgumentException e) {
                    Logger.logInternalError(this,"Problem during saving of MM: Didn't clear "+
                      "property list for "+te+"."+parent.getName(),e);
                  }
                  // ignore data type conversion exception
                  catch (EvaluationException e) {}
                }
              }

              // clear children property list and remove property
              if (children != null) {
                td.removePropDef(children);
                notifyPropertyDeleted(children);
                for (TypedElement te : getElements(td)) {
                  try {
                    PropertyHandler.clearPropertyList(te,children);
                  }
                  catch (InvalidArgumentException e) {
                    Logger.logInternalError(this,"Problem during saving of MM: Didn't clear "+
                      "property list for "+te+"."+children.getName(),e);
                  }
                  // ignore data type conversion exception
                  catch (EvaluationException e) {}
                }
              }

            } else if (facade.prntChld == 2) {
              // set parent property to many and move the parent element of the object into
              // its parent list
              PropertyDefinition parent = td.getPropDef("parent");
              if (!parent.isToMany()) {
                parent.setToMany(true);
                for (TypedElement te : getElements(td)) {
                  // get the parent element
                  IFieldEntry entry = te.getValueIfExist(parent);
                  if(entry instanceof IEntryWrapper)
                    entry = ((IEntryWrapper) entry).getEntry();
                  // Turning a single parent into a list: the existing parent becomes the only list
                  // entry, and elements without a parent get an empty list.
                  TypedElement related = (TypedElement) entry;
                  PropertyList list = te.newPropertyList(parent);
                  if (related != null)
                    list.list.add(related);
                }

                setTypeDirty(td);
              }

            } else if (facade.prntChld == 1) {
              // set parent property to one and move the first element of the parent list
              // to the parent property field entry and clear any other parent
              PropertyDefinition parent = td.getPropDef("parent");
              PropertyDefinition children = td.getPropDef("children");

              // Turning a parent list into a single parent. This relies on a "parent" and a
              // "children" property already existing for prntChld 1 and 2.
              if (parent.isToMany()) {
                parent.setToMany(false);
                for (TypedElement te : getElements(td)) {
                  // get the parent list
                  PropertyList list = (PropertyList) te.getValueIfExist(parent);
                  if (list != null) {

                    // isFirst stays true until a non-null parent has been stored, because of the
                    // &= at the end of the loop body. Example: list [A, B, C] gives parent A, and
                    // this element is removed from the children of B and of C. A leading entry
                    // with no value stores null and the next entry is still treated as first. A
                    // null list entry ends the scan.
                    boolean isFirst = true;
                    for (IListEntry entry : list.list) {
                      // get last entry
                      if (entry == null)
                        break;
                      if (entry instanceof IEntryWrapper)
                        entry = (IListEntry) ((IEntryWrapper) entry).getEntry();
                      TypedElement related = entry != null ? (TypedElement) entry.getValue() : null;

                      // first element? move to parent
                      if (isFirst)
                        te.setPropertyInternal(parent, related);
                      else {
                        // unrelate other parents
                        try {
                          PropertyHandler.unrelate(related, children, te);
                        }
                        // ignore data type conversion exception
                        catch (EvaluationException e) {
                          Logger.logInternalError(this,
                              "Problem during saving of MM: Could not unrelate",e);
                        }
                      }

                      isFirst &= related == null;
                    }
                  }
                }
                
                setTypeDirty(td);
              }
            }
            // The record is added for every parent/child event that is not skipped, even when the
            // branch above changed nothing.
            records.add(new MMHistoryDataRecord(MMChangeEventKey.typePrntChldChanged,
              td,facade.prntChld));
            continue;
          }

          case descriptionChanged: {
            // correct info?
            if (facade.hidden ||
              StringUtil.equal(facade.description,td.description)) {
              // cause of change softened
              map.remove(key);
              continue;
            }

            // set new value
            event.type.updateDescription();
            continue;
          }

          case responsibleChanged: {
            // correct info?
            if (facade.hidden ||
              StringUtil.equal(facade.responsible,td.responsible)) {
              // cause of change softened
              map.remove(key);
              continue;
            }

            // set new value
            event.type.updateResponsible();
            continue;
          }

          case colorChanged: {
            // correct info?
            if (facade.hidden ||
              StringUtil.equal(facade.getColorString(),td.color)) {
              // cause of change softened
              map.remove(key);
              continue;
            }

            // set new value
            event.type.updateColor();
            continue;
          }

          case historyChanged: {
            // correct info?
            if (facade.hidden || facade.history == td.history) {
              // cause of change softened
              map.remove(key);
              continue;
            }

            // set new value
            event.type.updateHistory();
            records.add(new MMHistoryDataRecord(MMChangeEventKey.typeHistoryChanged,
              td));
            continue;
          }

          case reordered: {
            mmm.moveType(td, event.target != null ? event.target.td : null);
            continue;
          }

          default:
            continue;
        }
      }

      // Removing the emptied facade through both the iterator and the map keeps the key list and
      // the map in step. The meta model is marked dirty at the end only if some facade is left in
      // one of the three lists.
      if (map.isEmpty()) {
        it.remove();
        typeList.remove(type);
      }
    }
    
    // Set host types
    for (TypeEvent event : hostChangedEvents) {
      // Host types are resolved by name against the updated meta model; see hostTypeChanged.
      event.type.td.hostType = mmm.getUserType(event.type.hostType);
    }

      // Property
    for (Iterator<PropertyFacade> it = propertyList.keyList().iterator(); it.hasNext();) {
      PropertyFacade prop = it.next();
      // Filter first: every property of a hidden type is dropped, since deleting the type already
      // handles them. A hidden property that was also created is discarded completely. Otherwise
      // only its deleted event is kept.
      ListSortedMap<PropertyEventKey,PropertyEvent> map = propertyList.get(prop);
      
      // filter
      if (prop.type.hidden) {
        // Clear Map
        map.clear();

      } else if (prop.hidden) {
        // was this created before?
        if (map.containsKey(PropertyEventKey.created)) {
          // Clear events
          it.remove();
          propertyList.remove(prop);
          continue;
        }

        // cause of change is smart
        PropertyEvent ev = map.get(PropertyEventKey.deleted);
        // When no deleted event exists, this stores a null event for the deleted key, and that key
        // is skipped in the loop below.
        map.clear();
        map.put(PropertyEventKey.deleted,ev);
      }

      // make list of sorted keys
      List<PropertyEventKey> keys = new ArrayList<PropertyEventKey>();
      keys.addAll(map.keyList());
      Collections.sort(keys);
      
      // execute events in order
      for (PropertyEventKey key : keys) {
        PropertyEvent event = map.get(key);
        
        if (event == null)
          continue;
        
        PropertyFacade facade = event.prop;
        PropertyDefinition pd = event.prop.pd;

        switch (key) {
          case created: {
             // was this created before?
            if (map.containsKey(PropertyEventKey.deleted)) {
              // Clear events
              map.remove(PropertyEventKey.created);
              map.remove(PropertyEventKey.deleted);
              continue;
            }

            // get created property type- usually a base type
            TypeDefinition type = mmm.getBaseTypes()[facade.getTargetTypeIndex()];

            // add rule and save property definition
            facade.pd = pd = new PropertyDefinition(facade.type.td,event.prop.name,type);
            setTypeDirty(pd.getOwner());

            // add property after reference property in this types property list
            if (event.ref != null) {
              // The new property goes directly after the reference property, found by identity in
              // the owner's current property array. Without a reference, it goes before the first
              // base-type property.
              int index = 0;
              PropertyDefinition[] props = facade.type.td.getPropDefs();
              for (index = 0; index < props.length; index++) {
                if (props[index] == event.ref.pd)
                  break;
              }
              if (index >= 0)
                facade.type.td.movePropDef(pd, index+1);
            } else {
              // add first element
              moveBeforeFirstBaseProp(pd);
            }

            // create controlled path type
            if (facade instanceof CPathFacade) {
              // The controlled path type replaces the base type only after the property is
              // positioned.
              pd.setType(cmgr.getCPathType(pd));
            }
            
            facade.update();
            // notify created property
            records.add(
              new MMHistoryDataRecord(MMChangeEventKey.propCreated,pd,pd.getPropName()));
            continue;
          }

          case deleted: {
            // delete property
            pd.getOwner().removePropDef(pd);

            // clear property list of element types
            for (TypedElement te : getElements(pd.getOwner())) {
              try {
                PropertyHandler.clearPropertyList(te,pd);
              }
              catch (InvalidArgumentException e) {
                Logger.logInternalError(this,"Problem during saving of MM: Didn't clear "+
                  "property list of deleted property for "+te+"."+pd.getName(),e);
              }
              // ignore data type conversion exception
              catch (EvaluationException e) {}
            }

            // notify deletion
            notifyPropertyDeleted(pd);
            records.add(new MMHistoryDataRecord(MMChangeEventKey.propDeleted,pd));
            continue;
          }

          case moved: {
            // reposition property in owner property list
            int offset = 0;
            for (PropertyDefinition cand : pd.getOwner().getPropDefs()) {
              if (cand.getType().isBaseType())
                break;
              offset++;
            }
            // The facade index is shifted by the number of leading non-base-type properties of the
            // owner. Example: with two relation properties at the top, facade index 1 becomes
            // position 3.
            int index = facade.type.props.indexOf(facade) + offset;
            facade.type.td.movePropDef(pd,index);
            continue;
          }

          case nameChanged: {
            // correct info?
            if (facade.hidden ||
              StringUtil.equal(facade.name,pd.getName())) {
              // cause of change softened
              map.remove(key);
              continue;
            }

            // set new value
            String oldName = pd.getName();
            pd.setName(event.prop.name);
            // add record
            records.add(new MMHistoryDataRecord(MMChangeEventKey.propNameChanged,
              pd,oldName));
            continue;
          }

          case typeChanged: {
            // correct info?
            if (facade.hidden || facade.targetType == pd.getType()) {
              // cause of change softened
              map.remove(key);
              continue;
            }

            // set new value
            TypeDefinition type = mmm.getBaseTypes()[facade.getTargetTypeIndex()];
            // The old type is kept for the value conversion and the history adaptation below. The
            // formatter is reset because the old pattern belonged to the old type.
            TypeDefinition oldType = pd.getType();
            pd.setType(type);
            pd.resetFormatter();
            
            // set new task name for converting types
            if (task != null) {
              oldTaskName = task.msg;
              task.setMsg(I18NKeys.convertPropertyTypeTask);
            }
            // convert all property values, that are specified
            boolean changed = false;
            for (TypedElement te : getElements(pd.getOwner())) {
              // get field entry
              IFieldEntry entry = te.getValueIfExist(pd);
              if (entry instanceof TypedElement)
                entry = ((IEntryWrapper) entry).getEntry();

              // create default value if entry is null and it is possible to have values at all
              // properties. Otherwise entry stays null.
              if (entry == null) {
                // A missing value is replaced by the old type's default converted to the new type,
                // but only for properties with a values list. Otherwise the element is skipped.
                if (pd.getValuesList() == null)
                  continue;
                try {
                  // A conversion failure leaves entry null, and the element is then left
                  // unchanged.
                  entry = pd.adaptValue(oldType.getDefaultValue());
                }
                // ignore data type conversion exception
                catch (EvaluationException e) {}
              }

              // convert entry
              if (entry != null) {
                // unwrap entry
                IFieldEntry oldEntry = entry instanceof IEntryWrapper ?
                    ((IEntryWrapper) entry).getEntry() : entry;

                IFieldEntry value = null;
                try {
                  // value is inserted without type case to the target property and the attached
                  // history is adapted if necessary
                  value = oldType.isDefaultValue(oldEntry) ?
                    pd.adaptValue(oldType.getDefaultValue()) : pd.adaptValue(oldEntry);
                }
                // ignore data type conversion exception
                catch (EvaluationException e) {
                  Logger.logInternalError(this,
                    "Problem during saving of MM: Could not convert property type for "+
                    te+"."+pd.getName(),e);
                }

                // If we are dealing with a history
                if (entry instanceof HistoryEntry) {
                  // Values with history are adapted through the history manager. Other values are
                  // written unchecked, and if a history entry turns up after writing, it is
                  // adapted as well.
                  hmgr.adaptEntry((HistoryEntry) entry,value,oldType);
                } else {
                  // set value of now converted property field unchecked to type and notify
                  // time entry
                  try {
                    PropertyHandler.setFieldEntry(te,pd,value);
                    entry = te.getValueIfExist(pd);
                    if (entry instanceof HistoryEntry) {
                      hmgr.adaptEntry((HistoryEntry) entry,value,oldType);
                    }
                  }
                  catch (InvalidArgumentException e) {
                    Logger.logInternalError(this,
                      "Problem during saving of MM: Could not convert property type for "+
                      te+"."+pd.getName(),e);
                  }
                  // ignore data type conversion exception
                  catch (EvaluationException e) {
                    Logger.logInternalError(this,
                      "Problem during saving of MM: Could not convert property type for "+
                      te+"."+pd.getName(),e);
                  }
                }
                // Set for every element with a value, whether or not its conversion succeeded. It
                // decides below whether the owner's elements are marked dirty.
                changed = true;
              }
            }

            // notify conversion
            if (hmgr != null) {
              hmgr.propTypeChanged(pd,oldType);
            }

            // reset task name
            if (task != null) {
              task.setMsg(oldTaskName);
            }

            // set also type of instances dirty, if the property value was converted
            if (changed)
              setTypeDirty(pd.getOwner());

            // The record stores the base type index of the new type, not the type itself.
            records.add(new MMHistoryDataRecord(MMChangeEventKey.propTypeChanged,
              pd,BaseTypeFactory.getTypeIndex(pd.getType())));
            continue;
          }

          case displayChanged: {
            // correct info?
            if (facade.hidden ||
              StringUtil.equal(facade.defltHeadline,pd.defltHeadline)) {
              // cause of change softened
              map.remove(key);
              continue;
            }

            // set new value
            event.prop.update();
            continue;
          }

          case fixedValuesChanged: {
            // correct info?
            if (facade.hidden ||
              StringUtil.equal(facade.fixedValues,pd.getValues())) {
              // cause of change softened
              map.remove(key);
              continue;
            }

            // set new value
            event.prop.update();
            // add record
            List<String> values = pd.getValuesList();
            records.add(new MMHistoryDataRecord(MMChangeEventKey.propFixedValuesChanged,
              pd,values != null ? StringUtil.join(values,",") : ""));
            continue;
          }

          case defaultFormatChanged: {
            // correct info?
            if (facade.hidden ||
              StringUtil.equal(facade.getFormatter().getPattern(),pd.defltFormat)) {
              // cause of change softened
              map.remove(key);
              continue;
            }

            // set new value
            event.prop.update();
            records.add(new MMHistoryDataRecord(MMChangeEventKey.propDefltFormatChanged,pd));
            continue;
          }

          case copyChanged: {
            // correct info?
            if (facade.hidden || facade.copy == pd.copy) {
              // cause of change softened
              map.remove(key);
              continue;
            }

            // set new value
            event.prop.update();
            records.add(new MMHistoryDataRecord(MMChangeEventKey.propCopyChanged,pd));
            continue;
          }

          case historyChanged: {
            // correct info?
            if (facade.hidden || facade.history == pd.history) {
              // cause of change softened
              map.remove(key);
              continue;
            }

            // set new value
            event.prop.update();
            records.add(new MMHistoryDataRecord(MMChangeEventKey.propHistoryChanged,pd));
            continue;
          }

          case uniqueChanged: {
            // correct info?
            if (facade.hidden || facade.unique == pd.unique) {
              // cause of change softened
              map.remove(key);
              continue;
            }

            // set new value
            event.prop.update();
            records.add(new MMHistoryDataRecord(MMChangeEventKey.propUniqueChanged,pd,pd.unique));
            continue;
          }

          case defltValueChanged: {
            // correct info?
            if (facade.hidden ||
              StringUtil.equal(facade.getDfltValueFacade().getTextForSave(),pd.dfltValue)) {
              // cause of change softened
              map.remove(key);
              continue;
            }

            // set new value
            event.prop.update();
            records.add(
              new MMHistoryDataRecord(MMChangeEventKey.propDefltValueChanged,pd,pd.dfltValue));
            continue;
          }

          case descriptionChanged: {
            // correct info?
            if (facade.hidden ||
              StringUtil.equal(facade.description,pd.description)) {
              // cause of change softened
              map.remove(key);
              continue;
            }

            // set new value
            event.prop.update();
            continue;
          }

          case responsibleChanged: {
            // correct info?
            if (facade.hidden ||
              StringUtil.equal(facade.responsible,pd.responsible)) {
              // cause of change softened
              map.remove(key);
              continue;
            }

            // set new value
            event.prop.update();
            continue;
          }

          case controlledPathChanged: {
            // Controlled path type definitions are initialized before the stored path is compared
            // with the facade path.
            cmgr.initializeControlledPathTypeDefinitions();
            String values = pd.getValues();
            // correct info?
            if (facade.hidden ||
              StringUtil.equal(((CPathFacade) facade).getPath(),
                values)) {
              // Cause of change is smart
              map.remove(key);
              continue;
            }

            // set new value
            event.prop.update();
            // add record
            records.add(new MMHistoryDataRecord(MMChangeEventKey.propCPathChanged,
              pd,event.prop.pd.getValues()));
            continue;
          }

          default:
            continue;
        }
      }
      
      if (map.isEmpty()) {
        it.remove();
        propertyList.remove(prop);
      }
    }

      // Relations
      for (Iterator<RelationFacade> it = relationList.keyList().iterator(); it.hasNext();) {
        RelationFacade rel = it.next();
        ListSortedMap<RelationEventKey,RelationEvent> map = relationList.get(rel);

        // make list of sorted keys
        List<RelationEventKey> keys = new ArrayList<RelationEventKey>();
        keys.addAll(map.keyList());
        Collections.sort(keys);

        // execute events in order
        for (RelationEventKey key : keys) {
          RelationEvent event = map.get(key);

          if (event == null)
            continue;

          RelationFacade facade = event.rel;
          TypeFacade owner = facade.end1;
          TypeFacade other = facade.end2;

          String name1,name2;
          PropertyDefinition pd1,pd2;
          switch (key) {
            case created: {
              // was this created before?
              if (map.containsKey(RelationEventKey.deleted)) {
                // Clear events
                map.remove(RelationEventKey.created);
                // Created and deleted in the same session: no properties are made, but rules
                // created for the relation are removed.
                map.remove(RelationEventKey.deleted);

                // delete obsolete rules if needed
                controller.deleteObsoleteRelation(rel);
                // A relation with a hidden end is skipped, but its created key stays in the map.
                continue;
              }

              // is real?
              if (owner.hidden || other.hidden) {
                // cause of change softened
                continue;
              }

              // get ends
              TypeDefinition td1 = owner.td;
              // An empty label defaults to the decapitalized name of the opposite type. A name
              // already used on either end throws an InternalError out of this method, after the
              // history listeners are reattached.
              TypeDefinition td2 = other.td;

              // get names (if default label was set, decapitalized assigned type is the new
              // reference name)
              name1 = !"".equals(facade.name1.trim()) ?
                  facade.name1.trim() : StringUtil.decapitalize(td2.getName());

              // a property with that name must not exist already
              if (td1.containsPropDef(name1)) {
                if (hmgr != null)
                  hmgr.rehookEventUpdateListeners();
                throw new de.evbenia.core.utils.InternalError("a second relation wants to be "+
                    "created with the same name: "+td1.getName()+"."+name1);
              }

              // second end
              name2 = !"".equals(facade.name2.trim()) ?
                  facade.name2.trim() : StringUtil.decapitalize(td1.getName());
              if (td2.containsPropDef(name2)) {
                if (hmgr != null)
                  hmgr.rehookEventUpdateListeners();
                throw new de.evbenia.core.utils.InternalError("a second relation wants to be "+
                    "created with the same name: "+td2.getName()+"."+name2);
              }

              // create new property definitions
              facade.pd1 = pd1 = new PropertyDefinition(td1,name1,td2);
              facade.pd2 = pd2 = new PropertyDefinition(td2,name2,td1);
              // Both ends are each other's reverse. Only cardinality[1], which belongs to pd1
              // (end1 to end2), is read here; value 2 makes pd1 to-many, and pd2 keeps its
              // default.
              pd1.reverse = pd2;
              pd2.reverse = pd1;

              // set many-to-many
              if (facade.cardinality[1] == RelationFacade.TO_MANY)
                pd1.setToMany(true);

              // add new property on top of the property list
              moveBeforeFirstBaseProp(pd1);
              // Both new properties are placed before the first base-type property of their
              // owners.
              moveBeforeFirstBaseProp(pd2);

              setTypeDirty(td1);
              setTypeDirty(td2);

              // notify created relation
              records.add(
                  new MMHistoryDataRecord(MMChangeEventKey.relCreated,pd1,pd2));
              continue;
            }

            case deleted: {
              // was this created before?
              if (map.containsKey(RelationEventKey.created)) {
                // Clear events
                map.remove(RelationEventKey.created);
                map.remove(RelationEventKey.deleted);
                continue;
              }

              // is real?
              if (owner.hidden || other.hidden) {
                // cause of change softened
                continue;
              }

              // connected properties removed and property lists cleared
              if (facade instanceof RelationCompositeFacade) {
                // A composite relation deletes every member relation. The record below uses the
                // composite facade's own pd1 and pd2.
                for (RelationFacade member :
                  ((RelationCompositeFacade)facade).members.getElementsWithoutNew())
                    deleteRelation(member);
              } else {
                deleteRelation(facade);
              }

              // notify deleted relation
              records.add(
                new MMHistoryDataRecord(MMChangeEventKey.relDeleted,facade.pd1,facade.pd2));
              continue;
            }

            case cardinalityChanged0:
            // cardinality values: 0 = no property on that end, 1 = single, 2 = multi.
            // cardinalityChanged1 acts on pd1 with cardinality[1]. cardinalityChanged0 swaps the
            // ends so that the same code acts on pd2 with cardinality[0].
            case cardinalityChanged1: {
              // remove cardinality change event if relation is already removed
              if (facade.isHidden()) {
                map.remove(key);
                continue;
              }

              // set properties according to the selected cardinality of the respective end
              int index = 1;
              name1 = facade.name1;
              pd1 = facade.pd1;
              pd2 = facade.pd2;

              // change cardinality of end1?
              if (key == RelationEventKey.cardinalityChanged0) {
                index = 0;
                owner = facade.end2;
                other = facade.end1;
                name1 = facade.name2;
                pd1 = facade.pd2;
                pd2 = facade.pd1;
              }
              int state = facade.cardinality[index];

              switch (state) {
                // property exists already?
                case RelationFacade.NONE: {
                  if (pd1 == null) {
                    // cause of change softened
                    map.remove(key);
                  }
                  else {
                    // remove property
                    pd1.getOwner().removePropDef(pd1);
                    notifyPropertyDeleted(pd1);
                    // Removing one end leaves the other as a one-way relation: its reverse link is
                    // cut, and it is no longer primary.
                    if (pd1.reverse != null) {
                      pd1.reverse.reverse = null;
                      pd1.reverse.primary = false;
                    }
                    // clear property lists
                    for (TypedElement te: getElements(pd1.getOwner())) {
                      try {
                        // Only this side's values are cleared; the reverse property remains.
                        PropertyHandler.clearOneSideRelation(te,pd1);
                      }
                      catch (InvalidArgumentException ex) {
                        Logger.logInternalError(this,"Problem during saving of MM: Could not "+
                          "clear relation value for "+te+"."+pd1.getName(),ex);
                      }
                      // maybe the cleared property had a history attached
                      catch (EvaluationException e) { }
                    }
                  }

                  // break connections internally
                  if (key == RelationEventKey.cardinalityChanged0) {
                    // The removed end is dropped from the facade, so later steps and
                    // deleteRelation treat it as absent.
                    facade.pd2 = null;
                  } else {
                    facade.pd1 = null;
                  }
                  break;
                }

                // set to single relation
                case RelationFacade.TO_ONE: {
                  // Within a one-to-one pair, this end becomes primary only if the reverse end is
                  // single and not already primary, so at most one of the two ends is primary.
                  if (pd1 != null) {
                    // set primary if reverse relation is not single
                    if (pd2 != null && !pd2.isToMany() && !pd2.primary)
                      pd1.primary = true;
                    setTypeDirty(pd1.getOwner());

                    // cause of change softened
                    if (!pd1.isToMany()) {
                      map.remove(key);
                      // Already single: the key is dropped, and continue skips the history record
                      // for it.
                      continue;
                    }
                    // set property to single relation
                    pd1.setToMany(false);
                    // property list to property
                    for (TypedElement te : getElements(pd1.getOwner())) {
                      // get value list
                      PropertyList list = (PropertyList) te.getValueIfExist(pd1);
                      if (list != null) {
                        // move related element to property and unrelate other elements
                        boolean isFirst = true;
                        // Same first-entry rule as for a single parent: the first non-null related
                        // element is stored in the property, and this element is unrelated from
                        // the others through pd2. Without a reverse end there is nothing to
                        // unrelate.
                        for (IListEntry entry : list.list) {
                          // unwrap
                          if (entry == null)
                            break;
                          if (entry instanceof IEntryWrapper)
                            entry = (IListEntry) ((IEntryWrapper) entry).getEntry();
                          TypedElement related = entry != null ? (TypedElement) entry.getValue() : null;

                          // first element? move to property
                          if (isFirst)
                            te.setPropertyInternal(pd1,related);
                          else {
                            // unrelate other parents
                            try {
                              // if reverse property is removed, already cleared
                              // because this is the same for every element
                              if (pd2 != null)
                                PropertyHandler.unrelate(related,pd2,te);
                            }
                            // ignore data type conversion exception
                            catch (EvaluationException e) {
                              Logger.logInternalError(this,
                                  "Problem during saving of MM: Could not unrelate",e);
                            }
                          }
                          isFirst &= related == null;
                        }
                      }
                    }
                  }
                  else {
                    // create property
                    pd1 = createDirectedRelation(owner,other,name1);
                    if (key == RelationEventKey.cardinalityChanged0) {
                      facade.pd2 = pd1;
                    } else {
                      facade.pd1 = pd1;
                    }
                    setTypeDirty(pd1.getOwner());

                    // recreate relation connection from this end if possible
                    if (pd2 != null) {
                      // insert reverse property
                      pd1.reverse = pd2;
                      pd2.reverse = pd1;
                      if (!pd2.isToMany() && !pd2.primary)
                        pd1.primary = true;

                      // move all related elements into property list
                      Set<Integer> eaten = new HashSet<Integer>();
                      // Rebuilding a single end from the reverse end's lists: each element takes
                      // the first related element found, and its pk goes into eaten. Example: A1
                      // and A2 both list B1, so B1 gets A1, and B1 is removed from A2's list.
                      for (TypedElement related : getElements(pd2.getOwner())){
                        try {
                          for (TypedElement te : PropertyHandler.getRelatedAsList(related,pd2)) {
                            // break possible double relation
                            if (eaten.contains(te.pk)) {
                              PropertyHandler.unrelate(related, pd2, te);
                              setTypeDirty(pd2.getOwner());
                              continue;
                            }
                            
                            // related
                            PropertyHandler.setFieldEntry(te,pd1,related);
                            eaten.add(te.pk);
                          }
                        } catch (InvalidArgumentException e) {
                          Logger.logInternalError(this,
                              "Problem during saving of MM: Could not set relation value",e);
                        }
                        // ignore data type conversion exception
                        catch (EvaluationException e) {
                          Logger.logInternalError(this,
                              "Problem during saving of MM: Could not set relation value",e);
                        }
                      }
                    }
                  }

                  // take over description and responsible slot
                  boolean reverseIsNone = (key == RelationEventKey.cardinalityChanged0 &&
                      facade.cardinality[1] == RelationFacade.NONE) ||
                      (key == RelationEventKey.cardinalityChanged1 &&
                      facade.cardinality[0] == RelationFacade.NONE);
                  // The relation's description and responsible person move to this property only
                  // when the opposite end has no property.
                  if (facade.desc != null && reverseIsNone)
                    pd1.description = facade.desc;
                  if (facade.resp != null && reverseIsNone)
                    pd1.responsible = facade.resp;

                  break;
                }

                // set to multi relation
                case RelationFacade.TO_MANY: {
                  if (pd1 != null) {
                    // cause of change softened
                    if (pd1.isToMany()) {
                      map.remove(key);
                      break;
                    }
                    // set property to multi relation
                    pd1.setToMany(true);
                    // property value to property list
                    for (TypedElement te : getElements(pd1.getOwner())) {
                      // get value in property
                      IFieldEntry entry = te.getValueIfExist(pd1);
                      // Turning single into multi: the existing value becomes the only list entry,
                      // and elements without a value get an empty list.
                      if (entry instanceof IEntryWrapper)
                        entry = ((IEntryWrapper) entry).getEntry();
                      TypedElement related = entry != null ? (TypedElement) entry.getValue() : null;

                      // move related element into now new list
                      PropertyList list = te.newPropertyList(pd1);
                      setTypeDirty(pd1.getOwner());

                      if (related != null)
                        list.list.add(related);
                    }
                  }
                  else {
                    // create property
                    pd1 = createDirectedRelation(owner,other,name1);
                    if (key == RelationEventKey.cardinalityChanged0) {
                      facade.pd2 = pd1;
                    } else {
                      facade.pd1 = pd1;
                    }

                    // recreate relation connection from this end if possible
                    if (pd2 != null) {
                      // insert reverse property
                      pd1.reverse = pd2;
                      pd2.reverse = pd1;

                      // set property to multi relation
                      pd1.setToMany(true);
                      // Every element of this end is checked against every reverse list, so the
                      // cost is the product of both element counts.
                      TypedElement[] relateds = getElements(pd2.getOwner());
                      // property value to property list
                      for (TypedElement te : getElements(pd1.getOwner())) {
                        for (TypedElement related : relateds) {
                          try {
                            // get related list
                            List<TypedElement> list =
                                PropertyHandler.getRelatedAsList(related, pd2);
                            // contains element?
                            if (list.contains(te)) {
                              // set value (same element must be removed from property)
                              IFieldEntry entry = te.getValueIfExist(pd1);
                              if (entry instanceof IEntryWrapper)
                                entry = ((IEntryWrapper) entry).getEntry();
                              if (entry == null) {
                                // The first match creates the list, and later matches are added to
                                // it.
                                te.newPropertyList(pd1).list.add(related);
                              } else {
                                ((PropertyList) entry).list.add(related);
                              }
                              setTypeDirty(pd1.getOwner());
                            }
                          } catch (InvalidArgumentException e) {
                            Logger.logInternalError(this,
                                "Problem during saving of MM: Could not set relation value for "+
                                te+"."+pd1.getName(),e);
                          }
                        }
                      }

                    }
                  }

                  // set many-to-many
                  pd1.primary = false;
                  // A to-many end is never primary, and neither is its reverse.
                  if (pd2 != null)
                    pd2.primary = false;

                  // take over description and responsible slot
                  boolean reverseIsNone = (key == RelationEventKey.cardinalityChanged0 &&
                      facade.cardinality[1] == RelationFacade.NONE) ||
                      (key == RelationEventKey.cardinalityChanged1 &&
                      facade.cardinality[0] == RelationFacade.NONE);
                  if (facade.desc != null && reverseIsNone)
                    pd1.description = facade.desc;
                  if (facade.resp != null && reverseIsNone)
                    pd1.responsible = facade.resp;

                  break;
                }
              }

              // notify cardinality change
              records.add(
                new MMHistoryDataRecord(MMChangeEventKey.relStateChanged,pd1,state));
              continue;
            }

            case nameChanged0:
            case nameChanged1: {
              name1 = key == RelationEventKey.nameChanged0 ? facade.name1 : facade.name2;
              pd1 = key == RelationEventKey.nameChanged0 ? facade.pd1 : facade.pd2;

              // correct info?
              if (facade.isHidden() || (owner != null && owner.hidden) || (other != null &&
               other.hidden) || (pd1 != null && StringUtil.equal(name1,pd1.getName()))) {
                // cause of change softened
                map.remove(key);
                continue;
              }

              // set new value
              if (pd1 != null) {
                String oldName = pd1.getName();
                pd1.setName(name1);
                // add record
                records.add(new MMHistoryDataRecord(MMChangeEventKey.propNameChanged,
                  pd1,oldName));
              }
              continue;
            }

            case copyChanged0:
            case copyChanged1: {
              // copy and history arrays are indexed the other way round from the keys:
              // copyChanged0 and historyChanged0 read index 1 and act on pd1, while the 1 keys
              // read index 0 and act on pd2.
              boolean copy = facade.copy[key == RelationEventKey.copyChanged0 ? 1 : 0];
              pd1 = key == RelationEventKey.copyChanged0 ? facade.pd1 : facade.pd2;

              // correct info? (a side whose property was removed has no pd1)
              if (pd1 == null || facade.isHidden() || owner.hidden || other.hidden || copy == pd1.copy) {
                // cause of change softened
                map.remove(key);
                continue;
              }

              // set new value
              pd1.copy = copy;
              records.add(new MMHistoryDataRecord(MMChangeEventKey.propCopyChanged,pd1));
              continue;
            }

            case historyChanged0:
            case historyChanged1: {
              int history = facade.history[key == RelationEventKey.historyChanged0 ? 1 : 0];
              pd1 = key == RelationEventKey.historyChanged0 ? facade.pd1 : facade.pd2;

              // correct info?
              try {
                if (pd1 == null || facade.isHidden() || owner.hidden || other.hidden || history == pd1.history) {
                  // cause of change softened
                  map.remove(key);
                  continue;
                }
              } catch (NullPointerException e) {
                Logger.logInternalError(this,
                    "NPE: facade:"+facade+" owner: "+owner+" other: "+other+" pd: "+pd1,e);
              }

              // set new value
              pd1.history = history;
              records.add(new MMHistoryDataRecord(MMChangeEventKey.relHistoryChanged,pd1));
              continue;
            }

            case descChanged: {
              // The description is written to pd2 when pd2 exists and already holds a description,
              // and otherwise to pd1. respChanged uses the same rule for the responsible person.
              pd1 = facade.pd2 == null ? facade.pd1 :
                  facade.pd2.description != null ? facade.pd2 : facade.pd1;
              pd1.description = facade.desc;
              continue;
            }

            case respChanged: {
              pd1 = facade.pd2 == null ? facade.pd1 :
                  facade.pd2.responsible != null ? facade.pd2 : facade.pd1;
              pd1.responsible = facade.resp;
              continue;
            }

            default:
              continue;
          }
        }

        if (map.isEmpty()) {
          it.remove();
          relationList.remove(rel);
        }
      }
    
    // Activate History Manager
    if (hmgr != null) {
      // Listeners are reattached only after all three change lists are processed.
      hmgr.rehookEventUpdateListeners();
    }

    // set changed flag in meta model manager
    if (!typeList.isEmpty() || !propertyList.isEmpty() || !relationList.isEmpty())
      mmm.dirty = true;
    
    // clear UI
    controller.clearUndoList();
    // The undo list is cleared because its events have now been applied to the model. The rule
    // paths are updated afterwards, so they see the final meta model.
    Notifier.notify(MetaModelManager.MM_CHANGED);

    // update rules
    vmgr.globalContext.validationCtx.updatePaths();
    updateControlledPathRules();
    
    // Records follow processing order: types, then properties, then relations.
    return records;
  }

  /**
   * Creates a directed relation from the owner type to the other type and moves it before the
   * first base type property of the owner.
   * @param owner the property owner type facade
   * @param other the property target type facade
   * @param name label of the directed relation
   * @return the created directed property definition
   */
  private PropertyDefinition createDirectedRelation(TypeFacade owner, TypeFacade other,
                                                    String name) {
    // The new property has no reverse, and it starts at the top of the owner's list, before the
    // first base-type property.
    PropertyDefinition pd = new PropertyDefinition(owner.td,name,other.td);

    // init at top of the ui property list
    moveBeforeFirstBaseProp(pd);
    return pd;
  }

  /**
   * Helper for deleting a relation. Also clears the property value lists of all element types
   * that have that relation.
   * @param facade the relation facade
   */
  private void deleteRelation(RelationFacade facade) {
    // Handles each end on its own, and a null end, e.g. one removed by a cardinality change, is
    // skipped. Values are cleared before the property is removed from its owner.
    PropertyDefinition pd = facade.pd1;
    // remove property and clear property lists
    if (pd != null) {
      TypeDefinition owner = pd.getOwner();
      // clear property lists
      for (TypedElement te : getElements(owner)) {
        try {
          PropertyHandler.clearPropertyList(te,pd);
        }
        catch (InvalidArgumentException e) {
          Logger.logInternalError(this,"Problem during saving of MM: Didn't clear "+
            "property list of deleted relation for "+te+"."+pd.getName(),e);
        }
        // ignore data type conversion exception
        catch (EvaluationException e) {}
      }

      owner.removePropDef(pd);
      notifyPropertyDeleted(pd);
    }
    pd = facade.pd2;
    if (pd != null) {
      TypeDefinition owner = pd.getOwner();
      // clear property lists
      for (TypedElement te : getElements(owner)) {
        try {
          PropertyHandler.clearPropertyList(te,pd);
        }
        catch (InvalidArgumentException e) {
          Logger.logInternalError(this,"Problem during saving of MM: Didn't clear "+
            "property list of deleted relation for "+te+"."+pd.getName(),e);
        }
        // ignore data type conversion exception
        catch (EvaluationException e) {}
      }

      owner.removePropDef(pd);
      notifyPropertyDeleted(pd);
    }
  }

  /**
   * Moves the property to the position of the first property in the property list whose type
   * is a base type.
   * @param propDef the property definition
   */
  private void moveBeforeFirstBaseProp(PropertyDefinition propDef) {
    // Example: for properties [relA, relB, name, ...], where name is the first base-type property,
    // propDef moves to index 2. Without any base-type property, nothing moves.
    PropertyDefinition[] pds = propDef.getOwner().getPropDefs();
    for (int i = 0; i < pds.length; i++) {
      PropertyDefinition pd = pds[i];
      if (pd.getType().isBaseType()) {
        // yes, now at index i
        propDef.getOwner().movePropDef(propDef, i);
        break;
      }
    }
  }

  /**
   * Gets all typed elements of a type from the kernel manager.
   * @param td the type whose elements are searched
   * @return all typed elements of the type or <br>
   *         empty array if the kernel manager was not initialized
   */
  private TypedElement[] getElements(TypeDefinition td) {
    // Without a kernel manager there are no elements, so every per-element loop in this class does
    // nothing.
    if (kmgr != null)
      return kmgr.getTypeManager(td).getElements();
    return new TypedElement[0];
  }

  /**
   * Sets the given type's model elements dirty (= possibly changed) at the kernel manager if
   * available.
   * @param td the type to set dirty
   */
  private void setTypeDirty(TypeDefinition td) {
    // Does nothing when the kernel manager is missing.
    if (kmgr != null) {
      kmgr.getTypeManager(td).markDirty();
    }
  }

  /**
   * Set the element types dirty /deleted
   * @param td the type set dirty / deleted
   */
  private void setTypeToBeDeleted(TypeDefinition td) {
    // Notify about deleting a type
    Notifier.notify(MetaModelManager.TYPE_DELETED,td);
    // Deletion notifications come before the kernel and history managers are updated. Every
    // property of the type is then reported as deleted.
    Notifier.notify(MetaModelManager.TYPELIST_CHANGED);

    // update the kernel manager
    if (kmgr != null)
      kmgr.getTypeManager(td).toBeDeleted = true;

    // update the history manager
    if (hmgr != null)
      hmgr.typeDeleted(td);
    
    // Delete properties
    for (PropertyDefinition pd : td.getPropDefs()) {
      // notify deletion
      notifyPropertyDeleted(pd);
    }
  }

  /**
   * Notifies that the given property was deleted, to reflect changes in all correlated managers.
   * @param pd the property definition
   */
  private void notifyPropertyDeleted(PropertyDefinition pd) {
    // Notify about deleting a property
    Notifier.notify(MetaModelManager.PROPERTY_DELETED,pd);
    // Both the owner and the property's type are marked dirty, because elements of the target type
    // can hold the reverse side of a relation.
    setTypeDirty(pd.getOwner());
    setTypeDirty(pd.getType());

    // update the history manager
    if (hmgr != null)
      hmgr.propertyDeleted(pd);
  }

  /**
   * Activates all controlled path rules.
   */
  private void activateControlledPathRules() {
    controller.activateAllRules();
  }

  /**
   * Updates the controlled paths.
   */
  private void updateControlledPathRules() {
    controller.updatePaths();
  }

}
