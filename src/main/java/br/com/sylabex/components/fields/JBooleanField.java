/*
 * Implements a two-state check box field whose stored value is "1" or "0" and is displayed as "X"
 * or blank. A mouse click or the space key calls toggleValue, which checks that the field is
 * editable and the role allows it. It then applies the mutex group rules, records undo, notifies
 * the page's Spyglass and runs the field's smart script. Text editing is turned off because no
 * editor or document is ever installed, and document events are only passed on to onDatumChanged.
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

/**
 * Check box field.
 * 1. checkbox has only two possible values 1 and 0.
 * 2. Checkboxes in the same mutex group behave as radio buttons; a group
 * name starting with a number and ";" allows up to that many checked boxes.
 */
public class JBooleanField extends JBaseField {

    private static final long serialVersionUID = 1L;

  public JBooleanField(FieldObject pfobj) {
    super(pfobj);
  }

  @Override
  public String getFormattedString() {
	  
    String text = super.getFormattedString();
    
    // Any non-empty stored value other than "0" counts as checked, so "1" becomes "X"; "0" and an
    // empty value both show blank, and toggleValue treats that blank as unchecked.
    if (!text.equals("0") && text.length() != 0) {
      text = "X";
    } else {
        text = "";
    }
    
    return text;
  }

  public void baseFieldfocusGained(FocusEvent e) {
	  
	  // Closes any editor left open by the previously focused field before forwarding focus to the
	  // data field, with this component as the event source.
	  if(_lastField != null) {
		  _lastField.removeEditor();
	  }
	  
	  dataField.focusGained(new FocusEvent(this, e.getID(), e.isTemporary(), e.getOppositeComponent()));
	  repaint();
  }
    
  @Override
  public boolean createFieldEditor() {
    // Returning false means no text editor is ever created, so the value changes only through
    // toggleValue.
    return false;
  }

  @Override
  public void setDocument(ZipPlainDocument datumDoc) {
  }

  @Override
  public boolean isEditing() {
		return isFocusOwner();
  }

  @Override
  public boolean isAutoDraw() {
    return false;
  }

  @Override
  public void keyPressed(KeyEvent e) {
    // Keys are handled in keyTyped
  }

  @Override
  public void mouseClicked(MouseEvent e) {
	  super.mouseClicked(e);
	  toggleValue();	  
  }

	private void toggleValue() {
	    FieldObject tmpData = null;
	    
        if (dataField.isEditable() && dataField.isDisplayable() && dataField.checkRole()) {

		  String newValue;
		  // Uses the formatted text rather than the raw value, so an empty value and "0" both take
		  // the checking branch.
		  String txt = getFormattedString();		  
		  boolean changed = true;
		  
		  if (txt.length() == 0) {
			  newValue = "1";
		      int max = mutexMax();
		      
		      // A group such as "3;name" gives max 3 and goes to the counted check. A plain group
		      // name gives 1, and having no group gives 0; both of these take the exclusive path
		      // below.
		      if(max > 1) {
		    	  changed = checkMultiMutex(max);
		      }
		      else {
		    	  dataField.getDatum().getData().setValue(newValue);
		          if(dataField.getDatum().m_MutexGroup.length() > 0) {
		              // Keeps the data returned by the exclusive call on this page so that undo
		              // can restore it; setExclusiveDataPages then repeats the call on the form's
		              // other pages.
		              tmpData = dataField.getImage().setExclusiveDataBack(dataField);
		              setExclusiveDataPages();
		          }
		      }
		  }
		  else {
			  newValue = "0";
			  dataField.getDatum().getData().setValue(newValue);
		  }
		  
		  // undo        
		  if (activeUndo && changed) {
			  // The old value is the opposite of the new one, because a toggle only flips between
			  // "1" and "0".
			  _strOldValue = newValue.equals("0") ? "1" : "0";	      
	          
			  if(tmpData == null) 
	              ClsXmlDocument.addUndo(dataField, _strOldValue, newValue);
			  else
	              ClsXmlDocument.addUndo(dataField, _strOldValue, newValue, tmpData);
		  }

		  if(changed) {
	          JLanPage page = (JLanPage)dataField.getImage();
	          if (page != null) {
    		      Spyglass spy = page.get_Component();
    		      spy.dataChangedBoolean(dataField.getDatum().getData());
	          
	              // Smart scripts receive "true" or "false" rather than "1" or "0", so their
	              // triggers compare against boolean text.
	              dataField.actOnSmartScript(this, newValue.equals("0") ? "false" : "true", page.getPageNumber());
	          }
		  }
        }
        
        repaint();
	}

    	
    private void setExclusiveDataPages() {
        JLanPage page = (JLanPage)dataField.getImage();
        if (page == null) return;
        
        JLanForm lanForm = page.getForm();
        if (lanForm == null) return;
        
        CffDataProperties datum = dataField.getDatum();
        if (datum == null) return;
        
        // The field's own page is skipped because toggleValue already made the exclusive call
        // there.
        for(JLanPage opage : lanForm.getPages()) {
            if(opage.getPageNumber() == page.getPageNumber())
                continue;
            
            for(FieldObject field: opage.getFieldObjects()) {
                CffDataProperties odatum = field.getDatum();
                // Skip fields outside this mutex group
                if (odatum == null || !odatum.m_MutexGroup.equals(datum.m_MutexGroup)) 
                    continue;
                
                // Runs once for each group member found on a page; a page with no member of the
                // group is left untouched.
                opage.setExclusiveDataBack(dataField);
            }
        }
    }
    
