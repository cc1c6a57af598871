/*
 * Builds the fax panel: a number field above a word-wrapping message area. The fax dialog reads
 * them back through getPhone and getBody, and spellCheck works on the message area only.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.ZFTextComponentSpellChecker;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/** The top panel of the fax dialogs: the fax number and the message of the cover sheet. */
public class PanelFax extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * The owning dialog, kept as the constructor receives it.
     */
    private FormSend _parent;
    private JTextField jTextFieldPhone = null;
    private JTextArea jTextAreaBody = null;

    public PanelFax(FormSend parent)
    {
        _parent = parent;
        jbInit();
    }

    /**
     * Puts the number row at the top and the message in the centre, so the message area takes any
     * extra height the dialog gives.
     */
    private void jbInit()
    {
        setLayout(new BorderLayout(0, 5));

        JPanel jPanelPhone = new JPanel(new BorderLayout(10, 0));
        jPanelPhone.add(new JLabel(Resources.global.getString("FAX_NUMBER")), BorderLayout.WEST);
        jTextFieldPhone = new JTextField();
        jPanelPhone.add(jTextFieldPhone, BorderLayout.CENTER);
        add(jPanelPhone, BorderLayout.NORTH);

        jTextAreaBody = new JTextArea(6, 40);
        jTextAreaBody.setLineWrap(true);
        jTextAreaBody.setWrapStyleWord(true);
        JScrollPane jScrollPane = new JScrollPane(jTextAreaBody);
        jScrollPane.setPreferredSize(new Dimension(540, 120));
        add(jScrollPane, BorderLayout.CENTER);
    }

    /** The fax number with only its digits. */
    public String getPhone()
    {
        // Every character other than 0 to 9 is dropped, so "(555) 123-4567" gives "5551234567" and
        // a field holding only letters gives an empty string.
        return jTextFieldPhone.getText().replaceAll("[^0-9]", "");
    }

    public String getBody()
    {
        return jTextAreaBody.getText();
    }

    /** Spell checks the message with the program's dictionary. */
    public void spellCheck()
    {
        // A new checker is built on each call, loading the dictionary again.
        ZFTextComponentSpellChecker sc = new ZFTextComponentSpellChecker(MainPanel.loadDictionary());
        sc.spellCheck(jTextAreaBody);
    }
}
