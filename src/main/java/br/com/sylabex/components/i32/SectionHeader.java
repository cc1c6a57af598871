package br.com.sylabex.components.i32;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

// An entry of the sections menu: it scrolls to the field that starts a section.
public class SectionHeader implements ActionListener
{
    private int _pageNumber;
    private FieldObject _field;
    // the caption of the menu entry; null: the field's section header
    private String _caption;
    private Spyglass _spyglass;

    public SectionHeader(int pageNumber, FieldObject field, String caption, Spyglass spyglass)
    {
        _pageNumber = pageNumber;
        _field = field;
        _caption = caption;
        _spyglass = spyglass;
    }

    @Override
    public String toString()
    {
        if (_caption != null)
            return _caption;
        // Without a caption, the menu shows the section header from the field's properties.
        return _field.getProperties().m_sectionHeader;
    }

    public void actionPerformed(ActionEvent e)
    {
        JPanel target = _field.getTarget();
        // Does nothing without a spyglass, or when the field has no editor. Otherwise the spyglass
        // gets the editor's bounds.
        if (_spyglass != null && target != null)
            _spyglass.setSectionVisible(target.getBounds());
    }
}