    /**
     * @return the number of boxes that may be checked in this field's mutex
     *         group, or 0 if it has no group
     */
    private int mutexMax() {
    	int max = 0;
    	String groupName = dataField.getDatum().m_MutexGroup;
    	
    	if(groupName.length() > 0) {   		
	        if(groupName.contains(";")) {
	        	// Only the text before the first ";" is parsed, and a non-numeric prefix makes
	        	// Integer.parseInt throw NumberFormatException.
	        	String[] parts = groupName.split(";");
	        	max = Integer.parseInt(parts[0]);
	        }
	        else {
	        	max = 1;
	        }
    	}
    	
    	return max;
    }
    
    private boolean checkMultiMutex(int max) {
    	int total = dataField.getImage().countMultiMutex(dataField);
    	
    	// With max 2 and a count of 1, the box becomes "1"; with a count of 2 it stays unchecked
    	// and the method returns false, so no undo or script follows.
    	if(total < max) {
    		dataField.getDatum().getData().setValue("1");
    		return true;
    	}
    	
    	return false;
    }
    
  @Override
public void mouseExited(MouseEvent mouseEvent) {
  }

  @Override
public void mousePressed(MouseEvent mouseEvent) {
  }

  @Override
public void mouseReleased(MouseEvent mouseEvent) {
  }

  @Override
public void keyTyped(KeyEvent ke) {
    // Enter only moves focus on, while space toggles the box and then moves focus on.
    if (ke.getKeyChar() == '\n') {
      transferFocus();
    }
    else if (ke.getKeyChar() == ' ') {
      toggleValue();
      transferFocus();
    }
  }

  @Override
public void changedUpdate(DocumentEvent event) {
    onDatumChanged(false);
  }

  @Override
public void insertUpdate(DocumentEvent event) {
    onDatumChanged(false);
  }

  @Override
public void removeUpdate(DocumentEvent arg0) {
    // Only removals pass true to onDatumChanged.
    onDatumChanged(true);
  }
  
  
  @Override
protected void baseFieldFocusLost(FocusEvent fe) {
      // The cast requires the parent to be a Spyglass; a null parent just skips removing the help
      // button.
      Spyglass spy = (Spyglass)getParent();
      if ( spy != null ) {
          spy.removeHelpButton();
      }
      super.baseFieldFocusLost(fe);
  }

}
