package de.evbenia.model.ui;

import de.evbenia.core.constants.RGB;

/**
 * Constants to identify UI images.
 * Names should describe the location of the image (if any) for easier localization, like 
 * (old) [IMAGES_ PURCHASE_ DETAILS_ EXPAND_ DOWN]
 * (new) [PANE_ DETAILS_ EXPAND_DOWN]
 * 
 * @see ImageAccess
 *
 */
public interface IImageNames extends de.evbenia.workbench.IImageNames {
	
	/** frame background of the workbench window, left part */
	public static final String WORKBENCHWINDOW_RED_FRAME_LEFT = "red_frame-left";
	/** frame background of the workbench window, top part */
	public static final String WORKBENCHWINDOW_RED_FRAME_TOP = "red_frame-top";
	/** frame background of the workbench window, bottom part */
	public static final String WORKBENCHWINDOW_RED_FRAME_BOTTOM = "red_frame-bottom";
	/** frame background of the workbench window, right part */
	public static final String WORKBENCHWINDOW_RED_FRAME_RIGHT = "red_frame-right";
	/** frame background of the workbench window, top-left corner */
	public static final String WORKBENCHWINDOW_RED_FRAME_TOP_LEFT = "red_corner-top-left";
	/** frame background of the workbench window, top-right corner */
	public static final String WORKBENCHWINDOW_RED_FRAME_TOP_RIGHT = "red_corner-top-right";
	/** frame background of the workbench window, bottom-left corner */
	public static final String WORKBENCHWINDOW_RED_FRAME_BOTTOM_LEFT = "red_corner-bottom-left";
	/** frame background of the workbench window, bottom-right corner */
	public static final String WORKBENCHWINDOW_RED_FRAME_BOTTOM_RIGHT = "red_corner-bottom-right";
	/** frame background of the workbench window, title bar */
	public static final String WORKBENCHWINDOW_RED_FRAME_TITLEBAR = "red_titlebar";

	// Corporate design principals
	// ===========================

	/** background color for views */
	public static final RGB VIEW_BACKGROUND = new RGB( 0xB8, 0xC6, 0x97 );

	/** fill color for tables */
	public static final RGB TABLE_BACKGROUND = new RGB( 0xD6, 0xDD, 0xBD );

	/** border color for tables */
	public static final RGB TABLE_LINE_BORDER = new RGB( 0x7B, 0x8A, 0x00 );

	// GLOBAL ELEMENTS
	// ===============
	
	/** image for the ARC Panes */
	public static final String PANE_NEW_ICON_IMG = "new";
	/** icon of a pane that is not editable */
	public static final String PANE_NOT_EDITABLE_IMG = "pane_not_editable_sm";
	/** icon of a pane that is editable */
	public static final String PANE_EDITABLE_IMG = "pane_editable_sm";

	/** image for the edit-type-button */
	public static final String TYPE_EDIT_ICON_IMG = "edit";
	/** image for the new-type-button */
	public static final String TYPE_NEW_ICON_IMG = "new";
	/** image for the delete-type-button */
	public static final String TYPE_DELETE_ICON_IMG = "delete";

	/** image for Controlled Path delete button */
	public static final String CPATH_DELETE_ICON_IMG = "delete";
	
	/** dark text color, used for elements that are not too dark */
	public static final RGB DARK_TEXT_COLOR = new RGB( 0x33, 0x33, 0x33 );
	/** light text color, used for elements that are not too light */
	public static final RGB LIGHT_TEXT_COLOR = new RGB( 0xFC, 0xFC, 0xFC );
	/** color threshold for using {@link #LIGHT_TEXT_COLOR} instead of {@link #DARK_TEXT_COLOR} */
	public static final double LIGHT_TEXT_COLOR_THRESHOLD = 0.8;

	// PROPERTY ELEMENTS
	// =================

	/** the small pencil handle used on a property elements */
	public static final String PROPERTY_EDIT_ICON_IMG = "edit";

	/** the small 'new'-icon handle used on a property elements */
	public static final String PROPERTY_NEW_ICON_IMG = "new";

	/** the small 'delete'-icon handle used on a property elements */
	public static final String PROPERTY_DELETE_ICON_IMG = "delete";

	/** image for string property */
	public static final String PROP_TYPE_STRING_IMG = "string";

	/** image for integer property */
	public static final String PROP_TYPE_INTEGER_IMG = "integer";

