/*
 * Shows a down/up arrow on a type figure that expands or collapses its property list. When the
 * type has no properties and editing is allowed, a click creates the first property instead. The
 * arrow image and tooltip both follow the type's collapsed flag.
 */
package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;

public class PropExpandHandle extends Figure implements IImageNames {
	private SwitchableImageFigure img = new SwitchableImageFigure(new String[] { "down", "up" });
	
	protected final TypeFigure type;

	public PropExpandHandle(TypeFigure type) {
		this.type = type;
		add(img);
		hookListeners();
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		// Asking for the size also sets the image: down when collapsed, up when expanded.
		img.setActiveImage(type.collapsed ? 0 : 1);
		return img.bounds.getSize();
	}

	protected void hookListeners() {
		addMouseListener(new MouseListener() {
			public void mouseEntered(MouseEvent me) {
				setCursor(Cursor.HAND);
			}
			
			public void mouseReleased(MouseEvent me) {
				// With properties present, only a relayout is requested; with none and editing
				// allowed, a new property is created in a background task.
				if (!type.propsContainer.children.isEmpty()) {
					revalidate();
				}
				else if (type.isEditEnabled()) {
					ExecutionEngine.execute(new Task() {
						public void execute() {
							type.facade.createNewProperty(null, true);
						}
					});
				}
				// The animation starts on every release, including when no property is added.
				type.propsContainer.startAnimation();
			}
		});
	}

	public II18nMsg getToolTip(MouseEvent me) {
		if (type.isEditEnabled()) {
			// While editable, an empty list offers creating a property; without editing, an empty
			// list gives no tooltip.
			return type.propsContainer.children.isEmpty() ? I18NKeys.newProperty : type.collapsed ? I18NKeys.showProperties : I18NKeys.hideProperties;
		}
		else {
			if (type.propsContainer.children.isEmpty()) {
				return null;
			}
			else {
				return type.collapsed ? I18NKeys.showProperties : I18NKeys.hideProperties;
			}
		}
	}

}
