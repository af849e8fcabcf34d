/*
 * Maps each text shown by the model UI (global variables, parametric filters, meta model table and
 * graph, popups, history and archive dialogs) to a dotted lookup key that is reached through
 * getKey from II18nMsg. Each constant hands its key string to the constructor, which stores it in
 * the name field, and getKey returns that string. The constant's identifier and its key are
 * independent, so renaming a constant leaves the key unchanged, while editing a string changes
 * what gets looked up.
 */
package de.evbenia.model.ui;

import de.evbenia.core.logging.II18nMsg;

/**
 * Internationalization (i18n) keys for all code implemented in this plug.
 * For details, see {@link II18nMsg}.
 * 
 *
 */
public enum I18NKeys implements II18nMsg {
	
	/**
	 * Keys follow the pattern Owner.item.Kind, where the last segment names the kind of text, such
	 * as Title, ColumnHeading, Text or Tooltip; this first group belongs to the global variables
	 * dialog.
	 */
	varTitle						( "GlobalVariables.title.Title" ),
	varColumnName					( "GlobalVariables.name.ColumnHeading" ),
	varColumnType					( "GlobalVariables.type.ColumnHeading" ),
	varColumnPath					( "GlobalVariables.path.ColumnHeading" ),
	newVariable						( "GlobalVariables.newVariable.Text" ),
	deleteVariable					( "GlobalVariables.deleteVariable.Tooltip" ),
	
	/**
	 * Parametric filter texts; the two type filter entries at the end of this group use the
	 * TypeFilter prefix instead of ParamFilters.
	 */
	defltCategory					( "ParamFilters.defltCategory.Text" ),
	defltFilter						( "ParamFilters.defltFilter.Text" ),
	copyOf							( "ParamFilters.copyOf.Text" ),
	pfilterWindowTitle				( "ParamFilters.title.Title" ),
	pfilterEditorHeading			( "ParamFilters.heading.Label" ),
	typeFiltersColumn				( "ParamFilters.typeFilters.ColumnHeading" ),
	filterRuleColumn				( "ParamFilters.filterRule.ColumnHeading" ),
	newCategory						( "ParamFilters.newCategory.Tooltip" ),
	deleteCategory					( "ParamFilters.deleteCategory.Tooltip" ),
	renameCategory					( "ParamFilters.renameCategory.Tooltip" ),
	newParametricFilter				( "ParamFilters.newParametricFilter.Tooltip" ),
	deleteFilter					( "ParamFilters.deleteFilter.Tooltip" ),
	copyFilter						( "ParamFilters.copyFilter.Tooltip" ),
	renameFilter					( "ParamFilters.renameFilter.Tooltip" ),
	newTypeFilter					( "TypeFilter.newTypeFilter.Text" ),
	deleteTypeFilter				( "TypeFilter.deleteTypeFilter.Tooltip" ),
	
	/**
	 * Archive history dialog texts, including the labels for the start and end of a date range.
	 */
	archiveTitle					( "ArchiveHistoryDialog.archive.Title" ),
	archiveHeadline					( "ArchiveHistoryDialog.headline.Label" ),
	archiveButton					( "ArchiveHistoryDialog.archive.Button" ),
	startDate						( "ArchiveHistoryDialog.startDate.Label" ),
	endDate							( "ArchiveHistoryDialog.endDate.Label" ),
	