	/** image for decimal property */
	public static final String PROP_TYPE_DECIMAL_IMG = "decimal";
	
	/** image for boolean property */
	public static final String PROP_TYPE_BOOLEAN_IMG = "boolean";

	/** image for date property */
	public static final String PROP_TYPE_DATE_IMG = "date";

	/** image for a pane arrow: down */
	public static final String PROP_EXPAND_DOWN_IMG = "down";
	/** image for a pane arrow: up */
	public static final String PROP_EXPAND_UP_IMG = "up";

	// RELATION ELEMENTS
	// =================

	/** image for the delete relation button */
	public static final String RELATION_DELETE_ICON_IMG = "delete";
	/** image for the edit named relation button */
	public static final String NAMED_RELATION_ICON_IMG = "edit";
	/** image for a relation without arrows */
	public static final String RELATION_ARROW_NONE_IMG = "none";
	/** image for a relation with one right arrow */
	public static final String RELATION_ARROW_TOONE_IMG = "toone";
	/** image for a relation with many right arrows */
	public static final String RELATION_ARROW_TOMANY_IMG = "tomany";
	/** image for a relation with many arrows pointing to left */
	public static final String RELATION_ARROW_TOMANY_LEFT_IMG = "tomany_left";

	/** the line color for Relation figures */
	public static final RGB RELATION_LINE_COLOR = new RGB( 0x00, 0x00, 0x00 );
	
	/** new relation point for the figure to the left side */
	public static final String NEW_RELATION_L_IMG = "new_relation_handle_l";
	/** new relation point for the figure to the right side */
	public static final String NEW_RELATION_R_IMG = "new_relation_handle_r";

	/** margin to the left line for the cell content */
	public static final int RELATION_CELL_MARGIN_LEFT = 3;
	/** margin to the right line for the cell content */
	public static final int RELATION_CELL_MARGIN_RIGHT = 5;
	/** in relation cells, the margin at the top to draw the text */
	public static final int RELATION_CELL_TEXT_MARGIN_TOP = 4;
	/** in relation cells, the margin at the top to draw the image */
	public static final int RELATION_CELL_IMG_MARGIN_TOP = 2;
	
	// FILTER ELEMENTS
	// ===============

	/** image name of a category header's middle section background */
	public static final String CATEGORY_MIDDLE_IMG = "explorer_section_middle";
	/** image name of a category header's right section background */
	public static final String CATEGORY_RIGHT_IMG = "explorer_section_right";
	/** image name of a category header's expand (+) checkbox element: open state */
	public static final String CATEGORY_EXPAND_OPEN_IMG = "explorer_section_expand_open";
	/** image name of a category header's expand (+) checkbox element: closed state */
	public static final String CATEGORY_EXPAND_CLOSED_IMG = "explorer_section_expand_closed";
	/** image name of a category header's new button */
	public static final String CATEGORY_NEW_ICON_IMG = "new_section";
	/** image name of a category header's delete button */
	public static final String CATEGORY_DELETE_ICON_IMG = "delete_sm";
	/** image name of a category header's rename button */
	public static final String CATEGORY_RENAME_ICON_IMG = "edit_sm";

	/** image name of a filter's new button */
	public static final String FILTER_NEW_ICON_IMG = "new_view_sm";
	/** image name of a filter's copy button */
	public static final String FILTER_COPY_ICON_IMG = "copy_sm";
	/** image name of a filter's delete button */
	public static final String FILTER_DELETE_ICON_IMG = "delete_sm";
	/** image name of a filter's rename button */
	public static final String FILTER_RENAME_ICON_IMG = "edit_sm";
	
	// DRAGGABLE TYPE ELEMENTS FOR MM VIEW
	// ===================================

	/** type editor: background color */
	public static final RGB TYPEEDIT_BG_COLOR = new RGB( 0xB3, 0xB9, 0x9B );

	/** margin to content for the Type popup */
	public static final int TYPEEDIT_MARGIN = 10;

	/** spacing between Type editing rows */
	public static final int TYPEEDIT_SPACE = 4;
	
	/** label width for type editor fields */
	public static final int TYPEEDIT_LABEL_WIDTH = 100;

	/** the small color palette for choosing a type's background color */
	public static final String TYPE_COLOR_ICON_IMG = "color_palette";
	
