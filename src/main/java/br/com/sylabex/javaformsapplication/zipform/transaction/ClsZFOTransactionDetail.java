package br.com.sylabex.javaformsapplication.zipform.transaction;

// A transaction as the server lists it: its node carries the same attributes as the
// transaction node of a local .xzfx file, so ClsTransactionBase.loadXml reads it.
public class ClsZFOTransactionDetail extends ClsTransactionBase {
}
