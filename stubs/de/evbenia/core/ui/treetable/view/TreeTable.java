/* Stand-in for the platform library's TreeTable: a figure showing the columns and lines of a connector, with editable cells. */
package de.evbenia.core.ui.treetable.view;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.activities.IActivityProvider;
import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.ImageAdapter;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.find.FindHandler;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.KeyListener;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.treetable.control.IDataConnector;
import de.evbenia.core.ui.treetable.control.IExtendedSetDataConnector;
import de.evbenia.core.ui.treetable.control.IRefreshListener;
import de.evbenia.core.ui.treetable.control.ISetDataConnector;
import de.evbenia.core.ui.treetable.control.ITableDropHandler;
import de.evbenia.core.ui.treetable.control.LineActivityContext;
import de.evbenia.core.ui.treetable.control.LineManager;
import de.evbenia.core.ui.treetable.control.RefreshHandler;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.handlers.SelectElementHandler;
import de.evbenia.core.ui.treetable.view.templates.factories.DefaultCellTemplateFactory;
import de.evbenia.core.ui.viewport.ScaleableViewPort;
import de.evbenia.core.ui.viewport.ScaledFigure;

import java.awt.AlphaComposite;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static java.awt.event.KeyEvent.*;

/**
 * Shows the columns and lines of an {@link IDataConnector}: a headline and, in a scrolled and
 * zoomable area, one line per element with the cells drawn by the templates of
 * {@link #templateFactory}. A click selects a line (Ctrl adds, Shift extends), a click on the
 * triangle or Left/Right expands or collapses it. A double click on a cell, a click on a cell of
 * the focused line, Enter, F2 or typing edits the cell through the editor of the factory; the
 * editor hands the value to the connector. Right click shows the connector's menu for the selected
 * lines; lines can be dragged onto others if the connector is an {@link ITableDropHandler}.
 */
public class TreeTable extends Figure implements FindHandler.IFindClient, IRefreshListener {
	/** Sent with a table as data when it is no longer the active one. */
	public static final EventType TABLE_DEACTIVATED = new EventType();
	/** Indentation per level of the lines in columns showing the expand state. */
	public static final int INDENT = 16;
	private static final int HEADLINE = 22, MIN_LINE = 18;
	private static final RGB GRID = new RGB(225, 225, 225), HEADLINE_BG = new RGB(236, 236, 236),
			LINE_FG = new RGB(150, 150, 150), SELECTION = new RGB(51, 120, 220), TEXT = new RGB(40, 40, 40);

	/** Sent with this table as data after its scale changed. */
	public final EventType SCALE_CHANGED = new EventType();
	/** Builds and keeps the lines. */
	public final LineManager mgr = new LineManager();
	/** The selection. */
	public final SelectionManager selectionManager = new SelectionManager(this);
	/** Gives the templates of the cells; may be replaced at any time. */
	public ICellTemplateFactory templateFactory = new DefaultCellTemplateFactory();
	/** The scrolled area holding the lines. */
	public final ScaleableViewPort scrolledArea = new ScaleableViewPort();
	/** Lines can be dragged onto others (with an {@link ITableDropHandler} connector). */
	public boolean dndEnabled;
	/** The line under the mouse is highlighted. */
	public boolean enterExitEnabled;
	/** Ctrl+C copies the selected lines as tab separated text. */
	public boolean exportEnabled;
	/** Ctrl+V pastes tab separated text into the cells from the focused one on. */
	public boolean pasteEnabled;
	/** Ctrl+Plus and Ctrl+Minus change the scale. */
	public boolean scalingEnabled = true;
	/** Leaves room for two more lines below the last one. */
	public boolean spaceBelowEnabled = true;

	private final Lines lines = new Lines();
	private boolean simpleList, headline = true;
	private II18nMsg findTitle;
	private ICellTemplateFactory usedFactory;
	private double scale = 1;
	private List<TreeLine> shown = new ArrayList<>();
	private int[] colX = { 0 }, colW = {};
	private final Map<TreeColumn, Integer> userWidths = new HashMap<>();
	private final Map<ICellTemplate, Dimension> required = new IdentityHashMap<>();
	private ICellEditorTemplate editor;
	private TreeCell editedCell;
	private Rectangle editedBounds;
	private TreeColumn focusColumn;
	private TreeLine reveal, hover, dropTarget;
	private int dropPos, resizeColumn = -1, resizeStart, resizeWidth;
	private Point pressLoc;
	private TreeCell clickCell;
	private boolean dragging;

