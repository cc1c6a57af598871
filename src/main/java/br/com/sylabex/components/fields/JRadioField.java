/*
 * A radio-style field that shows "X" when its stored value equals an option value and blank
 * otherwise. Clicks and the space key call toggleValue, which switches the datum between that
 * option value and empty. On selection it applies mutex-group exclusion on the field's own image
 * and then on the form's other pages. It records undo and notifies the page's Spyglass and smart
 * script. It never creates an editor of its own, so focus changes only clear the previous field's
 * editor and repaint.
 */
package br.com.sylabex.components.fields;

import br.com.sylabex.components.ZipPlainDocument;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.event.DocumentEvent;

public class JRadioField extends JBaseField {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Option value written when the radio is selected; it is set only when the edit mode is 3 and
	 * otherwise stays null.
	 */
	String m_valueToStore;
	
    public JRadioField(FieldObject field) {
        super(field);
        
        short mode = field.getProperties().m_sEditModeAndOptions.mode();
        
		if (mode == 3) {
			m_valueToStore = ((FieldObject) field).getProperties().m_formatAddInfo;
		}
    }
    
    public String getFormattedString() {
		String text = super.getFormattedString();
		// Example: with option "A", stored "A" gives "X"; stored "B" or "" gives "".
		if (text.equals(m_valueToStore)) {
			text = "X";
		}
		else {
			text = "";
		}
		return text;
    }


    @Override
	public void baseFieldfocusGained(FocusEvent e) {
    	// This field has no editor, so the previous field's editor is removed here instead.
    	if  (_lastField != null) {
    		_lastField.removeEditor();
    	}
        // Re-creates the event with this component as source, keeping the original id, temporary
        // flag and opposite component.
        dataField.focusGained(new FocusEvent(this, e.getID(), e.isTemporary(),e.getOppositeComponent()));
        repaint();
    }
    
    public boolean createFieldEditor() {
        return false;
    }
    
    public void setDocument(ZipPlainDocument datumDoc) {
    }

    public boolean isEditing() {
        // Counts as editing while it holds focus, since no editor exists.
        return isFocusOwner();
    }

    public boolean isAutoDraw() {
      return false;
    }
    
    /**
     * Key presses are ignored; keyTyped handles Enter and space.
     */
    public void keyPressed(KeyEvent e) {
    	
    }

    public void mouseClicked(MouseEvent e) {
    	super.mouseClicked(e);
    	toggleValue();
    }
    
    /*
     * This function toggles the radio value between empty and the option value 
     */
    private void toggleValue() {
    	FieldObject tmpData = null;
    	if (dataField.isEditable() && dataField.isDisplayable() && dataField.checkRole()) {
    		boolean changed = true;
            String txt = getFormattedString();
            String newValue;
            // An empty display means not selected, so this click selects by storing the option
            // value.
            if (txt.length() == 0) {
				newValue = m_valueToStore;
            	dataField.getDatum().getData().setValue(newValue);
				if (dataField.getDatum().m_MutexGroup.length() > 0) {
					// The returned field object goes to the undo entry so exclusion can be
					// reversed with it.
					tmpData = dataField.getImage().setExclusiveDataBack(dataField);
					setExclusiveDataPages();
				} 
			}
			else {
				newValue = "";
             	dataField.getDatum().getData().setValue(newValue);
			}
		    
        
            if (activeUndo && changed) {
                // The old value is the opposite of the new one: selecting "A" records "" as old,
                // and clearing records "A".
                _strOldValue = (newValue.equals(m_valueToStore) ? "" : m_valueToStore);
				if (tmpData == null) {
					ClsXmlDocument.addUndo(dataField, _strOldValue, newValue);
				}
				else {
					ClsXmlDocument.addUndo(dataField, _strOldValue, newValue, tmpData);
				}
            }
        
            if (changed) {
            	JLanPage page = ((JLanPage)dataField.getImage());
            	if (page != null) {
            		Spyglass spy = page.get_Component();
            		spy.dataChangedBoolean(dataField.getDatum().getData());
            		// The script gets "true" only when the field has just become selected.
            		dataField.actOnSmartScript(this, newValue.equals(m_valueToStore) ? "true" : "false", page.getPageNumber());
            	}
            }
    	}
        
        // Repaints even when the field was not editable and nothing changed.
        repaint();
 
	}

	/*
	 * applies the mutex group exclusion to the fields on the other pages of the form
	 */
	private void setExclusiveDataPages() {
		JLanPage page = ((JLanPage)dataField.getImage());
		
		if (page == null) return;
		
		JLanForm lanForm = page.getForm();
		
		if (lanForm == null) return;
		
		CffDataProperties datum = dataField.getDatum();
		
		if (datum == null) return;
		
		for (JLanPage opage  : lanForm.getPages()) {
			// The current page is skipped because toggleValue already applied exclusion to it.
			if (opage.getPageNumber() == page.getPageNumber()) 
				continue;
			
			for (FieldObject field : opage.getFieldObjects()) {
				
				CffDataProperties odatum = field.getDatum();
				
				if (odatum != null && odatum.m_MutexGroup.equals(datum.m_MutexGroup))
				{
					// Any field on another page sharing the mutex group makes that page apply
					// exclusion for this field.
					opage.setExclusiveDataBack(dataField);
				}

			}
		}
	}

	public void mouseExited(MouseEvent e) {
    }
    public void mousePressed(MouseEvent e) {
    }
    public void mouseReleased(MouseEvent e) {
    }

    public void keyTyped(KeyEvent e)
    {
        // Enter moves on, space toggles the value and moves on
        if (e.getKeyChar() == '\n') {
		    transferFocus();
		}
        else if (e.getKeyChar() == ' ') {
        	toggleValue();
		    transferFocus();
        }
    }

    public void changedUpdate(DocumentEvent e) {
        // Only removals pass true to onDatumChanged.
        onDatumChanged(false);
    }
    public void insertUpdate(DocumentEvent e) {
        onDatumChanged(false);
    }
    public void removeUpdate(DocumentEvent e) {
        onDatumChanged(true);
    }

    
    protected void baseFieldFocusLost(FocusEvent e) {
        // The parent is cast to Spyglass so its help button can be removed before base focus-loss
        // handling.
        Spyglass spy = (Spyglass) this.getParent();
        if (spy!=null) spy.removeHelpButton();    
        
    	super.baseFieldFocusLost(e);
    }

}
