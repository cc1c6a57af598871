package br.com.sylabex.javaformsapplication.zipform;

import java.awt.Frame;

import javax.swing.JDialog;

// The "manage files" dialog: local and online transactions side by side, to sync, copy or remove
public class FormSync extends JDialog {

    public FormSync(Frame owner, MainPanel mainPanel) {
        super(owner);
        throw new UnsupportedOperationException("missing: [sync]");
    }
}
