package br.com.sylabex.components;

import com.swabunga.spell.engine.SpellDictionary;
import com.swabunga.spell.event.DocumentWordTokenizer;
import com.swabunga.spell.event.SpellCheckEvent;
import com.swabunga.spell.event.SpellCheckListener;
import com.swabunga.spell.event.SpellChecker;

import java.awt.BorderLayout;
import java.awt.Point;
import java.text.MessageFormat;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Checks the text of a field editor with Jazzy and asks the user about each word that is
 * not in the dictionaries.
 */
public class ZFTextComponentSpellChecker implements SpellCheckListener {

    private final SpellChecker _checker;
    private JTextComponent _editor;

    public ZFTextComponentSpellChecker(SpellDictionary dictionary) {
        _checker = new SpellChecker(dictionary);
        _checker.addSpellCheckListener(this);
    }

    public void setUserDictionary(SpellDictionary dictionary) {
        _checker.setUserDictionary(dictionary);
    }

    /**
     * Checks the editor's text, correcting it in place.
     * @return SpellChecker.SPELLCHECK_OK (-1) when no word was wrong, SpellChecker.SPELLCHECK_CANCEL (-2)
     *         when the user cancelled, else the number of wrong words
     */
    public int spellCheck(JTextComponent editor) {
        // Kept for spellingError, which checkSpelling calls back for each wrong word and which
        // selects that word in this editor.
        _editor = editor;
        return _checker.checkSpelling(new DocumentWordTokenizer(editor.getDocument()));
    }

    /**
     * Asks the user what to do with a wrong word: replace it (event.replaceWord), ignore it,
     * add it to the user dictionary, or cancel (event.cancel).
     */
    public void spellingError(SpellCheckEvent event) {
        String strWord = event.getInvalidWord();
        int nStart = event.getWordContextPosition();
        _editor.select(nStart, nStart + strWord.length());
        // The dialog takes the focus, and a Swing caret hides its selection without focus; this
        // keeps the wrong word highlighted.
        _editor.getCaret().setSelectionVisible(true);

        final JTextField jTextChange = new JTextField(strWord);
        final JList<Object> jListSuggestions = new JList<Object>(event.getSuggestions().toArray());
        jListSuggestions.setVisibleRowCount(6);
        // Change and Change All use the change-to text, so picking a suggestion fills it in; the
        // user may still edit it.
        jListSuggestions.addListSelectionListener(e -> jTextChange.setText(String.valueOf(jListSuggestions.getSelectedValue())));
        // With no suggestions the field keeps the wrong word itself, so Change leaves the text as
        // it was.
        if (jListSuggestions.getModel().getSize() > 0)
            jListSuggestions.setSelectedIndex(0);

        JPanel jPanelChange = new JPanel(new BorderLayout(5, 0));
        jPanelChange.add(new JLabel(Resources.global.getString("SPELL_CHANGE_TO")), BorderLayout.WEST);
        jPanelChange.add(jTextChange, BorderLayout.CENTER);
        JPanel jPanel = new JPanel(new BorderLayout(0, 5));
        jPanel.add(new JLabel(MessageFormat.format(Resources.global.getString("SPELL_NOT_FOUND"), strWord)), BorderLayout.NORTH);
        jPanel.add(new JScrollPane(jListSuggestions), BorderLayout.CENTER);
        jPanel.add(jPanelChange, BorderLayout.SOUTH);

        String[] options = { Resources.global.getString("SPELL_CHANGE"), Resources.global.getString("SPELL_CHANGE_ALL"),
                Resources.global.getString("SPELL_IGNORE"), Resources.global.getString("SPELL_IGNORE_ALL"),
                Resources.global.getString("SPELL_ADD"), Resources.global.getString("CANCEL") };
        // the dialog opens under the field, so that the word stays in sight
        JOptionPane jPane = new JOptionPane(jPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);
        JDialog jDialog = jPane.createDialog(_editor, Resources.global.getString("TOOLBAR_BUTTON_SPELL_CHECK"));
        // getLocationOnScreen throws when the editor is not showing, so the editor must be on
        // screen while it is checked.
        Point ptEditor = _editor.getLocationOnScreen();
        jDialog.setLocation(ptEditor.x, ptEditor.y + _editor.getHeight());
        jDialog.setVisible(true);
        // The case numbers follow the order of options. Closing the dialog leaves a value not in
        // the list, so indexOf gives -1 and the check is cancelled.
        switch (Arrays.asList(options).indexOf(jPane.getValue())) {
            case 0: event.replaceWord(jTextChange.getText(), false); break;
            case 1: event.replaceWord(jTextChange.getText(), true); break;
            case 2: event.ignoreWord(false); break;
            case 3: event.ignoreWord(true); break;
            // The original word is added, not the text typed in the change-to field.
            case 4: event.addToDictionary(strWord); break;
            default: event.cancel();
        }
    }
}
