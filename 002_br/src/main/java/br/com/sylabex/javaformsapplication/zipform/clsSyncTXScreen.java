package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Reportable;

import java.util.ArrayList;

import javax.swing.JDialog;

// Lists the transactions that a sync has just sent online or to the computer
public class clsSyncTXScreen extends JDialog {

    public clsSyncTXScreen(ArrayList<Reportable> syncedTransactions, String message) {
        throw new UnsupportedOperationException("missing: [sync]");
    }
}