	/**
	 * Meta model table view texts; the copy and history columns each have a heading plus separate
	 * keys for their displayed cell values.
	 */
	tabTitle						( "TabMM.title.Title" ),
	newTypeTab						( "TabMM.newTypeTab.Tooltip" ),
	deleteTypeTab					( "TabMM.deleteTypeTab.Tooltip" ),
	newPropertyTab					( "TabMM.newPropertyTab.Tooltip" ),
	deletePropertyTab				( "TabMM.deletePropertyTab.Tooltip" ),
	toEditMode						( "TabMM.toEditMode.Tooltip" ),
	toDragMode						( "TabMM.toDragMode.Tooltip" ),
	showRelations					( "TabMM.showRelations.Tooltip" ),
	hideRelations					( "TabMM.hideRelations.Tooltip" ),
	columnName						( "TabMM.columnName.ColumnHeading" ),
	columnDataType					( "TabMM.columnDataType.ColumnHeading" ),
	controlledPathLabel				( "TabMM.controlledPath.Label" ),
	columnFixValues					( "TabMM.columnFixValues.ColumnHeading" ),
	hostType						( "TabMM.hostType.Text" ),
	columnFormat					( "TabMM.columnFormat.ColumnHeading" ),
	columnHeadlineText				( "TabMM.columnHeadlineText.ColumnHeading" ),
	columnCopy						( "TabMM.columnCopy.ColumnHeading" ),
	columnCopyNA					( "TabMM.columnCopyNA.Text" ),
	columnCopyNo					( "TabMM.columnCopyNo.Text" ),
	columnCopyYes					( "TabMM.columnCopyYes.Text" ),
	columnUnique					( "TabMM.columnUnique.ColumnHeading" ),
	/**
	 * The key's item segment is defltValue, not columnDefltValue, so the constant name cannot be
	 * used to derive its key.
	 */
	columnDefltValue				( "TabMM.defltValue.ColumnHeading" ),
	columnDescription				( "TabMM.columnDescription.ColumnHeading" ),
	columnResponsibility			( "TabMM.columnResponsibility.ColumnHeading" ),
	columnHistory					( "TabMM.columnHistory.ColumnHeading" ),
	columnHistoryNo					( "TabMM.columnHistoryNo.Text" ),
	columnHistoryYes				( "TabMM.columnHistoryYes.Text" ),
	columnHistoryLast				( "TabMM.columnHistoryLast.Text" ),
	
	/**
	 * Only the first two keys use the MetaModelEditor prefix; the rest of this group belongs to
	 * TypeFigure.
	 */
	mmTitle							( "MetaModelEditor.mmTitle.Title" ),
	graphTitle						( "MetaModelEditor.graphTitle.Title" ),
	newType							( "TypeFigure.newType.Tooltip" ),
	deleteType						( "TypeFigure.deleteType.Tooltip" ),
	editType						( "TypeFigure.editType.Tooltip" ),
	addProperty						( "TypeFigure.addProperty.Tooltip" ),
	newProperty						( "TypeFigure.newProperty.Tooltip" ),
	showProperties					( "TypeFigure.showProperties.Tooltip" ),
	hideProperties					( "TypeFigure.hideProperties.Tooltip" ),
	dragTypeToViewConfig			( "TypeFigure.dragTypeToViewConfig.Tooltip" ),
	
	colorPalette					( "TypeEditPopup.colorPalette.Tooltip" ),
	
	/**
	 * These keys repeat the owner in a ControlledPathsPopupFigure_ item prefix, unlike the other
	 * groups.
	 */
	cPathTitle						( "ControlledPathsPopup.ControlledPathsPopupFigure_title.Label" ),
	cPathName						( "ControlledPathsPopup.ControlledPathsPopupFigure_name.ColumnHeading" ),
	cPathPath						( "ControlledPathsPopup.ControlledPathsPopupFigure_path.ColumnHeading" ),
	newCPath						( "ControlledPathsPopup.newCPath.Text" ),
	deleteCPath						( "ControlledPathsPopup.deleteCPath.Tooltip" ),

	deleteProperty					( "PropertyFigure.deleteProperty.Tooltip" ),
	editProperty					( "PropertyFigure.editProperty.Tooltip" ),
	dragToViewConfig				( "PropertyFigure.dragToViewConfig.Tooltip" ),

	propName						( "PropertyEditPopup.propName.Label" ),
	propFixValues					( "PropertyEditPopup.propFixValues.Label" ),
	propHeadlineText				( "PropertyEditPopup.propHeadlineText.Label" ),
	propDefaultFormat				( "PropertyEditPopup.propDefaultFormat.Label" ),
	propDescription					( "PropertyEditPopup.propDescription.HyperlinkLabel" ),
	propLess						( "PropertyEditPopup.propLess.HyperlinkLabel" ),
	propMore						( "PropertyEditPopup.propMore.HyperlinkLabel" ),

	/**
	 * Format option labels from three different figures, for date, number and text formats.
	 */
	useDateFormat					( "DateFormatFigure.useDateFormat.Text" ),
	numLocale						( "NumberFormatFigure.locale.Label" ),
	no0Values						( "NumberFormatFigure.no0Values.Label" ),
	multiline						( "TextFormatFigure.multiline.Label" ),
	
