/*
 * Connects the metamodel editor controller to a generic tree table: it supplies the rows, cell
 * text, column definitions, cell edits, context-menu activities and drag-and-drop reordering. The
 * root rows are the visible types in controller.types. getChildren expands a type into its rows:
 * first its parent/child relation pair, the relations it ends and its controlled paths (only when
 * showRelations is set), then always its properties. updateCellContent and setValue choose their
 * action by the class of the row data and by the identity of the column object. The column fields
 * are only created inside getColumns, so cells match no column until that has run. The shared
 * controller.types list is read and reordered while holding its own monitor.
 */
package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.activities.IActivityProvider;
import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.Message;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.utils.StringUtil;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;

import java.util.ArrayList;
import java.util.List;

public class TabMMConnector implements
		de.evbenia.core.ui.treetable.control.IDataConnector,
		de.evbenia.core.ui.treetable.control.ISetDataConnector,
		de.evbenia.core.ui.treetable.control.ITableDropHandler,
		IActivityProvider, IImageNames {

	/**
	 * Shared source of types, relations, base types, the edit permission and change notifications
	 * for every method here.
	 */
	private MMEditorController controller;

	/**
	 * Replaced with a fresh list on the first getColumns call and returned unchanged afterwards.
	 */
	private List<TreeColumn> columns = new ArrayList<>();

	public TabMMConnector(MMEditorController controller) {
		this.controller = controller;
	}

	@Override
	public List<de.evbenia.core.ui.treetable.control.ITreeTableElement> getRootElements() {
		// The loop holds the same lock that the new-type activity and the type drop handling take
		// to reorder the list, so the snapshot never sees a half-done move. Null, hidden and
		// dontShow entries are left out.
		List<de.evbenia.core.ui.treetable.control.ITreeTableElement> elements = new ArrayList<>();
		synchronized (controller.types) {
			for (TypeFacade type : controller.types) {
				if (type != null && !type.hidden && !type.dontShow) {
					elements.add(new TreeTableElement(type));
				}
			}
			return elements;
		}
	}

	@Override
	public List<de.evbenia.core.ui.treetable.control.ITreeTableElement> getChildren(
			de.evbenia.core.ui.treetable.control.ITreeTableElement element) {
		// Only type rows have children; any other row kind returns null rather than an empty list.
		if (element.getData() instanceof TypeFacade) {
			TypeFacade ftype = (TypeFacade) element.getData();
			List<de.evbenia.core.ui.treetable.control.ITreeTableElement> elements = new ArrayList<>();
			// Relation and controlled-path rows depend on showRelations, while property rows are
			// listed in either case and always come last.
			if (controller.showRelations) {
				// A nonzero prntChld marks a parent/child relation. Its facade is built on first
				// expansion and cached in prntChldFacade, so later expansions reuse the same
				// object. It is initialized from the "children" property definition when the type
				// definition has one, and as a new relation otherwise.
				if (ftype.prntChld != 0) {
					RelationFacade rel = ftype.prntChldFacade;
					if (rel == null) {
						rel = ftype.prntChldFacade = new RelationFacade(
								controller);
						if (ftype.td != null) {
							PropertyDefinition pd = ftype.td
									.getPropDef("children");
							if (pd != null) {
								rel.initialize(pd);
							} else {
								rel.initializeNewPrntChld(ftype);
							}
						} else {
							rel.initializeNewPrntChld(ftype);
						}
					}
					// The same relation gives two rows, one per direction; the boolean becomes
					// RelationElement.index, which updateCellContent uses to pick the far end.
					elements.add(new TreeTableElement(new RelationElement(rel,
							true)));
					elements.add(new TreeTableElement(new RelationElement(rel,
							false)));
				}
				// A relation is listed with index true when this type is end1 and the end2-side
				// cardinality is not NONE. The second loop does the mirror case, so all end1 rows
				// come before the end2 rows, and a relation from a type to itself can appear
				// twice.
				for (RelationFacade rel : controller.getAllRelations()) {
					if (!rel.isHidden() && !rel.isProtected()
							&& rel.end1 == ftype && rel.cardinality[1] != RelationFacade.NONE) {
						elements.add(new TreeTableElement(new RelationElement(
								rel, true)));
					}
				}
				for (RelationFacade rel : controller.getAllRelations()) {
					if (!rel.isHidden() && !rel.isProtected()
							&& rel.end2 == ftype && rel.cardinality[0] != RelationFacade.NONE) {
						elements.add(new TreeTableElement(new RelationElement(
								rel, false)));
					}
				}

				for (CPathFacade cPath : ftype.cPaths.getElementsWithoutNew()) {
					if (!cPath.isHidden()) {
						elements.add(new TreeTableElement(cPath));
					}

				}
			}
			for (PropertyFacade prop : ftype.props) {
				if (prop != null && !prop.hidden && !prop.dontShow) {
					elements.add(new TreeTableElement(prop));
				}
			}

			return elements;
		}
		return null;
	}

	@Override
	public boolean isLineElement(
			de.evbenia.core.ui.treetable.control.ITreeTableElement line,
			Object element) {
		// Compares the wrapped data by reference, unlike TreeTableElement.equals, which uses
		// data.equals. This assumes the line is one of this connector's TreeTableElement wrappers.
		if (((TreeTableElement) line).data == element) {
			return true;
		}
		return false;
	}

	/**
	 * These fields are assigned in getColumns and compared by reference in updateCellContent and
	 * setValue.
	 */
	public TreeColumn name;
	public TreeColumn type;
	public TreeColumn values;
	private TreeColumn format;
	private TreeColumn display;
	public TreeColumn copy;
	public TreeColumn unique;
	public TreeColumn history;
	public TreeColumn defltValue;
	public TreeColumn desc;
	public TreeColumn resp;

	/**
	 * Synchronized on the connector, so cell updates from several callers run one at a time.
	 * Background and alignment are set per row kind; text depends on the column.
	 */
	@Override
	public synchronized void updateCellContent(
			de.evbenia.core.ui.treetable.control.ITreeTableElement element,
			TreeCell cell, TreeColumn column) {
		if (column == null) {
			return;
		}

		if (element.getData() instanceof TypeFacade) {
			TypeFacade ftype = (TypeFacade) element.getData();

			if (column == name) {
				cell.setText(ftype.name);
			} else if (column == values) {
				// A non-empty hostType shows the localized host-type message and a null one clears
				// the text. An empty string leaves whatever text the cell already had.
				if (ftype.hostType != null && !"".equals(ftype.hostType)) {
					cell.setText(I18NMessages.getMessage(I18NKeys.hostType,
							ftype.hostType));
				} else if (ftype.hostType == null) {
					cell.setText("");
				}
			} else if (column == display) {
				cell.setText(ftype.display);
			} else if (column == history) {
				cell.setText(I18NMessages.getMessage(ftype.history ? I18NKeys.columnHistoryYes
						: I18NKeys.columnHistoryNo));
				cell.setHAlignment(TreeCell.CENTER);
			}
			// The background is set for every column of a type row, including columns the branches
			// above leave untouched.
			cell.bgColor = MM_TABLE_TYPE_BG_COLOR;
		} else if (element.getData() instanceof RelationElement) {
			RelationElement el = (RelationElement) element.getData();
			// index true shows the relation as seen from end1: the other side is end2, with name1
			// and cardinality[1]. index false uses end1, name2 and cardinality[0].
			boolean index = el.index;
			TypeFacade other = index ? el.rel.end2 : el.rel.end1;
			int state = el.rel.cardinality[index ? 1 : 0];

			if (column == name) {
				String name = index ? el.rel.name1 : el.rel.name2;
				// A null name leaves the cell text unchanged. An empty name falls back to the
				// decapitalized name of the other type.
				if (name != null) {
					cell.setText(name.isEmpty() ? StringUtil.decapitalize(other.name) : name);
				}
			} else if (column == type) {
				cell.setText(other.name);
			} else if (column == values) {
				// Any cardinality other than TO_ONE is shown with the to-many label.
				cell.setText(I18NMessages.getMessage(state == RelationFacade.TO_ONE ? I18NKeys.toOne
						: I18NKeys.toMany));
			} else if (column == copy) {
				// When the direction cannot be copied, the not-applicable label replaces the
				// yes/no text.
				if (!el.rel.canCopy(el.index)) {
					cell.setText(I18NMessages
							.getMessage(I18NKeys.columnCopyNA));
				} else {
					cell.setText(I18NMessages
							.getMessage(el.rel.isCopy(el.index) ? I18NKeys.columnCopyYes
									: I18NKeys.columnCopyNo));
				}
				cell.setHAlignment(TreeCell.CENTER);
			} else if (column == history) {
				cell.setText(I18NMessages.getMessage(el.rel.getHistKey(
						el.index)));
				cell.setHAlignment(TreeCell.CENTER);
			}
			cell.bgColor = MM_TABLE_REL_BG_COLOR;
		} else if (element.getData() instanceof CPathFacade) {
			CPathFacade el = (CPathFacade) element.getData();

			if (column == name) {
				cell.setText(el.name);
			} else if (column == type) {
				cell.setText(I18NMessages.getMessage(I18NKeys.controlledPathLabel));
			} else if (column == values) {
				cell.setText(el.getPath());
			} else if (column == copy) {
				cell.setText("---");
				cell.setHAlignment(TreeCell.CENTER);
			} else if (column == history) {
				cell.setText(I18NMessages.getMessage(el.getHistKey()));
				cell.setHAlignment(TreeCell.CENTER);
			}
			cell.bgColor = MM_TABLE_REL_BG_COLOR;
		} else if (element.getData() instanceof PropertyFacade) {
			final PropertyFacade prop = (PropertyFacade) element.getData();

			if (column == name) {
				cell.setText(prop.name);
			} else if (column == type) {
				cell.setText(prop.targetType.getName());
			} else if (column == values) {
				// fixed values are separated by commas or line breaks
				String[] split = prop.fixedValues != null ? prop.fixedValues
						.split(",|"+StringUtil.CRLF)
						: new String[0];
				String join = StringUtil.join(split, ", ");
				if (prop.fixedValues != null
						&& prop.fixedValues.trim().endsWith(",")) {
					join += ",";
				}
				cell.setText(join);
				// The cell data carries the raw fixedValues string, not the joined display text
				// built above.
				cell.data = new de.evbenia.core.ui.treetable.control.ICellElement() {

					@Override
					public Object getData() {
						return prop.fixedValues;
					}
				};
			} else if (column == format) {
				// A format is shown for number targets without fixed values and for date targets;
				// every other property gets a blank cell. A formatter still on its default pattern
				// is drawn in slate gray, while a custom one resets fgColor to null.
				if (!(prop.isNumberTarget() && prop.fixedValues == null)
						&& !prop.isDateTarget()) {
					cell.setText("");
				} else {
					cell.setText(prop.getFormat());
					cell.fgColor = prop.getFormatter().isDefaultPattern() ? RGB.SLATEGRAY
							: null;
				}
			} else if (column == display) {
				cell.setText(prop.defltHeadline);
			} else if (column == copy) {
				cell.setText(I18NMessages
						.getMessage(prop.copy ? I18NKeys.columnCopyYes
								: I18NKeys.columnCopyNo));
				cell.setHAlignment(TreeCell.CENTER);
			} else if (column == history) {
				cell.setText(I18NMessages.getMessage(prop.getHistKey()));
				cell.setHAlignment(TreeCell.CENTER);
			} else if (column == unique) {
				cell.setText(I18NMessages.getMessage(prop.getUniqueKey()));
				cell.setHAlignment(TreeCell.CENTER);
			} else if (column == defltValue) {
				cell.setText(prop.getDfltValueFacade().getText());
				// The cell data carries the default-value facade itself; setValue later routes
				// edited text through that facade's rule manager.
				cell.data = new de.evbenia.core.ui.treetable.control.ICellElement() {

					@Override
					public Object getData() {
						return prop.getDfltValueFacade();
					}
				};
			}
			cell.bgColor = MM_TABLE_PROP_BG_COLOR;
		}

		// This check runs after the type-specific branches, for any row whose data implements
		// IFacadeWithDescription. It is the only place the desc and resp columns are filled.
		if (element.getData() instanceof IFacadeWithDescription) {
			IFacadeWithDescription facade = (IFacadeWithDescription) element
					.getData();
			if (column == desc) {
				cell.setText(facade.getDescription());
			} else if (column == resp) {
				cell.setText(facade.getResponsible());
			}
		}
	}

	@Override
	public String getNewLineText() {
		return "";
	}

	@Override
	public List<TreeColumn> getColumns() {
		// A null name column marks the first call; all columns are built once and kept in this
		// fixed order.
		if (name == null) {
			columns = new ArrayList<>();
			columns.add(name = new TreeColumn(I18NKeys.columnName,
					150));
			name.showExpandState = true;
			columns.add(type = new TreeColumn(I18NKeys.columnDataType,
					120));
			// Labels and values are added in the same loop over the base types, so label i always
			// names value i.
			type.values = new ArrayList<> ();
			for (TypeDefinition td : controller.mmm.getBaseTypes()) {
				type.labels.add(new I18NWrapper(td.getName()));
				type.values.add(td);
			}
			type.fix = true;
			columns.add(values = new TreeColumn(I18NKeys.columnFixValues,
					150));
			columns.add(format = new TreeColumn(I18NKeys.columnFormat,
					100));
			columns.add(display = new TreeColumn(I18NKeys.columnHeadlineText,
					120));
			columns.add(copy = new TreeColumn(I18NKeys.columnCopy,
					70));
			// The label order No, Yes matches the yes/no text comparison in setValue.
			copy.labels.add(I18NKeys.columnCopyNo);
			copy.labels.add(I18NKeys.columnCopyYes);
			columns.add(unique = new TreeColumn(I18NKeys.columnUnique,
					70));
			// The blank, optional and mandatory labels sit at positions 0, 1 and 2, matching the
			// unique codes setValue derives from the same texts.
			unique.labels.add(new I18NWrapper(""));
			unique.labels.add(de.evbenia.model.I18NKeys.uniqueOptional);
			unique.labels.add(de.evbenia.model.I18NKeys.uniqueMandatory);
			columns.add(history = new TreeColumn(I18NKeys.columnHistory,
					70));
			columns.add(defltValue = new TreeColumn(I18NKeys.columnDefltValue,
					120));
			columns.add(desc = new TreeColumn(I18NKeys.columnDescription,
					500));
			columns.add(resp = new TreeColumn(I18NKeys.columnResponsibility,
					140));
		}
		return columns;
	}

	/**
	 * Wraps one row's data object. Equality and hash code follow the wrapped data, so a new
	 * wrapper around the same facade counts as the same row.
	 */
	public class TreeTableElement implements
			de.evbenia.core.ui.treetable.control.ITreeTableElement {

		public Object data;

		public TreeTableElement(Object data) {
			this.data = data;
		}

		@Override
		public Object getData() {
			return data;
		}

		@Override
		public boolean isOfType(Object type) {
			return true;
		}

		@Override
		public boolean takeoverContent(
				de.evbenia.core.ui.treetable.control.ITreeTableElement element) {
			// True only for a different wrapper object whose data is equal.
			return equals(element) && this != element;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (obj instanceof TreeTableElement) {
				TreeTableElement o = (TreeTableElement) obj;
				return (data == null && o.data == null)
						|| (data != null && data.equals(o.data));
			}
			// Objects that are not TreeTableElement wrappers fall back to Object identity, which
			// is false here because obj is not this.
			return super.equals(obj);
		}

		@Override
		public int hashCode() {
			// Uses the data's hash so it agrees with equals; null data hashes to 0.
			return data == null ? 0 : data.hashCode();
		}

		@Override
		public String toString() {
			return "TTE: " + (data != null ? data.toString() : null);
		}

	}

	@Override
	public boolean checkEditAllowance(TreeCell treeCell) {
		// The cell is not inspected; every cell is editable exactly when the controller allows
		// editing.
		return controller.isEditEnabled();
	}

	/**
	 * Always returns null. Choice columns are decoded by comparing the text with the current
	 * localized labels, so any text matching none of them becomes false or 0.
	 */
	@Override
	public Message setValue(
			de.evbenia.core.ui.treetable.control.ITreeTableElement data,
			TreeColumn column, String text) {

		if (column == null) {
			return null;
		}
		// Description and responsible are applied before the type dispatch below, whatever the row
		// kind.
		if (data.getData() instanceof IFacadeWithDescription) {
			IFacadeWithDescription facade = (IFacadeWithDescription) data
					.getData();
			if (column == desc) {
				facade.setDescription(text);
			} else if (column == resp) {
				facade.setResponsible(text);
			}
		}

		if (data.getData() instanceof TypeFacade) {
			TypeFacade type = (TypeFacade) data.getData();

			if (column == name) {
				type.setTypeName(text);
			} else if (column == history) {
				type.saveHistory(I18NMessages.getMessage(
						I18NKeys.columnHistoryYes).equals(text));
			}

		} else if (data.getData() instanceof RelationElement) {
			RelationElement rel = (RelationElement) data.getData();

			if (column == name) {
				// The name setter is given the negated index, while setCopy and saveHistory below
				// receive index unchanged.
				rel.rel.setName(text, !rel.index);
			} else if (column == copy) {
				rel.rel.setCopy(I18NMessages.getMessage(
						I18NKeys.columnCopyYes).equals(text),
						rel.index);
			} else if (column == history) {
				// Yes maps to 1 and Last maps to 2; any other text, including the No label, maps
				// to 0.
				int hist = 0;
				if (I18NMessages.getMessage(I18NKeys.columnHistoryYes).equals(text)) {
					hist = 1;
				} else if (I18NMessages.getMessage(I18NKeys.columnHistoryLast).equals(text)) {
					hist = 2;
				}
				rel.rel.saveHistory(hist, rel.index);
			}
		} else if (data.getData() instanceof CPathFacade) {
			CPathFacade prop = (CPathFacade) data.getData();
			if(column == name){
				prop.setName(text);
			}
			else if(column == values){
				prop.getControlledPathFacade().getRuleManager().applyText(text);
			}
			else if (column == history) {
				int hist = 0;
				if (I18NMessages.getMessage(I18NKeys.columnHistoryYes).equals(text)) {
					hist = 1;
				} else if (I18NMessages.getMessage(I18NKeys.columnHistoryLast).equals(text)) {
					hist = 2;
				}
				prop.setHistory(hist);
			}
		} else {
			// Every row that is not a type, relation or controlled path is cast to PropertyFacade;
			// getChildren builds no other row kinds.
			PropertyFacade prop = (PropertyFacade) data.getData();

			if (column == name) {
				prop.setName(text);
			} else if (column == type) {
				prop.setTargetType(text);
			} else if (column == values) {
				prop.setFixedValues(text);
			} else if (column == format) {
				prop.setFormat(text);
			} else if (column == display) {
				prop.setDefltHeadline(text);
			} else if (column == copy) {
				prop.setCopy(I18NMessages.getMessage(
						I18NKeys.columnCopyYes).equals(text));
			} else if (column == history) {
				int hist = 0;
				if (I18NMessages.getMessage(I18NKeys.columnHistoryYes).equals(text)) {
					hist = 1;
				} else if (I18NMessages.getMessage(I18NKeys.columnHistoryLast).equals(text)) {
					hist = 2;
				}
				prop.setHistory(hist);
			} else if (column == unique) {
				// The codes 0, 1 and 2 follow the blank, optional and mandatory label order set in
				// getColumns.
				int unique = 0;
				if (I18NMessages.getMessage(de.evbenia.model.I18NKeys.uniqueOptional).equals(text)) {
					unique = 1;
				} else if (I18NMessages.getMessage(de.evbenia.model.I18NKeys.uniqueMandatory).equals(text)) {
					unique = 2;
				}
				prop.setUnique(unique);
			} else if (column == defltValue) {
				prop.getDfltValueFacade().getRuleManager().applyText(text);
			}
		}
		return null;
	}

	@Override
	public MenuElementContainer getEntries(ActivityContext context) {
		MenuElementContainer bar = new MenuElementContainer();

		// With editing disabled the container stays empty. Otherwise the entries depend on the
		// primary element: none, a type, or a property.
		if (controller.isEditEnabled()) {
			if (context.primaryElement == null) {
				Activity icon;
				bar.addElement(icon = new Activity(I18NKeys.newTypeTab) {

					@Override
					public void run() {
						controller.createType(new Point());
					}
				});
				icon.image = "new_sm";
				icon.context = context;
			} else if (context.primaryElement instanceof TypeFacade) {
				Activity icon;
				bar.addElement(icon = new Activity(I18NKeys.newTypeTab) {
					@Override
					public void run() {
						// The new type is removed and reinserted at the position after the
						// selected type. Removing it first keeps indexOf(ref) accurate: with
						// [A,B,C], ref B and new type D, the index is 2, which gives [A,B,D,C]. If
						// ref is not in the list, indexOf returns -1 and the type goes first.
						TypeFacade ref = (TypeFacade) context.primaryElement;
						TypeFacade type = controller.createType(new Point());
						// move the new type directly behind the selected one
						synchronized (controller.types) {
							controller.types.remove(type);
							int index = controller.types.indexOf(ref) + 1;
							controller.types.add(index, type);
						}
					}
				});
				icon.image = "new_sm";
				icon.context = context;
				bar.addElement(icon = new Activity(I18NKeys.newPropertyTab) {
					@Override
					public void run() {
						TypeFacade facade = (TypeFacade) context.primaryElement;
						PropertyFacade prop = facade.createNewProperty(null,
								false);
						controller.fireModified(prop);
					}
				});
				icon.image = "new_section";
				icon.context = context;
				bar.addElement(icon = new Activity(I18NKeys.deleteTypeTab) {
					@Override
					public void run() {
						// Applies to the whole selection, not just the primary element; selected
						// elements that are not types are skipped.
						for (Object element : context.getElements()) {
							if (element instanceof TypeFacade) {
								((TypeFacade) element).delete();
							}
						}
					}
				});
				icon.image = "delete_sm";
				icon.context = context;
			} else if (context.primaryElement instanceof PropertyFacade) {
				Activity icon;
				bar.addElement(icon = new Activity(I18NKeys.newPropertyTab) {

					@Override
					public void run() {
						PropertyFacade ref = (PropertyFacade) context.primaryElement;
						PropertyFacade prop = ref.type
								.createNewProperty(ref, false);
						controller.fireModified(prop);
					}
				});
				icon.image = "new_section";
				icon.context = context;
				bar.addElement(icon = new Activity(I18NKeys.deletePropertyTab) {
					@Override
					public void run() {
						for (Object element : context.getElements()) {
							if (element instanceof PropertyFacade) {
								((PropertyFacade) element).delete();
							}
						}
					}
				});
				icon.image = "delete_sm";
				icon.context = context;
			}
		}
		return bar;
	}

	@Override
	public boolean canBeDropped(ActivityContext sourceCtx) {
		// Only the primary element is checked here; isInsertEnabled decides against the actual
		// target.
		if (sourceCtx.primaryElement instanceof PropertyFacade
				|| sourceCtx.primaryElement instanceof TypeFacade) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isInsertEnabled(ActivityContext sourceCtx,
			ActivityContext targetCtx) {
		if (controller.isEditEnabled()) {
			// Properties may be dropped only onto a property of the same type, and any selected
			// type may be dropped onto a type.
			if (targetCtx.primaryElement instanceof PropertyFacade) {
				PropertyFacade tProp = (PropertyFacade) targetCtx.primaryElement;
				for (Object source : sourceCtx.getElements()) {
					if (source instanceof PropertyFacade) {
						PropertyFacade sProp = (PropertyFacade) source;
						if (tProp.type == sProp.type) {
							return true;
						}
					}
				}
			}
			if (targetCtx.primaryElement instanceof TypeFacade) {
				for (Object source : sourceCtx.getElements()) {
					if (source instanceof TypeFacade) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void handleDropedElements(ActivityContext sourceCtx,
			ActivityContext targetCtx, Point relPt, boolean copy,
			boolean link, int pos) {

		if (!controller.isEditEnabled()) {
			return;
		}

		// A null target context ends the drop before any reordering is done.
		if (targetCtx == null) {
			return;
		}

		if (targetCtx.primaryElement instanceof PropertyFacade) {
			PropertyFacade target = (PropertyFacade) targetCtx.primaryElement;
			if (target == null) {
				return;
			}
			TypeFacade type = target.type;
			int index = type.props.indexOf(target);
			// With pos BEFORE the target shifts to the preceding property, so the drop lands before the
			// hovered row. At index 0 there is no predecessor, so the first moved source gets a
			// null target instead.
			if (pos == BEFORE && index > 0) {
				target = type.props.get(index - 1);
			}

			for (Object source : sourceCtx.getElements()) {
				if (source instanceof PropertyFacade) {
					PropertyFacade prop = (PropertyFacade) source;
					if (prop.type == type) {
						if (pos == BEFORE && index == 0) {
							target = null;
						}
						// ref is the property just before prop at its old place, or null if it was
						// first; propertyMoved receives it as the old position.
						int propIndex = type.props.indexOf(prop);
						PropertyFacade ref = propIndex > 0 ? type.props
								.get(propIndex - 1) : null;
						// Sources that belong to a different type are skipped, and propertyMoved
						// is only reported when moveProperty returns true.
						if (type.moveProperty(prop, target)) {
							controller.propertyMoved(prop, ref);
						}
						// following elements are placed behind the moved one
						target = prop;
						index++;
						// After the first source, later sources skip the BEFORE handling. They are
						// chained one after another behind the previously moved element, which
						// keeps the selection order.
						pos = AFTER;
					}
				}
			}
		} else if (targetCtx.primaryElement instanceof TypeFacade) {
			TypeFacade target = (TypeFacade) targetCtx.primaryElement;
			if (target == null) {
				return;
			}

			// Reordering holds the types lock for the whole loop. indexOf(null) returns -1 here,
			// so a BEFORE drop on the first type hands reorderType a target position of -1.
			synchronized (controller.types) {
				int index = controller.types.indexOf(target);
				if (pos == BEFORE && index > 0) {
					target = controller.types.get(index - 1);
				}

				for (Object source : sourceCtx.getElements()) {
					if (source instanceof TypeFacade) {
						TypeFacade type = (TypeFacade) source;
						if (pos == BEFORE && index == 0) {
							target = null;
						}
						int targetPos = controller.types.indexOf(target);
						// The old position returned by reorderType is passed to typesReordered
						// together with the new predecessor.
						int oldPos = controller.reorderType(type, targetPos);
						controller.typesReordered(type, target, oldPos);
						target = type;
						index++;
						pos = AFTER;
					}
				}
			}
			// A single modification event is fired after all types are moved, once the lock is
			// released.
			controller.fireModified();
		}
	}
}
