/*
 * Tests drive a PropertyFacade tied to one property of one metamodel type, checking how its format
 * text is shown, edited, undone, reset by a target-type change and written back to the
 * PropertyDefinition. Each test builds its own environment, type, controller and TypeFacade, links
 * the facade to the property through the td and pd fields, then calls refresh before reading
 * anything. Edits are reverted through the shared UndoService by passing the controller to
 * chainUndo. The expected strings show that displayed formats follow the current language or
 * formatter locale, while update writes the facade's state into pd.defltFormat.
 */
package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.undo.UndoService;
import de.evbenia.environment.Environment;
import de.evbenia.model.evaluation.formatting.NumberFormatter;
import de.evbenia.model.evaluation.process.EnvHelper;
import de.evbenia.model.metamodel.entities.MetaModel;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.process.BaseTypeFactory;
import de.evbenia.model.metamodel.process.MetaModelManager;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Test the functionality of {@link PropertyFacade}.
 */
public class TestPropertyFacade {

	/**
	 * Reset language and formatter before every test.
	 */
	@Before
	public void startUp(){
		// Every expected format below assumes German separators; setLanguage is a static call, so
		// tests that switch to "en" would otherwise leave English active for the next test.
		I18NMessages.setLanguage("de");		
		NumberFormatter.resetDefault();
		//register undo service
		try{
			(new UndoService()).start();
		}catch(Exception e){}
	}

	

	/**
	 * Check this Facade: format as integer.
	 */
	@Test
	public void testIntegerFormat() {
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		TypeDefinition td1 = new TypeDefinition();
		td1.setName("Type1");
		mm.addType(td1);
		// The property starts with the integer base type, which decides the default format the
		// facade falls back to.
		PropertyDefinition pd = new PropertyDefinition(td1, "prop1", BaseTypeFactory.getIntegerType());
		
		MMEditorController controller = new MMEditorController(env);
		TypeFacade tf = new TypeFacade(controller);
		// Both td here and pd below are assigned after construction and must be set before refresh
		// reads them.
		tf.td = td1;
		PropertyFacade facade = new PropertyFacade(tf);
		facade.pd = pd;
		
		pd.defltFormat = "#,##0";
		facade.refresh();
		
		// The stored pattern uses English separators and is shown with German ones, so "#,##0"
		// reads as "#.##0".
		Assert.assertEquals("#.##0", facade.getFormat());
		
		facade.setFormat("#0,#");
		Assert.assertEquals("#0,#", facade.getFormat());
		
		// A count of 1 reverts only the last setFormat, bringing back the value loaded by refresh.
		UndoService.getDefault().chainUndo(controller, 1);
		Assert.assertEquals("#.##0", facade.getFormat());
		
		facade.setFormat("");
		// An empty format is displayed as the integer default "#0", yet update below stores the
		// empty string, so the default is not written into the definition.
		Assert.assertEquals("#0", facade.getFormat());
		facade.update();
		Assert.assertEquals("", pd.defltFormat);
		
		facade.setFormat("#00,0");
		Assert.assertEquals("#00,0", facade.getFormat());
		
		facade.setTargetType(BaseTypeFactory.getDecimalType());
		// Moving from integer to decimal keeps a custom format.
		Assert.assertEquals("#00,0", facade.getFormat());
		
		facade.setTargetType(BaseTypeFactory.getDateType());
		// Moving to a date type replaces the number format with the date default, and moving back
		// to integer yields "#0" rather than the earlier custom pattern.
		Assert.assertEquals("D.M.Y", facade.getFormat());
		
		facade.setTargetType(BaseTypeFactory.getIntegerType());
		Assert.assertEquals("#0", facade.getFormat());
		
	}
	
	/**
	 * Check this Facade: format as integer.
	 */
	@Test
	public void testNewIntegerFormat() {
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		TypeDefinition td1 = new TypeDefinition();
		td1.setName("Type1");
		mm.addType(td1);
		PropertyDefinition pd = new PropertyDefinition(td1, "prop1", BaseTypeFactory.getIntegerType());
		
		MMEditorController controller = new MMEditorController(env);
		TypeFacade tf = new TypeFacade(controller);
		tf.td = td1;
		PropertyFacade facade = new PropertyFacade(tf);
		facade.pd = pd;
		
		facade.refresh();
		Assert.assertEquals("#0", facade.getFormat());
		
		facade.setFormat("#0,#");
		Assert.assertEquals("#0,#", facade.getFormat());
		
		UndoService.getDefault().chainUndo(controller, 1);
		Assert.assertEquals("#0", facade.getFormat());
		
		facade.setFormat("#.##0");
		Assert.assertEquals("#.##0", facade.getFormat());
		
		I18NMessages.setLanguage("en");
		// Changing only the language re-renders the same format, so "#.##0" under German becomes
		// "#,##0" under English.
		Assert.assertEquals("#,##0", facade.getFormat());
		
		((NumberFormatter)facade.getFormatter()).setLocale("de");
		Assert.assertEquals("#.##0", facade.getFormat());
		// Once the formatter carries its own locale, the display follows that locale instead of
		// the language, and the pattern gains the "|DE" suffix.
		Assert.assertEquals("#.##0|DE", facade.getFormatter().getPattern());
		
		((NumberFormatter)facade.getFormatter()).setLocale("");
		// An empty locale removes the override, so the display returns to the current English
		// language.
		Assert.assertEquals("#,##0", facade.getFormat());
		
		Assert.assertEquals("#,##0", facade.getFormat());
		facade.setTargetType(BaseTypeFactory.getDecimalType());
		Assert.assertEquals("#,##0", facade.getFormat());
		
		UndoService.getDefault().chainUndo(controller, 1);
		// Undoing the target-type change restores the integer type while the displayed format
		// stays the same.
		Assert.assertEquals(BaseTypeFactory.getIntegerType(), facade.targetType);
		Assert.assertEquals("#,##0", facade.getFormat());
		
		facade.setFormat("#00.#");
		Assert.assertEquals("#00.#", facade.getFormat());
		facade.update();
		// Without a locale, the stored pattern matches the English display.
		Assert.assertEquals("#00.#", pd.defltFormat);
		
		((NumberFormatter)facade.getFormatter()).setLocale("de");
		facade.update();
		// With locale "de", the stored pattern keeps German separators plus the "|DE" suffix.
		Assert.assertEquals("#00,#|DE", pd.defltFormat);
	}
	
