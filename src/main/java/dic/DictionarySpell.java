package dic;

/**
 * Anchor of the spell checker's dictionaries: english.0.zip lies in this package, and
 * MainPanel.loadDictionary loads it with DictionarySpell.class.getResourceAsStream.
 */
public class DictionarySpell {
}
