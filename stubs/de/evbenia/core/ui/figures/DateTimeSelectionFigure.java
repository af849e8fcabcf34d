/* Stand-in for the platform library's DateTimeSelectionFigure: a labeled date field with a calendar popup. */
package de.evbenia.core.ui.figures;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.figures.labeled.LabeledAnyFigure;
import de.evbenia.core.ui.figures.popups.PopupFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.text.EditListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A label, a date text field and a calendar icon that opens a month calendar to pick a day.
 * A typed or picked date tells the edit listeners. Without the time shown, a date stands for the
 * start of its day (day bound 1) or for its end (day bound 2).
 */
public class DateTimeSelectionFigure extends LabeledAnyFigure {
	public static final int END_OF_DAY = 2;
	private static final int CELL = 24;

	/** Width of the text field. */
	public int figureWidth = 100;
	private final boolean showTime;
	private final int dayBound;
	private final TextFigure text;
	private final StandaloneIcon icon;

	public DateTimeSelectionFigure(II18nMsg msg, boolean showTime, int dayBound) {
		super(msg, new Figure());
		this.showTime = showTime;
		this.dayBound = dayBound;
		figure.add(text = new TextFigure("", false));
		figure.add(icon = new StandaloneIcon("calendar", msg));
		icon.adaptToImageSize();
		icon.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent me) {
				Rectangle r = text.bounds.getCopy();
				text.translateToRoot(r);
				Dimension d = getPopupSize();
				new CalendarPopup().openPopup(DateTimeSelectionFigure.this, new Rectangle(r.x, r.bottom() + 2, d.width, d.height));
			}
		});
	}

	private SimpleDateFormat format() {
		return new SimpleDateFormat(showTime ? "dd.MM.yyyy HH:mm" : "dd.MM.yyyy");
	}

	/** @return the time of the text, null if it is empty or no date */
	public Long getTime() {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(format().parse(text.getText().trim()));
			if (!showTime && dayBound == END_OF_DAY) {
				c.add(Calendar.DAY_OF_MONTH, 1);
				c.add(Calendar.MILLISECOND, -1);
			}
			return c.getTimeInMillis();
		} catch (ParseException e) {
			return null;
		}
	}

	/** Shows the time; null clears the field. */
	public void setTime(Long time) {
		text.setText(time != null ? format().format(new Date(time)) : "");
	}

	public void setText(String s) {
		text.setText(s);
	}

	public void addEditListener(EditListener l) {
		text.addEditListener(l);
	}

	/** @return the size of the calendar popup */
	public Dimension getPopupSize() {
		return new Dimension(7 * CELL + 10, 8 * CELL + 10);
	}

	protected void layout() {
		super.layout();
		int h = fieldHeight();
		label.setLocation(label.bounds.x, (bounds.height - label.bounds.height) / 2);
		figure.setBounds(figure.bounds.x, (bounds.height - h) / 2, figureWidth + icon.bounds.width + 4, h);
		text.setBounds(0, 0, figureWidth, h);
		icon.setLocation(new Point(figureWidth + 4, (h - icon.bounds.height) / 2));
	}

	private int fieldHeight() {
		return Math.max(text.getPreferredSize().height, icon.bounds.height);
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		return new Dimension(getLabelWidth() + hSpacing + figureWidth + icon.bounds.width + 4, Math.max(fieldHeight(), label.getPreferredSize().height));
	}

	/** A month calendar; clicking a day takes it into the field. */
	private class CalendarPopup extends PopupFigure {
		private final Calendar month = Calendar.getInstance();

		CalendarPopup() {
			opaque = true;
			bgColor = new RGB(255, 255, 255);
			Long t = getTime();
			if (t != null)
				month.setTimeInMillis(t);
			month.set(Calendar.DAY_OF_MONTH, 1);
			addMouseListener(new MouseListener() {
				public void mouseReleased(MouseEvent me) {
					int col = (me.loc.x - bounds.x - 5) / CELL, row = (me.loc.y - bounds.y - 5) / CELL;
					if (row == 0 && (col == 0 || col == 6)) {
						month.add(Calendar.MONTH, col == 0 ? -1 : 1);
						repaint();
					} else if (row >= 2 && col >= 0 && col < 7) {
						int day = (row - 2) * 7 + col - offset() + 1;
						if (day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
							Calendar c = (Calendar) month.clone();
							c.set(Calendar.DAY_OF_MONTH, day);
							close();
							setTime(c.getTimeInMillis());
							text.applyEditorValue();
						}
					}
				}
			});
		}

		private int offset() {
			return (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
		}

		public void paint(Graphics g) {
			super.paint(g);
			g.pushState();
			g.clipRect(bounds);
			g.setForeground(new RGB(0, 0, 0));
			int x0 = bounds.x + 5, y0 = bounds.y + 5;
			String title = new SimpleDateFormat("MMMM yyyy").format(month.getTime());
			g.drawText(title, x0 + (7 * CELL - Graphics.textExtent(title, getFont()).width) / 2, y0 + 4);
			g.drawText("<", x0 + 8, y0 + 4);
			g.drawText(">", x0 + 6 * CELL + 8, y0 + 4);
			Calendar c = (Calendar) month.clone();
			for (int i = 0; i < 7; i++) {
				c.set(Calendar.DAY_OF_WEEK, (month.getFirstDayOfWeek() + i - 1) % 7 + 1);
				g.drawText(new SimpleDateFormat("EE").format(c.getTime()).substring(0, 2), x0 + i * CELL + 3, y0 + CELL + 4);
			}
			for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
				int cell = day - 1 + offset();
				g.drawText(String.valueOf(day), x0 + cell % 7 * CELL + 4, y0 + (2 + cell / 7) * CELL + 4);
			}
			g.setForeground(new RGB(120, 120, 120));
			g.drawRectangle(bounds);
			g.popState();
		}
	}
}
