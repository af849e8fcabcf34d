package de.evbenia.model.evaluation.process;

/**
 * Thrown when a value cannot be evaluated or converted, e.g. into the type of a property.
 */
public class EvaluationException extends Exception {

	private static final long serialVersionUID = 1L;

	public EvaluationException(String message) {
		super(message);
	}
}
