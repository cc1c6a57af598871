package br.com.sylabex.components.i32;

import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.javaformsapplication.zipform.SpyglassPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;

import javax.swing.JPanel;

// Tab order of the pages of a form: field after field in tab order, page after page.
public class SpyGlassFocusTraversalPolicy extends FocusTraversalPolicy
{
    @Override
    public Component getComponentAfter(Container root, Component component)
    {
        if (component instanceof JBaseField && component.getParent() instanceof Spyglass)
        {
            Spyglass spyglass = (Spyglass) component.getParent();
            return spyglass.getNextField(((JBaseField) component).getDataField());
        }
        return getFirstComponent(root);
    }

    @Override
    public Component getComponentBefore(Container root, Component component)
    {
        if (component instanceof JBaseField && component.getParent() instanceof Spyglass)
        {
            Spyglass spyglass = (Spyglass) component.getParent();
            return spyglass.getPreviousField(((JBaseField) component).getDataField());
        }
        return getLastComponent(root);
    }

    @Override
    public Component getFirstComponent(Container root)
    {
        ArrayList<JPanel> targets = focusableTargets(root);
        return targets.isEmpty() ? null : targets.get(0);
    }

    @Override
    public Component getLastComponent(Container root)
    {
        ArrayList<JPanel> targets = focusableTargets(root);
        return targets.isEmpty() ? null : targets.get(targets.size() - 1);
    }

    @Override
    public Component getDefaultComponent(Container root)
    {
        return getFirstComponent(root);
    }

    // the editors that take the focus, page after page
    private ArrayList<JPanel> focusableTargets(Container root)
    {
        ArrayList<JPanel> targets = new ArrayList<JPanel>();
        if (root instanceof SpyglassPanel)
        {
            for (Spyglass spyglass : ((SpyglassPanel) root).getSpyglassList())
            {
                for (FieldObject field : spyglass.getActivePage().getFieldObjects())
                {
                    if (field.isEditable() && field.checkRole() && field.getTarget() != null)
                        targets.add(field.getTarget());
                }
            }
        }
        return targets;
    }
}
