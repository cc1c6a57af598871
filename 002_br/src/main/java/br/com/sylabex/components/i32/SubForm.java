package br.com.sylabex.components.i32;

import javax.swing.JPanel;

// A sub form open over a field of a page: it holds a Spyglass of the sub form's page.
public class SubForm extends JPanel
{
    private static final long serialVersionUID = 1L;

    // the sub form that is open, or null
    private static SubForm _instance;

    public static SubForm getInstance()
    {
        return _instance;
    }

    // opens the sub form of a field over the page
    public static void setActive(Spyglass parent, JLanForm subForm, FieldObject field)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    /**
     * Closes the sub form.
     * @param mode 2: the user left its last field, 3: the user acted outside it
     */
    public void closeMode(int mode)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }
}
