/*
 * Lets the user pick a clause level from statusList and a category, either one the level already
 * has in _levels or a new one. The user also picks an office when needed and enters a title and
 * text. Changing the level runs updateLevel, which rebuilds the category choices and shows the
 * office row only for office clauses with more than one location. OK runs collect, which rejects
 * missing input and otherwise builds one ClsLevel holding one ClsCategories holding one ClsTitle.
 * The editing constructor selects the given level, adding it when it is missing, and fills in the
 * other values.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsCategories;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLevel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTitle;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsClauseStatus;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsLocations;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Enters a new clause (level, office, category, title and text) or edits the category, title and
 * text of an existing one. The result is in level, category and oTitle when _isOK is set.
 */
public class FormNewClause extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Set only after collect succeeded on OK; until then level, category and oTitle stay null.
     */
    public boolean _isOK = false;
    public ClsLevel level = null;
    public ClsCategories category = null;
    public ClsTitle oTitle = null;

    /**
     * The entries of the level combo, used as clsClauseStatus objects.
     */
    private ArrayList<Reportable> _statusList;
    /**
     * The existing levels as ClsLevel objects, read only for their category names.
     */
    private ArrayList<Reportable> _levels;
    /**
     * Never null after construction; the editing constructor always uses an empty list, so the
     * office row is never shown when editing.
     */
    private ArrayList<clsLocations> _locations;

    private JComboBox jComboBoxLevel = null;
    private JLabel jLabelLocation = null;
    private JComboBox jComboBoxLocation = null;
    private JComboBox jComboBoxCategory = null;
    private JTextField jTextFieldTitle = null;
    private JTextArea jTextAreaClause = null;
    private JButton jButtonOK = null;
    private JButton jButtonCancel = null;

    /** A new clause; the levels offered are those of statusList. */
    public FormNewClause(Frame owner, boolean modal, ArrayList<Reportable> statusList, ArrayList<Reportable> levels,
                         ArrayList<clsLocations> locations)
    {
        super(owner, modal);
        _statusList = statusList;
        _levels = levels;
        _locations = locations != null ? locations : new ArrayList<clsLocations>();
        initialize(Resources.global.getString("IDNEW_CLAUSE"));
        // With an empty statusList nothing is selected, and collect will then ask for a level.
        if (jComboBoxLevel.getItemCount() > 0)
            jComboBoxLevel.setSelectedIndex(0);
    }

    /** Edits a clause of the level strLevel; with editMode the level cannot be changed. */
    public FormNewClause(Frame owner, String strLevel, String strCategory, String strTitle, String strText, boolean modal,
                         boolean editMode, ArrayList<Reportable> statusList, ArrayList<Reportable> levels)
    {
        super(owner, modal);
        _statusList = statusList;
        _levels = levels;
        _locations = new ArrayList<clsLocations>();
        initialize(Resources.global.getString("IDEDIT_CLAUSE"));

        clsClauseStatus selected = null;
        // Matches the level name case-insensitively; if several match, the last one is used.
        for (int i = 0; i < jComboBoxLevel.getItemCount(); i++)
        {
            clsClauseStatus status = (clsClauseStatus) jComboBoxLevel.getItemAt(i);
            if (status._strName.equalsIgnoreCase(strLevel))
                selected = status;
        }
        if (selected == null)
        {
            // a level that the user may edit but not create (library clauses)
            selected = new clsClauseStatus();
            selected._strName = strLevel;
            jComboBoxLevel.addItem(selected);
        }
        // Selecting fires the level combo's action event, so updateLevel fills the categories for
        // this level before the category is set below.
        jComboBoxLevel.setSelectedItem(selected);
        jComboBoxLevel.setEnabled(!editMode);
        // The category combo is editable, so a category missing from its list still appears as
        // typed text.
        jComboBoxCategory.setSelectedItem(strCategory);
        jTextFieldTitle.setText(strTitle);
        jTextAreaClause.setText(strText);
        // Scrolls the text area back to the top after filling it.
        jTextAreaClause.setCaretPosition(0);
    }

    private void initialize(String title)
    {
        setTitle(title);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        jComboBoxLevel = new JComboBox();
        // A null statusList leaves the level combo empty.
        if (_statusList != null)
        {
            for (Reportable reportable : _statusList)
                jComboBoxLevel.addItem(reportable);
        }
        jComboBoxLevel.setRenderer(new LevelRenderer());
        // Registered after the items are added, so filling the combo does not run updateLevel; it
        // runs once at the end of initialize instead.
        jComboBoxLevel.addActionListener(this);

        jLabelLocation = new JLabel(Resources.global.getString("OFFICE_CLAUSE"));
        // The office list is fixed here; only its visibility changes later.
        jComboBoxLocation = new JComboBox(new DefaultComboBoxModel(_locations.toArray()));
        jComboBoxCategory = new JComboBox();
        // Editable so that a new category name can be typed.
        jComboBoxCategory.setEditable(true);
        jTextFieldTitle = new JTextField();
        jTextAreaClause = new JTextArea(10, 40);
        jTextAreaClause.setLineWrap(true);
        jTextAreaClause.setWrapStyleWord(true);

        JPanel jPanelInput = new JPanel(new GridBagLayout());
        addRow(jPanelInput, 0, new JLabel(Resources.global.getString("SELECT_LEVEL")), jComboBoxLevel);
        addRow(jPanelInput, 1, jLabelLocation, jComboBoxLocation);
        addRow(jPanelInput, 2, new JLabel(Resources.global.getString("CATEGORY")), jComboBoxCategory);
        addRow(jPanelInput, 3, new JLabel(Resources.global.getString("TITLE")), jTextFieldTitle);
        JScrollPane jScrollPane = new JScrollPane(jTextAreaClause);
        jScrollPane.setPreferredSize(new Dimension(460, 200));
        addRow(jPanelInput, 4, new JLabel(Resources.global.getString("CLAUSE")), jScrollPane);

        jButtonOK = new JButton(Resources.global.getString("IDOK"));
        jButtonOK.addActionListener(this);
        jButtonCancel = new JButton(Resources.global.getString("IDCANCEL"));
        jButtonCancel.addActionListener(this);
        JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        jPanelButtons.add(jButtonOK);
        jPanelButtons.add(jButtonCancel);

        JPanel jContentPane = new JPanel(new BorderLayout(0, 10));
        jContentPane.setBorder(new EmptyBorder(10, 10, 10, 10));
        jContentPane.add(jPanelInput, BorderLayout.CENTER);
        jContentPane.add(jPanelButtons, BorderLayout.SOUTH);
        setContentPane(jContentPane);
        getRootPane().setDefaultButton(jButtonOK);
        // Runs before pack, so the office row's visibility is settled when the dialog is sized.
        updateLevel();
        pack();
    }

    private void addRow(JPanel panel, int row, JLabel label, Component field)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(3, 0, 3, 10);
        c.anchor = GridBagConstraints.NORTHWEST;
        panel.add(label, c);
        c = new GridBagConstraints();
        c.gridy = row;
        c.gridx = 1;
        c.weightx = 1.0;
        // Only the clause row (4) grows vertically and fills both ways, so extra height goes to
        // the text area.
        c.weighty = row == 4 ? 1.0 : 0.0;
        c.fill = row == 4 ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(3, 0, 3, 0);
        panel.add(field, c);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == jComboBoxLevel)
        {
            // Every change of level rebuilds the category list.
            updateLevel();
        }
        else if (e.getSource() == jButtonOK)
        {
            // OK closes only when collect accepted the input; otherwise its message was shown and
            // the dialog stays open.
            if (collect())
            {
                _isOK = true;
                setVisible(false);
            }
        }
        else if (e.getSource() == jButtonCancel)
        {
            _isOK = false;
            setVisible(false);
        }
    }

    /** Offers the categories that the selected level already has, and the offices for office clauses. */
    private void updateLevel()
    {
        clsClauseStatus status = (clsClauseStatus) jComboBoxLevel.getSelectedItem();
        String name = status != null ? status._strName : "";
        // The typed category is read before the model is replaced, because setModel changes the
        // selected item.
        Object typed = jComboBoxCategory.getEditor().getItem();

        ArrayList<String> names = new ArrayList<String>();
        if (_levels != null)
        {
            for (Reportable reportable : _levels)
            {
                ClsLevel lv = (ClsLevel) reportable;
                // Only levels whose status name matches the selected one, ignoring case,
                // contribute categories.
                if (!lv._strStatusName.equalsIgnoreCase(name))
                    continue;
                for (ClsCategories c : lv.Categories)
                {
                    String cat = c._strCategory;
                    if (cat.indexOf(" [") > -1)        // the editor appends the library or office name
                        cat = cat.substring(0, cat.indexOf(" ["));
                    // Each name is listed once: "Financing [Main]" and "Financing" both give one
                    // "Financing" entry.
                    if (!names.contains(cat))
                        names.add(cat);
                }
            }
        }
        jComboBoxCategory.setModel(new DefaultComboBoxModel(names.toArray()));
        // Puts back what was typed, or an empty entry, so switching level keeps the user's
        // category.
        jComboBoxCategory.setSelectedItem(typed != null ? typed : "");

        // With one location or none the row stays hidden, and collect then sets no location ID.
        boolean showLocation = name.equalsIgnoreCase("locationclause") && _locations.size() > 1;
        jLabelLocation.setVisible(showLocation);
        jComboBoxLocation.setVisible(showLocation);
    }

    /** Checks the input and builds level, category and oTitle from it. */
    private boolean collect()
    {
        clsClauseStatus status = (clsClauseStatus) jComboBoxLevel.getSelectedItem();
        // Read from the editor, so text that was typed but not yet committed counts.
        Object typed = jComboBoxCategory.getEditor().getItem();
        String strCategory = typed != null ? typed.toString().trim() : "";
        String strTitle = jTextFieldTitle.getText().trim();
        String strText = jTextAreaClause.getText().trim();

        String strError = "";
        // Each missing item adds one line naming its field, so all gaps are reported in one
        // message.
        if (status == null || isPlaceholder(status))
            strError += Resources.global.getString("SELECT_LEVEL") + "\n";
        if (strCategory.length() == 0)
            strError += Resources.global.getString("CATEGORY") + "\n";
        if (strTitle.length() == 0)
            strError += Resources.global.getString("TITLE") + "\n";
        if (strText.length() == 0)
            strError += Resources.global.getString("CLAUSE") + "\n";
        if (strError.length() > 0)
        {
            JOptionPane.showMessageDialog(this, Resources.global.getString("MISSING_ID_MANDATORY_DATA") + "\n" + strError,
                                          Resources.global.getString("MISSING_ID_MANDATORY_DATA"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        level = new ClsLevel();
        level._strStatusId = status._strStatusId;
        level._strStatusClass = status._strClass;
        level._strStatusName = status._strName;
        level._strDescription = status._strDescription;
        // A level built here starts at version 0.
        level._strVersion = "0";
        // The parent node is the part of the name before "clause", so "memberclause" gives
        // "member". A name without "clause", or one starting with it, gives no parent node.
        if (status._strName.indexOf("clause") > 0)
            level._strParentNode = status._strName.substring(0, status._strName.indexOf("clause"));
        // Only a visible office row with a selection sets the location ID; the category below
        // copies the same value.
        if (jComboBoxLocation.isVisible() && jComboBoxLocation.getSelectedItem() != null)
            level._strLocationId = ((clsLocations) jComboBoxLocation.getSelectedItem())._locationId;

        oTitle = new ClsTitle();
        oTitle._strLevel = status._strName;
        oTitle._strCategory = strCategory;
        oTitle._strTitle = strTitle;
        oTitle._strText = strText;

        category = new ClsCategories();
        category._strLevel = status._strName;
        category._strCategory = strCategory;
        category._strLocationId = level._strLocationId;
        // Nested so that level holds category, which holds oTitle, matching the three public
        // fields.
        category.Titles.add(oTitle);
        level.Categories.add(category);
        return true;
    }

    // the "select a level" entry that FormClauseEditor puts first when there are several levels
    private static boolean isPlaceholder(clsClauseStatus status)
    {
        // Case-sensitive check: an entry with an empty ID whose name lacks lowercase "clause"
        // counts as the prompt, not as a level.
        return status._strStatusId.length() == 0 && status._strName.indexOf("clause") < 0;
    }

    /** Shows each level by its name for the user. */
    static class LevelRenderer extends DefaultListCellRenderer
    {
        private static final long serialVersionUID = 1L;

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus)
        {
            // The default rendering sets the selection colours and a text from the value; for
            // clause levels that text is then replaced.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof clsClauseStatus)
            {
                String name = ((clsClauseStatus) value)._strName;
                // The four known level names get their localized labels; any other name is shown
                // as it is.
                if (name.equalsIgnoreCase("memberclause"))
                    setText(Resources.global.getString("AGENT_CLAUSE"));
                else if (name.equalsIgnoreCase("locationclause"))
                    setText(Resources.global.getString("OFFICE_CLAUSE"));
                else if (name.equalsIgnoreCase("globalclause"))
                    setText(Resources.global.getString("BROKER_CLAUSE"));
                else if (name.equalsIgnoreCase("libraryclause"))
                    setText(Resources.global.getString("LIBRARY_CLAUSE"));
                else
                    setText(name);
            }
            return this;
        }
    }
}
