package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.ZipPlainDocument;
import br.com.sylabex.components.cff.CffDataProperties;

import java.util.ArrayList;

import javax.swing.text.BadLocationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// One field value of a transaction: the text lives in datumDoc, which every linked field edits.
public class ClsData {
    public int _intDataId = 0;
    public int _intPage = 0;            // 0: form or global level, else the page it belongs to
    public String _strGuId = "";        // GUID of the form that owns it
    public boolean isImported = false;  // came from an imported file, not from a form of this transaction
    public ZipPlainDocument datumDoc = new ZipPlainDocument();

    private final ArrayList<CffDataProperties> _datums = new ArrayList<CffDataProperties>();

    /**
     * Example: data 12 on page 3 gives "12_3", and page 0 gives "12_0". toString uses the same
     * key.
     */
    public static String Key(int dataId, int page) {
        return dataId + "_" + page;
    }

    @Override
    public String toString() {
        return Key(_intDataId, _intPage);
    }

    public String getValue() {
        try {
            // Offsets 0 and the current length are always in range, so the checked exception is
            // wrapped instead of declared.
            return datumDoc.getText(0, datumDoc.getLength());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setValue(String value) {
        // Null is stored as empty text.
        if (value == null)
            value = "";
        // Skip identical text: a replace fires remove and insert events on the shared document,
        // which every linked field would see.
        if (value.equals(getValue()))
            return;
        try {
            datumDoc.replace(0, datumDoc.getLength(), value, null);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whitespace-only text counts as empty. isEmpty is about links, not the value.
     */
    public boolean isEmptyValue() {
        return getValue().trim().length() == 0;
    }

    // links a form datum to this value; all linked datums share it
    public void addDatum(CffDataProperties datum) {
        // A datum is listed once, however often it is added.
        if (!_datums.contains(datum))
            _datums.add(datum);
        // The back-link is set only when missing, so adding the same datum again changes nothing.
        if (datum.getData() != this)
            datum.setData(this);
    }

    public void unlink(CffDataProperties datum) {
        _datums.remove(datum);
    }

    // true when no form datum is linked any more
    public boolean isEmpty() {
        return _datums.isEmpty();
    }

    /**
     * First linked datum, or null when none is linked.
     */
    public CffDataProperties getDatum() {
        return _datums.isEmpty() ? null : _datums.get(0);
    }

    // <d id="...">value</d>
    public void saveXml(Element parent, Document doc) {
        Element d = doc.createElement("d");
        // Only the id is written: the page and GUID are not.
        d.setAttribute("id", String.valueOf(_intDataId));
        d.setTextContent(getValue());
        parent.appendChild(d);
    }
}
