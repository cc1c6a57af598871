package br.com.sylabex.javaformsapplication.zipform;

import java.awt.Frame;

import javax.swing.JDialog;

// Asks which kinds of files of the old desktop version to import:
// transactions, templates, clauses, logos and look-up fields, in that order
public class FormActionOldFiles extends JDialog {

    // -1 when the user cancelled
    public int RetValue = -1;

    public FormActionOldFiles(Frame owner) {
        super(owner);
        throw new UnsupportedOperationException("missing: [old-import]");
    }

    // one entry per kind, 1 when it is to be imported
    public int[] getArrayManualSelect() {
        throw new UnsupportedOperationException("missing: [old-import]");
    }
}
