package de.evbenia.model.metamodel.process;

import de.evbenia.core.logging.II18nMsg;
import de.evbenia.model.I18NKeys;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.entities.basetypes.BooleanTypeDefinition;
import de.evbenia.model.metamodel.entities.basetypes.DateTypeDefinition;
import de.evbenia.model.metamodel.entities.basetypes.DecimalTypeDefinition;
import de.evbenia.model.metamodel.entities.basetypes.IntegerTypeDefinition;
import de.evbenia.model.metamodel.entities.basetypes.StringTypeDefinition;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hands out the single instances of the base types: string, integer, decimal, boolean and date,
 * always in this order.
 */
public class BaseTypeFactory {

	private static final TypeDefinition STRING = new StringTypeDefinition();
	private static final TypeDefinition INTEGER = new IntegerTypeDefinition();
	private static final TypeDefinition DECIMAL = new DecimalTypeDefinition();
	private static final TypeDefinition BOOLEAN = new BooleanTypeDefinition();
	private static final TypeDefinition DATE = new DateTypeDefinition();

	private static final List<TypeDefinition> BASE_TYPES =
			Collections.unmodifiableList(Arrays.asList(STRING, INTEGER, DECIMAL, BOOLEAN, DATE));

	/** the labels of the base types, in the order of {@link #getBaseTypes()} */
	public static final II18nMsg[] baseTypeKeys = { I18NKeys.baseTypeString,
			I18NKeys.baseTypeInteger, I18NKeys.baseTypeDecimal, I18NKeys.baseTypeBoolean,
			I18NKeys.baseTypeDate };

	public static TypeDefinition getStringType() {
		return STRING;
	}

	public static TypeDefinition getIntegerType() {
		return INTEGER;
	}

	public static TypeDefinition getDecimalType() {
		return DECIMAL;
	}

	public static TypeDefinition getBooleanType() {
		return BOOLEAN;
	}

	public static TypeDefinition getDateType() {
		return DATE;
	}

	/**
	 * @return the base types: string, integer, decimal, boolean, date
	 */
	public static List<TypeDefinition> getBaseTypes() {
		return BASE_TYPES;
	}

	/**
	 * @return the base type of the name (case ignored), or null
	 */
	public static TypeDefinition getBaseType(String name) {
		for (TypeDefinition td : BASE_TYPES)
			if (td.getName().equalsIgnoreCase(name))
				return td;
		return null;
	}

	/**
	 * @return the position of the type among the base types, or -1 for other types
	 */
	public static int getTypeIndex(TypeDefinition td) {
		return BASE_TYPES.indexOf(td);
	}
}
