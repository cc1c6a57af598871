package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.i32.FieldObject;

// One field change for undo/redo: the field, its value before and after, and for check boxes
// and radio buttons the field of the group that was checked before.
public class ClsUndo {
    public FieldObject _data;
    public String _strOldValue;
    public String _strNewValue;
    /**
     * Null when no other field of the group changed; undo and redo then touch only _data.
     */
    public FieldObject _dataOldCheckBox;

    public ClsUndo(FieldObject data, String oldValue, String newValue) {
        this(data, oldValue, newValue, null);
    }

    public ClsUndo(FieldObject data, String oldValue, String newValue, FieldObject dataOldCheckBox) {
        _data = data;
        _strOldValue = oldValue;
        _strNewValue = newValue;
        _dataOldCheckBox = dataOldCheckBox;
    }
}
