package br.com.sylabex.components.i32;

import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.javaformsapplication.zipform.SpyglassPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

// Tab order of the pages of a form: field after field in tab order, page after page.
public class SpyGlassFocusTraversalPolicy extends FocusTraversalPolicy
{
    @Override
    public Component getComponentAfter(Container root, Component component)
    {
        // The component is the sub form itself or lies inside one; otherwise this is null.
        SubForm subForm = component instanceof SubForm ? (SubForm) component
                : (SubForm) SwingUtilities.getAncestorOfClass(SubForm.class, component);
        JBaseField field = fieldOf(component);
        if (field != null)
        {
            Spyglass spyglass = (Spyglass) field.getParent();
            Component next = spyglass.getNextField(field.getDataField());
            // Outside a sub form, the page's next field is the answer, even when it is null past
            // the last field.
            if (next != null || subForm == null)
                return next;
            // At the end of a sub form: close it, then go on from the field that opened it.
            // subForm was taken before the close, so it still knows that field.
            spyglass.closeIfLastFieldOfSubform(field);
        }
        // past a sub form (its last field, or the sub form as it closes): the field after the one that opened it
        if (subForm != null)
        {
            FieldObject owner = subForm.getField();
            // The opening field's editor must sit on a Spyglass.
            return ((Spyglass) owner.getTarget().getParent()).getNextField(owner);
        }
        // Neither a page field nor inside a sub form: start again at the first editor.
        return getFirstComponent(root);
    }

    @Override
    public Component getComponentBefore(Container root, Component component)
    {
        // Going back never leaves a sub form. A component that is not a page field goes to the
        // last editor.
        JBaseField field = fieldOf(component);
        if (field != null)
            return ((Spyglass) field.getParent()).getPreviousField(field.getDataField());
        return getLastComponent(root);
    }

    // the field of a page that the component is, or whose editor it is; or null
    private static JBaseField fieldOf(Component component)
    {
        Component field = component instanceof JBaseField ? component
                : SwingUtilities.getAncestorOfClass(JBaseField.class, component);
        // Only a field placed directly on a Spyglass counts.
        return field != null && field.getParent() instanceof Spyglass ? (JBaseField) field : null;
    }

    @Override
    public Component getFirstComponent(Container root)
    {
        ArrayList<JPanel> targets = focusableTargets(root);
        // Null when no editor takes the focus.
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
        // Any other root has no editors, so the first and last components are null.
        if (root instanceof SpyglassPanel)
        {
            for (Spyglass spyglass : ((SpyglassPanel) root).getSpyglassList())
            {
                for (FieldObject field : spyglass.getActivePage().getFieldObjects())
                {
                    // Spyglasses in list order, each page's fields in their order. Only editable
                    // fields that the role allows and that have an editor are included.
                    if (field.isEditable() && field.checkRole() && field.getTarget() != null)
                        targets.add(field.getTarget());
                }
            }
        }
        return targets;
    }
}