	// DRAGGABLE PROPERTY ELEMENTS FOR MM VIEW
	// =======================================

	/** margin to content for the Property popups */
	public static final int PROPEDIT_MARGIN = 10;
	
	/** spacing between Property editing rows */
	public static final int PROPEDIT_SPACE = 10;
	
	/** offset of hyperlink before the @ sign */
	public static final int PROPEDIT_HYPERLINK_OFFSET = 5;
	
	/** the width of the property popup editor */
	public static final int PROPEDIT_POPUP_WIDTH = 360;
	
	/** the minimal width of the property label */
	public static final int PROPEDIT_LABEL_WIDTH_MIN = 75;
	
	/** the maximal width of the property label */
	public static final int PROPEDIT_LABEL_WIDTH_MAX = -1;

	/** property popover: background color */
	public static final RGB PROPEDIT_BG_COLOR = new RGB( 0xB3, 0xB9, 0x9B );

	// RELATION ELEMENTS FOR MM VIEW
	// =============================

	/** popover: background color */
	public static final RGB RELATION_EDIT_BG_COLOR = new RGB( 0xFF, 0xFF, 0xFF );

	/** the small 'delete'-icon handle used on a property elements */
	public static final String RELATION_EDIT_DELETE_ICON_IMG = "delete_sm";

	/** the small 'new'-icon handle used on a property elements */
	public static final String RELATION_EDIT_NEW_ICON_IMG = "new_sm";

	/** margin to content for the property elements */
	public static final int RELATION_EDIT_MARGIN = 10;
	
	/** spacing between rel. editing rows */
	public static final int RELATION_EDIT_V_SPACE = 7;
	
	// POPUP ELEMENTS (FOR PROPERTIES, TYPE, ...) IN VIEW
	// ==================================================

	/** background color for the controlled path popup */
	public static final RGB CPATH_BG_COLOR = new RGB( 0xEC, 0xEF, 0xEA );

	/** table background color for the controlled path popup */
	public static final RGB CPATH_TABLE_BG_COLOR = new RGB( 0xFF, 0xFF, 0xFF );

	/** text color for descriptions lists in the controlled path popup */
	public static final RGB CPATH_LABEL_FG = new RGB( 0x7F, 0x81, 0x7D );

	/** width of the control path popup */
	public static final int CPATH_WIDTH = 300;
	
	/** preferred height of the control path table */
	public static final int CPATH_PREF_TABLE_HEIGHT = 100;
	
	/** margin to content for the popup */
	public static final int CPATH_MARGIN = 10;

	/** spacing between some control path popup rows/elements */
	public static final int CPATH_V_SPACE = 3;


	/** background color for the description popup */
	public static final RGB DESCRIPTION_BG_COLOR = new RGB( 0xEC, 0xEF, 0xEA );

	/** text color for descriptions lists in the description popup */
	public static final RGB DESCRIPTION_LABEL_FG = new RGB( 0x7F, 0x81, 0x7D );

	/** text background color for the description popup */
	public static final RGB DESCRIPTION_TEXT_BG_COLOR = new RGB( 0xFF, 0xFF, 0xFF );

	/** width of the description popup */
	public static final int DESCRIPTION_WIDTH = 300;
	
	/** preferred text widget height of the description popup */
	public static final int DESCRIPTION_PREF_TEXT_HEIGHT = 100;
	
	/** margin to content for the description layout */
	public static final int DESCRIPTION_MARGIN = 10;
	
	/** spacing between description popup rows/elements */
	public static final int DESCRIPTION_V_SPACE = 3;
	
	/** preferred text widget height of the responsiblity text widget editors of the popups */
	public static final int RESPONSIBLE_PREF_TEXT_HEIGHT = 50;

	/** text marginal for the type popups */
	public static final int LINE_HEIGHT_MARGIN = 4;
	
	/** space between the text and a line */
	public static final int LINE_SPACING = 5;
	
	/** left line margin for the text */
	public static final int LINE_TEXT_LEFT_MARGIN = 7;
	
	/** right line margin for the text */
	public static final int LINE_TEXT_RIGHT_MARGIN = 10;


	// HEADLINE OF MM VIEW ELEMENTS
	// ============================

	/** vertical+horizontal margin of the top highlight text in the editor */
	public static final int EDITOR_HL_TEXT_MARGIN = 10;

