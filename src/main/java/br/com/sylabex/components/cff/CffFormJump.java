package br.com.sylabex.components.cff;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// A jump of the form's menu to another form, by its title.
public class CffFormJump implements ActionListener
{
    public String m_FormTitle;

    /**
     * The title is stored as given and passed to the main panel only when the menu entry fires.
     */
    public CffFormJump(String formTitle)
    {
        m_FormTitle = formTitle;
    }

    /**
     * Every jump goes through the single main panel instance, whatever form the menu belongs to.
     */
    public void actionPerformed(ActionEvent e)
    {
        MainPanel.getInstance().goToSelectedJump(m_FormTitle);
    }
}
