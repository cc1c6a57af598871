package br.com.sylabex.components;

import com.swabunga.spell.engine.SpellDictionary;
import com.swabunga.spell.event.DocumentWordTokenizer;
import com.swabunga.spell.event.SpellCheckEvent;
import com.swabunga.spell.event.SpellCheckListener;
import com.swabunga.spell.event.SpellChecker;

import javax.swing.text.JTextComponent;

/**
 * Checks the text of a field editor with Jazzy and asks the user about each word that is
 * not in the dictionaries.
 */
public class ZFTextComponentSpellChecker implements SpellCheckListener {

    private final SpellChecker _checker;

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
        return _checker.checkSpelling(new DocumentWordTokenizer(editor.getDocument()));
    }

    /**
     * Asks the user what to do with a wrong word: replace it (event.replaceWord), ignore it,
     * add it to the user dictionary, or cancel (event.cancel).
     */
    public void spellingError(SpellCheckEvent event) {
        throw new UnsupportedOperationException("missing: [spell]");
    }
}
