package br.com.sylabex.javaformsapplication.zipform;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//
// Keeps tabs of several tabbed panes in step: each pane has one entry component, and when
// one pane selects its entry the others select theirs; when it leaves it, they leave theirs.
// The instances are named, e.g. "DocStorage" joins the Documents ribbon tab and the documents tree.
//
public class TabSynchronizer implements ChangeListener {

    private static HashMap<String, TabSynchronizer> _instances = new HashMap<String, TabSynchronizer>();

    private ArrayList<JTabbedPane> _panes = new ArrayList<JTabbedPane>();
    private ArrayList<Component> _entries = new ArrayList<Component>();
    private boolean _isSynchronizing = false;

    public static synchronized TabSynchronizer getInstance(String name) {
        TabSynchronizer sync = _instances.get(name);
        if (sync == null) {
            sync = new TabSynchronizer();
            _instances.put(name, sync);
        }
        return sync;
    }

    public void addEntry(JTabbedPane pane, Component entry) {
        int i = _panes.indexOf(pane);
        if (i >= 0) {
            _entries.set(i, entry);
        } else {
            _panes.add(pane);
            _entries.add(entry);
        }
    }

    public void stateChanged(ChangeEvent e) {
        if (_isSynchronizing) {
            return;
        }
        int source = _panes.indexOf(e.getSource());
        if (source < 0) {
            return;
        }
        boolean entrySelected = _panes.get(source).getSelectedComponent() == _entries.get(source);
        _isSynchronizing = true;
        try {
            for (int i = 0; i < _panes.size(); i++) {
                if (i == source) {
                    continue;
                }
                JTabbedPane pane = _panes.get(i);
                int tab = pane.indexOfComponent(_entries.get(i));
                if (tab < 0) {
                    continue;
                }
                if (entrySelected) {
                    if (pane.getSelectedIndex() != tab) {
                        pane.setSelectedIndex(tab);
                    }
                } else if (pane.getSelectedIndex() == tab && pane.getTabCount() > 1) {
                    pane.setSelectedIndex(tab == 0 ? 1 : 0);
                }
            }
        } finally {
            _isSynchronizing = false;
        }
    }
}