	/** line highlight color of the top highlight text lines in the editor */
	public static final RGB EDITOR_HL_TEXT_COLOR = new RGB( 0x7B, 0x8A, 0x00 );
	
	/** line height of the top highlight text in the editor */
	public static final int EDITOR_HL_TEXT_HEIGHT = 12;
	
	// FILTER AREA ELEMENTS
	// ====================

	/** label width for all filter elements that have a text label */
	public static final int FILTER_FIELDS_TEXT_LABEL_WIDTH = 90;

	/** spacing between all filter fields/rows */
	public static final int FILTER_FIELDS_SPACE = 10;


	// GRAPHICAL META MODEL WIDGET ELEMENTS
	// ====================================

	/** the image used to indicate rotating a 3D model graph */
	public static final String GRAPH_MM_ROTATION_IMG = "3Darrow";
	
	/** the image used as a custom rotate handle */
	public static final String GRAPH_MM_ROTATE_HANDLE_IMG = "rotateHandle";

	// META MODEL TABLE ELEMENTS
	// =========================

	/** type table: new type button image */
	public static final String TAB_MM_NEW_TYPE_IMG = "new_sm";
	
	/** type table: delete type button image */
	public static final String TAB_MM_DELETE_TYPE_IMG = "delete_sm";
	
	/** type table: new property button image */
	public static final String TAB_MM_NEW_PROP_IMG = "new_section";
	
	/** type table: delete property button image */
	public static final String TAB_MM_DELETE_PROP_IMG = "delete_sm";
	
	/** type table: show/hide relation button image */
	public static final String TAB_MM_SHOWRELATION_IMG = "tab_mm_show_relations";
	

	// GLOBAL VARIABLES ELEMENTS
	// =========================

	/** global variables table: delete variable button image */
	public static final String VARIABLES_DELETE_ICON_IMG = "delete_sm";

	// COMMON MODEL-UI ELEMENTS
	// ========================

	/** error or invalid mark in a table cell */
	public static final String ERROR_MINI_IMG = "rule-error-mini-icon";

	/** editable mini marker for a table cell */
	public static final String EDITABLE_MINI_IMG = "editable-mini-icon";
	
	/** table headline background image: no sorted column */
	public static final String MM_TABLE_HEADLINE_BG_IMG = "mm-headline-normal";
	
	/** table headline background image: sorted column */
	public static final String MM_TABLE_HEADLINE_SORTED_BG_IMG = "mm-headline-sorted";
	

	// META MODEL TABLE CELL COLORS (EDIT and NOT EDIT MODE)
	// =====================================================

	/** table row color for type rows */
	public static final RGB MM_TABLE_TYPE_BG_COLOR = new RGB( 0xF0, 0xDB, 0xC6 );
	
	/** table row color for relation rows */
	public static final RGB MM_TABLE_REL_BG_COLOR = new RGB( 0xFF, 0xE9, 0xB5 );
	
	/** table row color for property rows */
	public static final RGB MM_TABLE_PROP_BG_COLOR = new RGB( 0xF6, 0xF7, 0xEB );

	// HISTORY DIALOG
	// ==============

	/** line modifier color */
	public static final RGB HISTORY_MODIFIER_BG_COLOR = new RGB( 0xE2, 0xEB, 0xB1 );
	
	/** icon for adding a history filter */
	public static final String HISTORY_NEW_FILTER_ICON_IMG = "filter_add_sm";
	/** icon for deleting a history filter */
	public static final String HISTORY_DEL_FILTER_ICON_IMG = "delete_sm";
	
	// General Filter Area
	// ===================

	/** background color of the filter area */
	public static final RGB FILTER_AREA_BG_COLOR = new RGB( 0xCF, 0xD6, 0xCD );
	
	/** margin of the filter area */
	public static final int FILTER_AREA_MARGIN = 10;
	
	/** space between the filter area rows */
	public static final int FILTER_AREA_SPACING = 10;
	
	/** start/end date filter area date widget width */
	public static final int FILTER_AREA_DATE_WIDTH = 120;

	/** background color of the filter grid */
	public static final RGB FILTER_GRID_BG_COLOR = new RGB( 0xE0, 0xE4, 0xDE );
	
	/** margin of the filter grid */
	public static final int FILTER_GRID_MARGIN = 5;

	/** minimum column width for filter grid columns */
	public static final int FILTER_GRID_COLUMN_MIN_WIDTH = 50;
}