	public TreeTable() {
		opaque = true;
		bgColor = new RGB(255, 255, 255);
		add(scrolledArea);
		scrolledArea.add(lines);
		mgr.linesChanged = () -> {
			selectionManager.retain(mgr.getVisibleLines());
			revalidate();
		};
		lines.addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
				handleMouse(MouseEvent.PRESSED, local(me));
			}

			public void mouseReleased(MouseEvent me) {
				handleMouse(MouseEvent.RELEASED, local(me));
			}

			public void mouseDragged(MouseEvent me) {
				handleMouse(MouseEvent.DRAGGED, local(me));
			}

			public void mouseMoved(MouseEvent me) {
				handleMouse(MouseEvent.MOVED, local(me));
			}

			public void mouseExited(MouseEvent me) {
				hover = null;
				repaint();
			}

			public boolean mouseDoubleClicked(MouseEvent me) {
				return doubleClicked(local(me));
			}
		});
		lines.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent ke) {
				handleKey(ke);
			}
		});
		addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
				Point p = me.getLocation();
				translateFromParent(p);
				List<TreeColumn> columns = mgr.getColumns();
				for (int i = 0; headline && p.y < HEADLINE && i < colW.length && i < columns.size(); i++) {
					if (!columns.get(i).fix && Math.abs(p.x - toView(colX[i + 1])) <= 3) {
						resizeColumn = i;
						resizeStart = p.x;
						resizeWidth = colW[i];
						me.consume();
					}
				}
			}

			public void mouseDragged(MouseEvent me) {
				if (resizeColumn >= 0 && resizeColumn < mgr.getColumns().size()) {
					TreeColumn column = mgr.getColumns().get(resizeColumn);
					Point p = me.getLocation();
					translateFromParent(p);
					userWidths.put(column, Math.max(column.minWidth, resizeWidth + (int) ((p.x - resizeStart) / scale)));
					revalidate();
				}
			}

			public void mouseReleased(MouseEvent me) {
				resizeColumn = -1;
			}
		});
		Notifier.addListener(new Listener(this, mgr.START_EDITING) {
			public void handleEvent(Notifier.Notification event) {
				startEdit(focusCell(), null);
			}
		});
		Notifier.addListener(new Listener(this, TABLE_DEACTIVATED) {
			public void handleEvent(Notifier.Notification event) {
				if (event.data == TreeTable.this && editor != null) {
					editor.close();
				}
			}
		});
	}

	/**
	 * Shows the content of {@code connector}; an {@link IExtendedSetDataConnector} is built first
	 * if it is not yet.
	 */
	public void init(IDataConnector connector) {
		stopEdit();
		mgr.connector = connector;
		if (connector instanceof IExtendedSetDataConnector) {
			IExtendedSetDataConnector ext = (IExtendedSetDataConnector) connector;
			ext.addRefreshListener(this);
			if (!ext.isInitialized()) {
				ext.refresh();
			}
		}
		SelectElementHandler.register(this);
		mgr.refreshLines(true);
	}

	/** Reads lines and cells from the connector again. */
	public void refresh() {
		mgr.refreshLines(true);
	}

	@Override
	public void doRefreshLines(boolean cells) {
		mgr.refreshLines(cells);
	}

	/** Reads headlines and cell texts again, e.g. after the language or the headlines changed. */
	public void refreshLabels() {
		refresh();
		repaint();
	}

	/**
	 * Shows the table as a plain list: without grid lines.
	 * 
	 * @param headline
	 * 		{@code true} to keep the headline
	 */
	public void makeSimpleList(boolean headline) {
		simpleList = true;
		this.headline = headline;
		revalidate();
	}

	/** Lets the find dialog search this table while it is the active one; {@code title} names it. */
	public void enableFindFunction(II18nMsg title) {
		findTitle = title;
	}

	/** Makes this the table that the find dialog searches (if enabled). */
	public void setActiveTable() {
		if (findTitle != null) {
			FindHandler.getDefault().activateClient(this, findTitle);
		}
	}

	/** Expands ({@code true}) or collapses all lines. */
	public void expandAll(boolean expand) {
		mgr.expandAll(expand);
	}

	@Override
	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		if (scale > 0 && scale != this.scale) {
			this.scale = scale;
			lines.setScale(scale);
			revalidate();
			Notifier.notify(SCALE_CHANGED, this);
		}
	}

	/** Returns the indentation of the text of {@code line} in columns showing the expand state. */
	public static int getExpandIndent(TreeLine line) {
		return (line.level + 1) * INDENT;
	}

	/** Scrolls to {@code line} at the next layout. */
	void reveal(TreeLine line) {
		reveal = line;
		revalidate();
	}

	@Override
	public boolean find(String text, boolean forward) {
		List<TreeLine> all = new ArrayList<>();
		for (int i = 0; i < mgr.getLinesCount(); i++) {
			collect(mgr.getRootLine(i), all);
		}
		text = text.toLowerCase();
		int start = all.indexOf(selectionManager.focus);
		if (start < 0) {
			start = forward ? -1 : all.size();
		}
		for (int k = 1; k <= all.size(); k++) {
			TreeLine line = all.get(Math.floorMod(start + (forward ? k : -k), all.size()));
			for (TreeCell cell : line.cells) {
				if (cell.getText().toLowerCase().contains(text)) {
					selectionManager.setFocus(Collections.singletonList(line));
					return true;
				}
			}
		}
		return false;
	}

	private static void collect(TreeLine line, List<TreeLine> all) {
		all.add(line);
		for (TreeLine child : line.children) {
			collect(child, all);
		}
	}

	// --- layout

	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		int bar = scrolledArea.vert.thickness;
		Dimension d = arrange(wHint > 0 ? (int) ((wHint - bar) / scale) : 0, false);
		return new Dimension((int) Math.ceil(d.width * scale) + bar,
				(int) Math.ceil(d.height * scale) + (headline ? HEADLINE : 0) + scrolledArea.hori.thickness);
	}

	@Override
	protected void layout() {
		int top = headline ? HEADLINE : 0;
		scrolledArea.setBounds(0, top, bounds.width, Math.max(0, bounds.height - top));
		Dimension view = scrolledArea.getScaledViewPortSize();
		Dimension size = arrange(view.width, true);
		lines.setSize(Math.max(size.width, view.width), Math.max(size.height, view.height));
		int y = scrolledArea.vert.getValue();
		if (reveal != null && shown.contains(reveal)) {
			y = Math.min(reveal.y, Math.max(y, reveal.y + reveal.height - view.height));
		}
		reveal = null;
		scrolledArea.scrollTo(scrolledArea.hori.getValue(), y);
	}

	/**
	 * Computes column widths and line heights for the available width ({@code avail}, in units of
	 * the lines area) and returns the size of the content. With {@code place} the widths are kept
	 * and the templates placed.
	 */
	private Dimension arrange(int avail, boolean place) {
		if (templateFactory != usedFactory) {
			usedFactory = templateFactory;
			templateFactory.setTable(this);
			for (int i = 0; i < mgr.getLinesCount(); i++) {
				dropTemplates(mgr.getRootLine(i));
			}
		}
		List<TreeColumn> columns = mgr.getColumns();
		List<TreeLine> visible = mgr.getVisibleLines();
		Set<Object> live = Collections.newSetFromMap(new IdentityHashMap<>());
		for (TreeLine line : visible) {
			for (TreeCell cell : line.cells) {
				if (cell.template == null && (cell.template = templateFactory.getTemplate(cell)) != null) {
					cell.template.setCell(cell, new Rectangle());
					lines.add((Figure) cell.template);
				}
				live.add(cell.template);
			}
		}
		int n = columns.size(), used = 0, fills = 0;
		int[] w = new int[n], x = new int[n + 1];
		for (int i = 0; i < n; i++) {
			TreeColumn column = columns.get(i);
			Integer user = userWidths.get(column);
			if (user != null) {
				w[i] = user;
			} else if (column.optimalWidth || column.width < 0 && !place) {
				w[i] = column.minWidth;
				for (TreeLine line : visible) {
					if (i < line.cells.size() && line.cells.get(i).template != null) {
						w[i] = Math.max(w[i], required(line.cells.get(i).template).width);
					}
				}
			} else if (column.width < 0) {
				w[i] = -1;
				fills++;
				continue;
			} else {
				w[i] = column.width;
			}
			used += w[i];
		}
		for (int i = 0; i < n; i++) {
			if (w[i] < 0) {
				w[i] = Math.max(columns.get(i).minWidth, (avail - used) / fills);
			}
			x[i + 1] = x[i] + w[i];
		}
		int y = 0, common = templateFactory.getCommonCellHeight();
		for (TreeLine line : visible) {
			line.height = MIN_LINE;
			for (TreeCell cell : line.cells) {
				if (common > 0) {
					line.height = common;
				} else if (cell.template != null) {
					line.height = Math.max(line.height, required(cell.template).height);
				}
			}
			line.y = y;
			y += line.height;
		}
		if (place) {
			shown = visible;
			colX = x;
			colW = w;
			for (TreeLine line : visible) {
				for (int i = 0; i < line.cells.size() && i < n; i++) {
					TreeCell cell = line.cells.get(i);
					if (cell.template != null) {
						cell.template.setCell(cell, new Rectangle(x[i], line.y, w[i], line.height));
					}
				}
			}
			for (Figure child : new ArrayList<>(lines.children)) {
				if (child instanceof ICellTemplate && !live.contains(child)) {
					lines.remove(child);
					required.remove(child);
				}
			}
			if (editor != null && !cellBounds(editedCell).equals(editedBounds)) {
				editedBounds = cellBounds(editedCell);
				editor.setCell(editedCell, editedBounds);
			}
			y += spaceBelowEnabled ? 2 * MIN_LINE : 0;
		}
		return new Dimension(x[n], y);
	}

	private Dimension required(ICellTemplate template) {
		return required.computeIfAbsent(template, t -> new Dimension(t.getRequiredWidth(), t.getRequiredHeight()));
	}

	private void dropTemplates(TreeLine line) {
		for (TreeCell cell : line.cells) {
			cell.template = null;
		}
		for (TreeLine child : line.children) {
			dropTemplates(child);
		}
	}

	/** Returns the bounds of {@code cell} in the lines area. */
	private Rectangle cellBounds(TreeCell cell) {
		int i = Math.max(0, mgr.getColumns().indexOf(cell.getColumn()));
		return i < colW.length ? new Rectangle(colX[i], cell.line.y, colW[i], cell.line.height) : new Rectangle();
	}

	/** Converts an x coordinate of the lines area to one of this table. */
	private int toView(int x) {
		return (int) Math.round((x + lines.bounds.x) * scale) + scrolledArea.bounds.x;
	}

	// --- painting

	@Override
	protected void paintForeground(Graphics g) {
		if (headline) {
			Rectangle r = new Rectangle(bounds.x, bounds.y, bounds.width, HEADLINE);
			g.pushState();
			g.clipRect(r);
			g.setBackground(HEADLINE_BG);
			g.fillRectangle(r);
			if (templateFactory instanceof IExtendedCellTemplateFactory) {
				de.evbenia.core.ui.system.ui.Image image = ImageAdapter.getImage(((IExtendedCellTemplateFactory) templateFactory).getHeadlineImages()[0]);
				g.drawImage(image, 0, 0, image.getBounds().width, image.getBounds().height, r.x, r.y, r.width, r.height);
			}
			g.setFont(getFont().deriveFont(java.awt.Font.BOLD));
			List<TreeColumn> columns = mgr.getColumns();
			for (int i = 0; i < colW.length && i < columns.size(); i++) {
				int left = bounds.x + toView(colX[i]), right = bounds.x + toView(colX[i + 1]);
				g.pushState();
				g.clipRect(new Rectangle(left, r.y, right - left, r.height));
				g.setForeground(TEXT);
				g.drawText(columns.get(i).getTitle(), left + 4, r.y + 4);
				g.popState();
				g.setForeground(LINE_FG);
				g.drawLine(right - 1, r.y + 3, right - 1, r.bottom() - 4);
			}
			g.drawLine(r.x, r.bottom() - 1, r.right(), r.bottom() - 1);
			g.popState();
		}
		super.paintForeground(g);
	}

	/** Paints the lines, their cells and the marks of selection, expand state and dragging. */
	private void paintLines(Graphics g) {
		List<TreeLine> visible = shown;
		List<TreeColumn> columns = mgr.getColumns();
		for (Figure child : new ArrayList<>(lines.children)) {
			if (child != editor && child.visible) {
				child.paint(g);
			}
		}
		g.setForeground(GRID);
		for (TreeLine line : visible) {
			if (!simpleList) {
				g.drawLine(0, line.y + line.height - 1, colX[colX.length - 1], line.y + line.height - 1);
			}
			if (line.isNewLine && line.cells.stream().allMatch(c -> c.getText().isEmpty())) {
				templateFactory.paintNewLine(g, line.y, mgr.connector.getNewLineText());
				g.setForeground(GRID);
			}
		}
		for (int i = 1; !simpleList && i < colX.length; i++) {
			g.drawLine(colX[i] - 1, 0, colX[i] - 1, visible.isEmpty() ? 0 : visible.get(visible.size() - 1).y + visible.get(visible.size() - 1).height);
		}
		g.setBackground(LINE_FG);
		for (int i = 0; i < colW.length && i < columns.size(); i++) {
			for (TreeLine line : columns.get(i).showExpandState ? visible : Collections.<TreeLine>emptyList()) {
				if (!line.children.isEmpty()) {
					int tx = colX[i] + line.level * INDENT + 4, ty = line.y + line.height / 2;
					g.fillPolygon(line.expanded ? new int[] { tx, ty - 3, tx + 8, ty - 3, tx + 4, ty + 2 }
							: new int[] { tx + 1, ty - 4, tx + 6, ty, tx + 1, ty + 4 });
				}
			}
		}
		java.awt.Graphics2D awt = g.getAWT();
		awt.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f));
		g.setBackground(SELECTION);
		int width = lines.bounds.width;
		for (TreeLine line : visible) {
			if (selectionManager.isSelected(line) || line == hover && enterExitEnabled) {
				g.fillRectangle(new Rectangle(0, line.y, width, line.height));
			}
		}
		awt.setComposite(AlphaComposite.SrcOver);
		g.setForeground(SELECTION);
		TreeLine focus = selectionManager.focus;
		if (focus != null && visible.contains(focus)) {
			g.drawRectangle(new Rectangle(0, focus.y, width - 1, focus.height - 1));
		}
		if (dropTarget != null) {
			g.setLineWidth(2);
			int y = dropPos == ITableDropHandler.BEFORE ? dropTarget.y : dropTarget.y + dropTarget.height;
			g.drawLine(0, y, width, y);
		}
		if (editor != null) {
			((Figure) editor).paint(g);
		}
	}

	/** The scrolled, zoomed area of the lines; the templates and the editor are its children. */
	private class Lines extends ScaledFigure {
		@Override
		protected void paintChildren(Graphics g) {
			g.pushState();
			g.clipRect(getParentBounds());
			g.scale(scale);
			g.translate(bounds.x, bounds.y);
			paintLines(g);
			g.popState();
		}
	}

	// --- input

	private MouseEvent local(MouseEvent me) {
		lines.translateFromParent(me.loc);
		return me;
	}

	private TreeLine lineAt(int y) {
		for (TreeLine line : shown) {
			if (y >= line.y && y < line.y + line.height) {
				return line;
			}
		}
		return null;
	}

	private TreeCell cellAt(TreeLine line, int x) {
		for (int i = 0; line != null && i < colW.length && i < line.cells.size(); i++) {
			if (x >= colX[i] && x < colX[i + 1]) {
				return line.cells.get(i);
			}
		}
		return null;
	}

	/**
	 * Handles a mouse event on the lines area or on a cell template; the location of {@code me} is
	 * given in coordinates of the lines area.
	 */
	public void handleMouse(int type, MouseEvent me) {
		Point p = me.getLocation();
		TreeLine line = lineAt(p.y);
		TreeCell cell = cellAt(line, p.x);
		if (type == MouseEvent.PRESSED) {
			if (editor != null) {
				Point root = new Point(p);
				lines.translateToParent(root);
				lines.translateToRoot(root);
				if (editor.shouldClose(root)) {
					editor.close();
				}
			}
			pressLoc = p;
			clickCell = null;
			if (line == null) {
				selectionManager.setFocus(Collections.<TreeLine>emptyList());
			} else if (me.button == 1 && cell != null && cell.getColumn().showExpandState && !line.children.isEmpty()
					&& p.x >= colX[line.cells.indexOf(cell)] + line.level * INDENT
					&& p.x < colX[line.cells.indexOf(cell)] + getExpandIndent(line)) {
				mgr.setExpanded(line, !line.expanded);
				pressLoc = null;
			} else {
				boolean wasFocus = selectionManager.focus == line && selectionManager.selectedLines.size() == 1;
				if (me.ctrl || me.shift || !selectionManager.isSelected(line)) {
					selectionManager.select(line, me.ctrl && me.button == 1, me.shift && me.button == 1, shown);
				}
				if (wasFocus && me.button == 1 && !me.ctrl && !me.shift && cell != null && cell.getColumn() == focusColumn) {
					clickCell = cell;
				}
				if (cell != null) {
					focusColumn = cell.getColumn();
				}
			}
			setMenu();
		} else if (type == MouseEvent.DRAGGED && pressLoc != null && dndEnabled && mgr.connector instanceof ITableDropHandler
				&& !selectionManager.selectedLines.isEmpty() && (dragging || Math.abs(p.x - pressLoc.x) + Math.abs(p.y - pressLoc.y) > 4)) {
			dragging = true;
			clickCell = null;
			ITableDropHandler handler = (ITableDropHandler) mgr.connector;
			LineActivityContext source = new LineActivityContext(mgr, selectionManager.selectedLines);
			dropTarget = line != null && !selectionManager.isSelected(line) && handler.canBeDropped(source)
					&& handler.isInsertEnabled(source, new LineActivityContext(mgr, Collections.singletonList(line))) ? line : null;
			dropPos = line != null && p.y < line.y + line.height / 2 ? ITableDropHandler.BEFORE : ITableDropHandler.AFTER;
			repaint();
		} else if (type == MouseEvent.RELEASED) {
			if (dragging && dropTarget != null) {
				((ITableDropHandler) mgr.connector).handleDropedElements(new LineActivityContext(mgr, selectionManager.selectedLines),
						new LineActivityContext(mgr, Collections.singletonList(dropTarget)), new Point(p.x, p.y - dropTarget.y),
						me.ctrl, false, dropPos);
				refresh();
			} else if (clickCell != null && clickCell == cell
					&& (cell.template == null || cell.template.findMouseReleaseTarget(new Point(p)) == null)) {
				startEdit(cell, me);
			}
			pressLoc = null;
			clickCell = null;
			dropTarget = null;
			dragging = false;
			repaint();
		} else if (type == MouseEvent.MOVED && enterExitEnabled && hover != line) {
			hover = line;
			repaint();
		}
	}

	private boolean doubleClicked(MouseEvent me) {
		TreeLine line = lineAt(me.loc.y);
		TreeCell cell = cellAt(line, me.loc.x);
		if (cell == null) {
			return false;
		}
		if ((cell.template != null && cell.template.findMouseDoubleClickTarget(me.getLocation()) != null
				|| !startEdit(cell, me)) && !line.children.isEmpty()) {
			mgr.setExpanded(line, !line.expanded);
		}
		return true;
	}

	/** Offers the menu of an {@link IActivityProvider} connector for the selected lines. */
	private void setMenu() {
		if (!(mgr.connector instanceof IActivityProvider)) {
			return;
		}
		IActivityProvider provider = (IActivityProvider) mgr.connector;
		LineActivityContext ctx = new LineActivityContext(mgr, selectionManager.selectedLines);
		lines.menuEntries = new MenuElementContainer(new IActivityProvider() {
			public boolean hasEntries(ActivityContext context) {
				return provider.hasEntries(ctx);
			}

			// The activities are wrapped, so that they run on the lines' context, whatever the
			// menu hands them, and the lines show their result.
			public MenuElementContainer getEntries(ActivityContext context) {
				MenuElementContainer menu = new MenuElementContainer();
				MenuElementContainer entries = provider.getEntries(ctx);
				for (MenuElement e : entries != null ? entries.getElements() : Collections.<MenuElement>emptyList()) {
					if (e instanceof Activity) {
						Activity a = (Activity) e;
						Activity bound = new Activity(a.text) {
							public void run() {
								a.context = ctx;
								a.run();
								refresh();
							}
						};
						bound.image = a.image;
						e = bound;
					}
					menu.addElement(e);
				}
				return menu;
			}
		});
	}

	private TreeCell focusCell() {
		TreeLine line = selectionManager.focus;
		if (line == null || line.cells.isEmpty()) {
			return null;
		}
		TreeCell cell = line.getCell(focusColumn);
		return cell != null ? cell : line.cells.get(0);
	}

	private void handleKey(KeyEvent ke) {
		TreeLine focus = selectionManager.focus;
		int code = ke.keyCode;
		if (editor != null) {
			return;
		} else if (ke.ctrl) {
			if (code == VK_C && exportEnabled) {
				export();
			} else if (code == VK_V && pasteEnabled) {
				paste();
			} else if (code == VK_F && findTitle != null) {
				setActiveTable();
				FindHandler.getDefault().openFind();
			} else if ((code == VK_PLUS || code == VK_ADD || code == VK_EQUALS) && scalingEnabled) {
				setScale(scale * 1.1);
			} else if ((code == VK_MINUS || code == VK_SUBTRACT) && scalingEnabled) {
				setScale(scale / 1.1);
			} else {
				return;
			}
		} else if (code == VK_UP || code == VK_DOWN) {
			int i = shown.indexOf(focus) + (code == VK_UP ? -1 : 1);
			if (i >= 0 && i < shown.size()) {
				selectionManager.setFocus(Collections.singletonList(shown.get(i)));
			}
		} else if (focus != null && (code == VK_LEFT || code == VK_RIGHT)) {
			mgr.setExpanded(focus, code == VK_RIGHT);
		} else if (focus != null && (ke.character == '\n' || ke.character == '\r' || code == VK_F2)) {
			startEdit(focusCell(), null);
		} else if (focus != null && ke.character >= 32 && ke.character != 127 && !ke.alt && startEdit(focusCell(), null)) {
			editor.insert(Collections.singletonList(ke));
		} else {
			return;
		}
		ke.consume();
	}

	// --- editing

	/** Starts editing {@code cell} if the connector allows it and the factory has an editor. */
	private boolean startEdit(TreeCell cell, MouseEvent me) {
		if (editor != null || cell == null || !(mgr.connector instanceof ISetDataConnector)
				|| !((ISetDataConnector) mgr.connector).checkEditAllowance(cell)) {
			return false;
		}
		if (templateFactory != usedFactory) {
			arrange(0, false);
		}
		ICellEditorTemplate ed = templateFactory.getEditorTemplate(cell);
		if (ed == null) {
			return false;
		}
		editor = ed;
		editedCell = cell;
		editedBounds = cellBounds(cell);
		lines.add((Figure) ed);
		ed.setCell(cell, editedBounds);
		ed.startEditing(me, new RefreshHandler(mgr, this::stopEdit));
		return true;
	}

	/** Removes the editor after editing ended. */
	private void stopEdit() {
		ICellEditorTemplate ed = editor;
		if (ed != null) {
			editor = null;
			editedCell = null;
			ed.cleanup();
			lines.remove((Figure) ed);
			lines.requestFocus();
		}
	}

	private void export() {
		StringBuilder sb = new StringBuilder();
		for (TreeLine line : shown) {
			if (selectionManager.selectedLines.isEmpty() || selectionManager.isSelected(line)) {
				for (TreeCell cell : line.cells) {
					sb.append(cell.getText()).append(cell == line.cells.get(line.cells.size() - 1) ? "\n" : "\t"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sb.toString()), null);
	}

	private void paste() {
		String text;
		try {
			text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			return;
		}
		if (!(mgr.connector instanceof ISetDataConnector) || selectionManager.focus == null) {
			return;
		}
		ISetDataConnector setter = (ISetDataConnector) mgr.connector;
		int li = shown.indexOf(selectionManager.focus), ci = Math.max(0, mgr.getColumns().indexOf(focusColumn));
		for (String row : text.split("\r?\n")) { //$NON-NLS-1$
			if (li < 0 || li >= shown.size()) {
				break;
			}
			TreeLine line = shown.get(li++);
			String[] values = row.split("\t"); //$NON-NLS-1$
			for (int j = 0; j < values.length && ci + j < line.cells.size(); j++) {
				TreeCell cell = line.cells.get(ci + j);
				if (setter.checkEditAllowance(cell) && templateFactory.getEditorTemplate(cell) != null) {
					setter.setValue(line.data, cell.getColumn(), values[j]);
				}
			}
		}
		refresh();
	}
}