	/**
	 * Check this Facade: format as decimal.
	 */
	@Test
	public void testNewDecimalFormat() {
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		TypeDefinition td1 = new TypeDefinition();
		td1.setName("Type1");
		mm.addType(td1);
		PropertyDefinition pd = new PropertyDefinition(td1, "prop1", BaseTypeFactory.getDecimalType());
		
		MMEditorController controller = new MMEditorController(env);
		TypeFacade tf = new TypeFacade(controller);
		tf.td = td1;
		PropertyFacade facade = new PropertyFacade(tf);
		facade.pd = pd;
		
		facade.refresh();
		// The decimal default is shown with German separators and two fixed fractional digits.
		Assert.assertEquals("#.##0,00", facade.getFormat());
		
		facade.setFormat("#0,#");
		Assert.assertEquals("#0,#", facade.getFormat());
		
		UndoService.getDefault().chainUndo(controller, 1);
		Assert.assertEquals("#.##0,00", facade.getFormat());
		
		facade.setFormat("#0,000#");
		Assert.assertEquals("#0,000#", facade.getFormat());
		
		I18NMessages.setLanguage("en");
		Assert.assertEquals("#0.000#", facade.getFormat());
		
		I18NMessages.setLanguage("de");
		((NumberFormatter)facade.getFormatter()).setLocale("en");
		Assert.assertEquals("#0.000#", facade.getFormat());
		Assert.assertEquals("#0.000#|EN", facade.getFormatter().getPattern());
		facade.update();
		// Locale "en" under German language shows and stores English separators, and the stored
		// form carries the "|EN" suffix.
		Assert.assertEquals("#0.000#|EN", pd.defltFormat);
		
		((NumberFormatter)facade.getFormatter()).setLocale("");
		Assert.assertEquals("#0,000#", facade.getFormat());
		facade.update();
		// Without a locale the display follows German again, while the stored pattern is kept in
		// English separators without a suffix.
		Assert.assertEquals("#0.000#", pd.defltFormat);
	}
	
	/**
	 * Check this Facade: format as date.
	 */
	@Test
	public void testNewDateFormat() {
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		TypeDefinition td1 = new TypeDefinition();
		td1.setName("Type1");
		mm.addType(td1);
		PropertyDefinition pd = new PropertyDefinition(td1, "prop1", BaseTypeFactory.getDateType());
		
		MMEditorController controller = new MMEditorController(env);
		TypeFacade tf = new TypeFacade(controller);
		tf.td = td1;
		PropertyFacade facade = new PropertyFacade(tf);
		facade.pd = pd;
		
		facade.refresh();
		Assert.assertEquals("D.M.Y", facade.getFormat());
		
		facade.setFormat("DD.MM.YY");
		Assert.assertEquals("DD.MM.YY", facade.getFormat());
		
		UndoService.getDefault().chainUndo(controller, 1);
		Assert.assertEquals("D.M.Y", facade.getFormat());
		
		I18NMessages.setLanguage("en");
		// Under English the expected date default uses slashes instead of dots.
		Assert.assertEquals("D/M/Y", facade.getFormat());
	}
	
	@Test
	public void testDefltValue() {
		Environment env = EnvHelper.prepareTestEnvironment();
		MetaModelManager mmm = (MetaModelManager)env.getComponent("MetaModelManager");
		MetaModel mm = mmm.getMetaModel();
		TypeDefinition td1 = new TypeDefinition();
		td1.setName("Type1");
		mm.addType(td1);
		PropertyDefinition pd = new PropertyDefinition(td1, "prop1", BaseTypeFactory.getStringType());
		// The default value is an expression text and is expected to reach the default-value
		// facade unchanged after refresh.
		pd.dfltValue = "today()";
		
		MMEditorController controller = new MMEditorController(env);
		TypeFacade tf = new TypeFacade(controller);
		tf.td = td1;
		PropertyFacade facade = new PropertyFacade(tf);
		facade.pd = pd;
		
		facade.refresh();
		Assert.assertEquals("today()", facade.getDfltValueFacade().getText());
	}
}
