package br.com.sylabex.components.fields;

import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsData;

import java.util.ArrayList;
import java.util.Date;

/**
 * Field rules of the TAR-1935 and TAR-1936 forms, run after a value of theirs changed.
 * The page pairs each check box with the date field that follows it in tab order: checking the box
 * dates it today, clearing the box clears its date; a date entered checks its box, a date cleared clears it.
 */
public class Tarres {

    public static void afterDateChanged(ClsData data, JLanPage page) {
        // The box is the field just before the date in tab order.
        FieldObject box = neighbour(data, page, -1);
        if (box != null && data.getDatum() != null && data.getDatum().IsDate()
                && box.getDatum().getDataType() == CffDataProperties.TYPE_BOOLEAN) {
            // "1" checks the box and "0" clears it.
            box.getDatum().setValue(data.isEmptyValue() ? "0" : "1");
        }
    }

    public static void afterClick(ClsData data, JLanPage page) {
        FieldObject date = neighbour(data, page, 1);
        if (date == null || ! date.getDatum().IsDate()) {
            return;
        }
        // An empty value or "0" counts as a cleared box.
        if (data.isEmptyValue() || "0".equals(data.getValue())) {
            date.getDatum().setValue("");
        } else if (date.getDatum().getData().isEmptyValue()) {
            date.getDatum().setValue(JDateField.zipDateFormat.format(new Date()));
        }
    }

    // the field before (step -1) or after (step 1) the value's field in the page's tab order
    private static FieldObject neighbour(ClsData data, JLanPage page, int step) {
        ArrayList<FieldObject> fields = page.getFieldObjects();
        for (int i = 0; i < fields.size(); i++) {
            CffDataProperties datum = fields.get(i).getDatum();
            // The value's field is found by identity of its ClsData, not by equal contents.
            if (datum != null && datum.getData() == data) {
                int next = i + step;
                // A neighbour off either end of the list, or one without a datum or data, gives
                // null.
                if (next < 0 || next >= fields.size() || fields.get(next).getDatum() == null
                        || fields.get(next).getDatum().getData() == null) {
                    return null;
                }
                return fields.get(next);
            }
        }
        return null;
    }
}
