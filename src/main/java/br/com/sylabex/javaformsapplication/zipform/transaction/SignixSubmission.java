/*
 * Holds one signature submission: named values keyed by the Names enum, an ordered list of form
 * names and a map from role to email, and turns them into and out of the server's "key:=value;"
 * text. The parsing constructor sends each pair by its key: a Names key to the values, the forms
 * key to the form list split on '~', and any other key to the parties. getSigningData writes the
 * values in enum order, then the forms entry, then the parties in the order they were added.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.XmlUtil;

import com.pelvaren.javaforms.esignatures.RecipientBase;

import java.text.DateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * One Signix submission of a transaction: its values, the forms sent and the signing parties.
 * Its signing data is the "key:=value;" text that the server keeps (see SignixData).
 */
public class SignixSubmission {

    /**
     * Each constant carries the key used in the data text; nameOf matches on that key, not on the
     * constant's name.
     */
    public enum Names {
        ADDRESS("address"), TRANS("signTransId"), DOC("docSetId"), LINK("submitterLink");

        private final String _strKey;

        Names(String key) {
            _strKey = key;
        }
    }

    private static final String FORMS_KEY = "forms";

    private Date _date;
    /**
     * An EnumMap iterates in declaration order, so values are always written as address,
     * signTransId, docSetId, submitterLink, skipping those never set.
     */
    private Map<Names, String> _values = new EnumMap<Names, String>(Names.class);
    private List<String> _forms = new ArrayList<String>();
    /**
     * A repeated role replaces its email but keeps its first position.
     */
    private Map<String, String> _parties = new LinkedHashMap<String, String>(); // role -> email

    public SignixSubmission(Date date) {
        _date = date;
    }

    /** Reads a submission as GetSignixStatus returns it: its TimeStamp (UTC) and its Data. */
    public SignixSubmission(Node node) {
        // The time stamp arrives without a zone, so the appended Z makes Instant.parse read it as
        // UTC.
        _date = Date.from(Instant.parse(XmlUtil.getSingleNodeContent(node, "TimeStamp") + "Z"));
        String data = XmlUtil.xmlDecode(XmlUtil.getSingleNodeContent(node, "Data"));
        // Example: "address:=X;forms:=A~B;Buyer:=b;" gives ADDRESS "X", forms A and B, and party
        // Buyer with "b".
        for (String keyVal : data.split(";")) {
            // A limit of 2 keeps any later ":=" inside the value; a piece without ":=" is skipped.
            String[] pair = keyVal.split(":=", 2);
            if (pair.length < 2) {
                continue;
            }
            Names name = nameOf(pair[0]);
            if (name != null) {
                _values.put(name, pair[1]);
            } else if (pair[0].equals(FORMS_KEY)) {
                // Empty pieces, such as from "forms:=;" or "~~", add no form.
                for (String form : pair[1].split("~")) {
                    if (form.length() > 0) {
                        _forms.add(form);
                    }
                }
            } else {
                _parties.put(pair[0], pair[1]);
            }
        }
    }

    private static Names nameOf(String key) {
        for (Names name : Names.values()) {
            if (name._strKey.equals(key)) {
                return name;
            }
        }
        return null;
    }

    public void add(Names name, String value) {
        _values.put(name, value);
    }

    /** Adds the signing parties: the included recipients, by role. */
    public void add(List<RecipientBase> members) {
        // Recipients not included are left out, and a later recipient with the same role replaces
        // an earlier one.
        for (RecipientBase member : members) {
            if (member.isIncluded()) {
                _parties.put(member.getRole(), member.getEmail());
            }
        }
    }

    public void addForm(String name) {
        _forms.add(name);
    }

    /**
     * Never returns null: a value that was not set reads as an empty string.
     */
    public String get(Names name) {
        String value = _values.get(name);
        return value == null ? "" : value;
    }

    public Map<String, String> getParties() {
        return _parties;
    }

    public List<String> getForms() {
        return _forms;
    }

    /**
     * Both sides are trimmed and a null address counts as empty, then compared exactly, case
     * included.
     */
    public boolean forAddress(String address) {
        String mine = get(Names.ADDRESS).trim();
        String other = address == null ? "" : address.trim();
        return mine.equals(other);
    }

    public String getSigningData() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Names, String> value : _values.entrySet()) {
            sb.append(value.getKey()._strKey).append(":=").append(value.getValue()).append(';');
        }
        // The forms entry is always written, as "forms:=;" when there are no forms, which parses
        // back to an empty list.
        sb.append(FORMS_KEY).append(":=").append(String.join("~", _forms)).append(';');
        for (Map.Entry<String, String> party : _parties.entrySet()) {
            sb.append(party.getKey()).append(":=").append(party.getValue()).append(';');
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Shown in the default locale, with a medium date and a short time.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(_date);
    }
}
