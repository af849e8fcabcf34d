package de.evbenia.model.evaluation.entities.operands;

/**
 * Something a rule refers to and evaluates, e.g. a {@link PathOperand navigation path} or a
 * {@link FilterCategory filter category}.
 */
public interface IOperand {
}
