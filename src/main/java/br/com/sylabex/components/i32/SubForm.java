package br.com.sylabex.components.i32;

import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

// A sub form open over a field of a page, just below it: it holds a Spyglass of the sub form's first page.
public class SubForm extends JPanel
{
    private static final long serialVersionUID = 1L;

    // the sub form that is open, or null
    private static SubForm _instance;

    private Spyglass _parent;
    private FieldObject _field;
    private Spyglass _spyglass;
    private boolean _closed;

    public static SubForm getInstance()
    {
        return _instance;
    }

    // opens the sub form of a field over the page; its fields edit the data of the open form
    public static void setActive(Spyglass parent, JLanForm subForm, FieldObject field)
    {
        // Only one sub form is open at a time; the old one closes as if the user acted outside it.
        if (_instance != null)
            _instance.closeMode(3);
        _instance = new SubForm(parent, subForm, field);
    }

    private SubForm(Spyglass parent, JLanForm subForm, FieldObject field)
    {
        // No layout manager: the spyglass and the sub form are placed by hand.
        super(null);
        _parent = parent;
        _field = field;
        // Only the first page of the sub form is shown, so it must have one.
        JLanPage page = subForm.getPages().get(0);
        ClsFormDetail container = subForm._subFormContainer;
        for (FieldObject each : page.getFieldObjects())
        {
            // Datums are linked before the Spyglass is built on the page.
            if (container != null && each.getDatum() != null)
                container.linkDatum(each.getDatum(), page);
        }
        _spyglass = new Spyglass(this, subForm, page, 1, Spyglass.MODE_EDITSUBFORM);
        // One pixel in from each edge for the line border, hence width and height + 2.
        _spyglass.setLocation(1, 1);
        add(_spyglass);
        setBorder(BorderFactory.createLineBorder(Color.darkGray));
        setSize(_spyglass.getWidth() + 2, _spyglass.getHeight() + 2);
        JPanel target = field.getTarget();
        // Just below the field's editor, in the parent's coordinates; the field must have an
        // editor.
        setLocation(target.getX(), target.getY() + target.getHeight());
        parent.add(this, JLayeredPane.POPUP_LAYER);
        parent.activeSubform = this;
        parent.repaint();
        // Focus is set only after the sub form has been added to the page.
        _spyglass.setFirstFocus();
    }

    // the field of the open form that opened the sub form
    FieldObject getField()
    {
        return _field;
    }

    /**
     * Closes the sub form.
     * @param mode 2: the user left its last field, 3: the user acted outside it
     */
    public void closeMode(int mode)
    {
        // Closing a second time does nothing.
        if (_closed)
            return;
        _closed = true;
        // An older sub form that closes does not clear a newer one.
        if (_instance == this)
            _instance = null;
        _parent.remove(this);
        _parent.activeSubform = null;
        // The field is told only after the sub form is removed; then the active form recalculates.
        JPanel target = _field.getTarget();
        if (target instanceof JBaseField)
            ((JBaseField) target).onClosingSubform(mode);
        _parent.getActiveForm().recalcAll(0);
        _parent.repaint();
    }
}
