/*
 * Builds a popup menu of the base types. Each entry pairs the type definition at index i with
 * message key i and image i of the given switchable image, so all three must follow the same
 * order.
 */
package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.figures.popups.StretchingPopupFigure;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.process.BaseTypeFactory;

import java.util.List;

@SuppressWarnings("serial")
public class PropTypeMenu extends StretchingPopupFigure {
	
	public PropTypeMenu (SwitchableImageFigure targetType) {
		List<TypeDefinition> types = BaseTypeFactory.getBaseTypes();			
		// baseTypeKeys needs at least as many entries as getBaseTypes returns, or the array lookup
		// throws.
		for (int i = 0; i < types.size(); i++) {
			II18nMsg text = BaseTypeFactory.baseTypeKeys[i];
			TypeDefinition td = types.get(i);
			ImageFigure img = new ImageFigure(targetType.getImage(i));
			this.addMenuEntry(img, td, text);
		}
		direction = 8;
	}

	@Override
	protected void createContent() {
		bgColor = new RGB(160, 164, 128);
		opaque = true;
	}

}
