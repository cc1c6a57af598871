/*
 * A modal dialog that shares its state with the main panel. It is prefilled with the main panel's
 * current search text. On OK it writes the trimmed text back, calls fillListSearch and switches to
 * the search tab. Either button disposes the dialog.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.ui.DialogUtil;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Asks for the text to search in the selected library, then shows the matches in the search tab.
public class FormSearchOptions extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;
    /**
     * The tab is picked by position, so this must match the order of the main panel's tabs.
     */
    private static final int SEARCH_TAB = 3;

    private final MainPanel _mainPanel;
    private final JTextField jTextSearch = new JTextField(30);
    private JButton jButtonOK;
    private JButton jButtonCancel;

    public FormSearchOptions(Frame owner, MainPanel mainPanel) {
        super(owner, true);
        _mainPanel = mainPanel;
        initialize();
    }

    private void initialize() {
        setTitle(Resources.global.getString("TAB_SEARCH"));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // Prefilling means reopening the dialog shows the last search.
        jTextSearch.setText(_mainPanel._searchTextFieldTabbedPane.getText());
        JPanel center = new JPanel(new BorderLayout());
        center.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        center.add(jTextSearch, BorderLayout.CENTER);

        jButtonOK = new JButton(Resources.global.getString("IDOK"));
        jButtonOK.addActionListener(this);
        jButtonCancel = new JButton(Resources.global.getString("IDCANCEL"));
        jButtonCancel.addActionListener(this);
        setResizable(false);
        DialogUtil.layOut(this, center, jButtonOK, jButtonCancel);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == jButtonOK) {
            // Trimmed, so "  deed  " is stored as "deed". The text is set before fillListSearch
            // runs.
            _mainPanel._searchTextFieldTabbedPane.setText(jTextSearch.getText().trim());
            _mainPanel.fillListSearch();
            _mainPanel._tabbedPane.setSelectedIndex(SEARCH_TAB);
        }
        // Both buttons end here; Cancel leaves the main panel untouched.
        dispose();
    }
}