	/**
	 * Relation cardinality choices offered by the relation type menu.
	 */
	toMany							( "RelTypeMenu.toMany.Tooltip" ),
	toOne							( "RelTypeMenu.toOne.Tooltip" ),
	toNone							( "RelTypeMenu.toNone.Tooltip" ),

	newRelation						( "RelationFigure.newRelation.Tooltip" ),
	deleteRelation					( "RelationFigure.deleteRelation.Tooltip" ),

	relTitle						( "NamedRelations.title.Title" ),
	openNamedRelation				( "NamedRelations.openNamedRelation.Tooltip" ),
	newNamedRelation				( "NamedRelations.newNamedRelation.Text" ),

	moveRotateFigure				( "RotateFigure.move.Tooltip" ),
	rotateRotateFigure				( "RotateFigure.rotate.Tooltip" ),
	
	/**
	 * History dialog texts; pkLabel resolves to the elementId key rather than a name matching the
	 * constant.
	 */
	historyDialogTitle				( "ModelHistoryDialog.title.Title" ),
	loadArchive						( "ModelHistoryDialog.loadArchive.Button" ),
	applyFilter						( "ModelHistoryDialog.applyFilter.Button" ),
	addHistFilter					( "ModelHistoryDialog.addFilter.Tooltip" ),
	deleteHistFilter				( "ModelHistoryDialog.deleteFilter.Tooltip" ),
	typeLabel						( "ModelHistoryDialog.elementType.Label" ),
	pkLabel							( "ModelHistoryDialog.elementId.Label" ),
	propLabel						( "ModelHistoryDialog.property.Label" ),
	chActionLabel					( "ModelHistoryDialog.changeAction.Label" ),

	/**
	 * Task-kind key for the progress text while the history loads.
	 */
	loadHistoryTask					( "ModelHistoryDialog.loadingHistory.Task" ),

	/**
	 * Task keys label steps of a meta model change, while multiUser is a message key.
	 */
	activateRulesTask				( "MetaModelModifier.activateRules.Task" ),
	implementChangesTask			( "MetaModelModifier.implementChanges.Task" ),
	multiUser						( "MetaModelModifier.multiUser.Msg" ),
	removeUserTypeTask				( "MetaModelModifier.removeUserType.Task" ),
	convertPropertyTypeTask			( "MetaModelModifier.convertPropertyType.Task" ),

	/**
	 * Default names given to new types and properties, plus the confirm and deny texts for meta
	 * model changes.
	 */
	newTypeName						( "MMEditorController.newTypeName.Text" ),
	newPropertyName					( "MMEditorController.newPropertyName.Text" ),
	confirmMMChanges				( "MMEditorController.confirmMMChanges.Msg" ),
	denyMMChanges					( "MMEditorController.denyMMChanges.Button" ),

	
	/**
	 * Type edit popup texts; the three prntChild values are the options behind prntChildLabel.
	 */
	typeNameLabel					( "TypeEditPopupFigure.name.Label" ),
	displayPathLabel				( "TypeEditPopupFigure.displayPath.Label" ),
	dependentOfLabel				( "TypeEditPopupFigure.dependentOf.Label" ),
	prntChildLabel					( "TypeEditPopupFigure.prntChild.Label" ),
	prntChildNo						( "TypeEditPopupFigure.prntChildNo.Text" ),
	prntChildOne					( "TypeEditPopupFigure.prntChildOne.Text" ),
	prntChildMany					( "TypeEditPopupFigure.prntChildMany.Text" ),
	descriptionLabel				( "TypeEditPopupFigure.description.HyperlinkLabel" ),
	controlledPathsLabel			( "TypeEditPopupFigure.controlledPaths.HyperlinkLabel" ),

	/**
	 * The semicolon after the last constant closes the constant list, which an enum requires
	 * before its fields and constructor.
	 */
	description						( "DescriptionPopupFigure.description.Label" ),
	responsible						( "DescriptionPopupFigure.responsible.Label" );
	
	// for all comments, see II18nMsg class
	
	public final String name;
	
	/**
	 * Enum constructors can only be private; this runs once per constant when the enum class is
	 * initialized.
	 */
	private I18NKeys( String name ) {
		this.name = name;
	}
	
	@Override
	public String getKey() {
		// Returns the stored key, not Enum.name(): for varTitle, getKey() yields
		// GlobalVariables.title.Title while name() yields varTitle.
		return name;
	}

}
