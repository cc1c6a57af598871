package br.com.sylabex.components;

/**
 * Marks the records (forms, transactions, clauses, imported files) that the program lists and reports on.
 */
public interface Reportable {
}
