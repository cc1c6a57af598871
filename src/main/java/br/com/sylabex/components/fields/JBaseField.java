/*
 * Implements an on-form field panel that draws a field's area and, while the field is being
 * edited, hosts a single text editor in `_editor`, shared by every instance. Focus on a panel
 * removes the previous field's editor, creates a new one and binds it to the datum's shared plain
 * document through addFieldEditor and setDocument. Each document change runs onDatumChanged, which
 * pushes the plain or spelled-out text into the field. When the editor loses focus,
 * saveOnFocusLost records undo and runs the smart script once per editing session. Key handlers
 * page through the form, undo and redo, start spell checking and switch free-text override mode on
 * and off.
 */
package br.com.sylabex.components.fields;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.SpellOutNumber;
import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.ZipPlainDocument;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffFieldProperties;
import br.com.sylabex.components.i32.DebugFieldInfo;
import br.com.sylabex.components.i32.DebugInfoDialog;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.components.i32.SubForm;
import br.com.sylabex.components.i32.TextBlock;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.SpyglassPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsData;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class JBaseField extends JPanel implements MouseListener, KeyListener, DocumentListener {
    private static final long serialVersionUID = 1L;
    
    /**
     * Characters a numeric field accepts while not in override mode: minus, dot, comma and the ten
     * digits. keyTyped blocks other printable keys, and runNumericEsc keeps only these when
     * override ends.
     */
    private static final String NUMERIC_STR = "-.,0123456789";
    
    protected FieldObject dataField;
    
    /**
     * Shared by all fields: while true, both focus handlers return at once, and paintComponent
     * also fills editable fields that are not displayable.
     */
    public static boolean isSpellChecking = false;
    
    /**
     * When set, isEditing reports true even if this panel does not hold the shared editor.
     */
    public boolean isEditingBySC = false;
    
    /**
     * The field that last installed the shared editor in addFieldEditor; used to remove that
     * editor when another field gains focus, and by the static helpers at the end of the class.
     */
    protected static JBaseField _lastField;
    
    protected ZipPlainDocument document;
    
    /**
     * Value captured when the editor is installed; saveOnFocusLost and DataVerifier compare the
     * editor text against it to detect a change, and it becomes the old value of the undo entry.
     */
    protected String _strOldValue = "";
    
    /**
     * Global switch: when false, saveOnFocusLost still runs the smart script but adds no undo
     * entry.
     */
    public static boolean activeUndo = true;
    
    /**
     * Created lazily in calculateSpell, which casts it to NumberFormat; setDocument parses with
     * it, and checkOverride swaps the formatter factory only when it exists.
     */
    protected Format _format;
    
    protected JFormattedTextField reservedFormattedEditor;
    
    /**
     * Cleared when the field or its editor gains focus and set after saveOnFocusLost runs, so a
     * save happens only once per editing session.
     */
    protected boolean isSaved;
    
    /**
     * One-shot request, set by autoRemoveLastEditor and reset after saveOnFocusLost honours it.
     */
    private boolean removeEditorOnFocusLost = false;

    public static JBaseField getLastField() {
        return _lastField;
    }

    public static JTextComponent getActiveEditor() {
        return _editor;
    }

    /**
     * Static, so only one field can hold an editor at a time; null means no field is being edited.
     */
    protected static JTextComponent _editor;
    /**
     * Non-null only while a big-edit editor is wrapped in a scroll pane; removeEditor uses it to
     * undo the width change.
     */
    protected static JScrollPane _editorScroll;
    
    public JPopupMenu clipboardMenu = null;

    /**
     * Listens to the datum's shared plain document when it exists, so edits from any source reach
     * onDatumChanged. The tooltip is set only for displayable fields with a hint.
     */
    public JBaseField(FieldObject data) {
        dataField = data;
        setLayout(new BorderLayout());
        setOpaque(false);
        
        ZipPlainDocument plDoc = getPlainDocument();
        if (plDoc != null) {
            plDoc.addDocumentListener(this);
        }
        addFocusListener(new FocusListener(){
            public void focusGained(FocusEvent e) {
                baseFieldfocusGained(e);
            }
            public void focusLost(FocusEvent e) {
                baseFieldFocusLost(e);
            }
        });
        addMouseListener(this);
        addKeyListener(this);
        setFocusable(true);
        
        // tool tip for the field
        CffDataProperties datum = dataField.getDatum();
        if (datum != null && datum.m_hint != null && dataField.isDisplayable()){
            setToolTipText(datum.m_hint);
        }
    }
    
    public void detachField() {
        // Order matters: the editor goes first, then this listener is dropped from the document,
        // then the data field is detached.
        removeEditor();
        getPlainDocument().removeDocumentListener(this);
        dataField.detachField();
    } 

    /**
     * Returns null when the datum has no data object; the constructor checks for this, but
     * addFieldEditor reads datumDoc directly.
     */
    public ZipPlainDocument getPlainDocument(){
        ClsData data = dataField.getDatum().getData();
        if (data!=null){
            return data.datumDoc;
        }else {
            return null;
        }
    }

    /**
     * Creates a default text field editor if there is no editor.
     * Subclasses of JBaseField should override this method to provide
     * their own editor. Typical JBaseField subclasses do
     * <code>
     * if (super.createFieldEditor()) {
     *     ... initialize editor ... 
     * }
     * </code>
     * @return true if a new editor was created
     */
    public boolean createFieldEditor() {
        // Returns false whenever any field still holds the static editor, because `_editor` is
        // shared. baseFieldfocusGained removes the previous field's editor first, so a new editor
        // is created only when this field did not already have one. Multi-line fields get a
        // JFieldTextArea.
        if (_editor == null && dataField.getLinesMax() > 1) {
            addFieldEditor(new JFieldTextArea(dataField));
            return true;
        }
        if (_editor == null) {
	    // Single-line fields get a masked editor when the datum has a text mask, or a plain
	    // JTextField otherwise.
	    _editor = dataField.getDatum().hasTextMask() ? new JMaskedTextField(dataField.getDatum().getTextMask()) : new JTextField();
            ((JTextField)_editor).setHorizontalAlignment(getFieldHorizontalAlignment());
            addFieldEditor(_editor);
            return true;
        }
	return false;
    }
    
    
    /**
     * Builds a new clipboard menu on each call. Both press and release are checked because Swing
     * reports the popup trigger on press on some platforms and on release on others. A
     * right-button event shows the menu either way.
     */
    public void setPopupMenu(final JTextComponent editor, final boolean addCaseItems){
        clipboardMenu  = new JBaseFieldPopUpMenu(editor, addCaseItems).getClipBoardMenu();        
        
        editor.addMouseListener( new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }

            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }

            private void maybeShowPopup(MouseEvent evt) {
                if ( evt.isPopupTrigger() || evt.getButton() == MouseEvent.BUTTON3) {
                    clipboardMenu.show(evt.getComponent(), evt.getX(), evt.getY());
                }
            }
        } );
        
    }


    /**
     * Installs the editor and makes this panel `_lastField`. For big-edit fields the panel is
     * widened by the scrollbar's preferred width, and removeEditor subtracts the same width. For
     * example, width 200 with a 17-pixel scrollbar becomes 217, then returns to 200.
     */
    public void addFieldEditor(JTextComponent editor) {
        _editor = editor;
        _editor.setForeground(Spyglass.localUser.getActiveTextColor());
        _lastField = this;

        if (dataField.isBigEdit()) {
	    // Make space available for scrollbar
	    Rectangle currSize = getBounds();
	    editor.setBounds(currSize);
	    _editorScroll = new JScrollPane(editor);
	    _editorScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	    currSize.width += _editorScroll.getVerticalScrollBar().getPreferredSize().width;
	    setBounds(currSize);
	    _editorScroll.setOpaque(false);
	    _editorScroll.getViewport().setOpaque(false);
	    add(_editorScroll, BorderLayout.CENTER);
        } else {
	    _editorScroll = null;
	    add(editor, BorderLayout.CENTER);
        }

        // Transparent and borderless so the area colour painted by paintComponent shows behind the
        // text.
        editor.setOpaque(false);
        editor.setBorder(null);
        editor.addKeyListener(this);
        
        // editor field changed
        editor.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                isSaved = false;
            }
            public void focusLost(FocusEvent e) {
                editorFocusLost(e);
            }
        });        
        boolean addCaseItems = true;
        setPopupMenu(editor, addCaseItems);
        
        // set the tool tip in the editor
        CffDataProperties datum = dataField.getDatum();
        if (datum != null && datum.m_hint != null) {
            editor.setToolTipText(datum.m_hint);
        }
        
        // The old value is captured before the text is set below, so the change check in
        // saveOnFocusLost compares against the value present on entry.
        _strOldValue = dataField.getValue();
        
        //assign plainDocument to editor here
        ZipPlainDocument datumDoc = datum.getData().datumDoc;
        // The document is bound to this field before setDocument may attach it to the editor.
        // Setting the text on a shared document can fire this panel's own document listener.
        datumDoc.setField(dataField);
        setDocument(datumDoc);
        setEditorFont();
        editor.setText(getStringToEdit());
        editor.grabFocus();
    }
    
    /**
     * Restores the panel width for big-edit fields and clears both static references, so isEditing
     * turns false for every field. The parent is assumed to be a Spyglass.
     */
    public void removeEditor() {
        if (_editor != null) {
            if (_editorScroll != null) {
                remove(_editorScroll);
                Rectangle currSize = getBounds();
                currSize.width -= _editorScroll.getVerticalScrollBar().getPreferredSize().width;
                setBounds(currSize);
            } else {
                remove(_editor);
            }
            _editor.removeKeyListener(this);
            _editor.removeMouseListener(this);
            _editor = null;
            _editorScroll = null;
            
            Spyglass spy = (Spyglass)getParent();
            if (spy != null) {
                spy.removeHelpButton();
            }
            repaint();
        }
    }

    /**
     * A field is focusable, and so reachable by tabbing, only when it has properties and is
     * editable.
     */
    public void updateConditions(){
        boolean isTab = false;
        if (dataField.getProperties() != null)
            isTab = dataField.isEditable();
        setFocusable(isTab);
    }    
    
    public boolean isOverride(){
        return dataField.getDatum().isOverride();
    }
    
    /**
     * @return String formatted according to the format specifications in the data dictionary, 
     *         with keying errors ignored. If there are no specifications, then this
     *         method returns the document text.
     */
    public String getFormattedString(){
        // Returns "" when there is no document, or when reading the document fails before text is
        // assigned.
        String text = "";
        try {
            ZipPlainDocument doc = getPlainDocument();
            if (doc != null) {
                text = doc.getText(0, doc.getLength());
                
                // Spelling is used when the format asks for it and the data type is nonzero. It is
                // also forced for data type 2 while not in override mode.
                boolean isSpellOut = dataField.getProperties().m_sFormatOpt.number_spelledOut() == 1 &&
                    dataField.getDatum().m_sDataType != 0;
                if (dataField.getDatum().m_sDataType == 2 && ! isOverride()) {
                    isSpellOut = true;
                }
                if (isSpellOut) {
                    text = calculateSpell(text);
                }
            }
        } catch (BadLocationException e) {
        }
        return text;
    }

    /**
     * Null means no editor is installed; saveOnFocusLost and DataVerifier then skip their change
     * checks.
     */
    protected String getStringFromEditorToI32(){
        if (_editor != null) {
            return _editor.getText();
        } else { 
            return null;
        }
    }
    
    public String getStringToEdit(){
        return dataField.getValue();
    }
    
    public int getFieldHorizontalAlignment(){
        // Center is tested before right, so an alignment with both bits set becomes CENTER. With
        // neither bit set it is LEFT.
        int align = SwingConstants.LEFT;
        int alignment = dataField.getAlignment();
        if ((alignment & TextBlock.AL_POSCENTER) > 0) {
            align = SwingConstants.CENTER;
        } else if ((alignment & TextBlock.AL_POSRIGHT) > 0) {
            align = SwingConstants.RIGHT;
        }
        return align;
    }
    
    private boolean isFieldFromSubform(){
        // The parent is assumed to be a Spyglass, and is only consulted while a SubForm instance
        // exists.
        if (SubForm.getInstance() != null) {
            return ((Spyglass)this.getParent()).isSubForm();
        } else 
            return false;
    }

    /**
     * MouseListener interface.
     * @param e 
     */
    public void mouseClicked(MouseEvent e) {
        // In designer mode a right-click shows field debug information and does nothing else.
        if (e != null) { 
            if (e.getButton() == MouseEvent.BUTTON3) {
                boolean inDesignerMode = MainPanel.inDesignerMode;
        		if(inDesignerMode){   
                    DebugInfoDialog info = new DebugFieldInfo(MainPanel.getInstance()._FrameOwner, e.getPoint(),dataField);
                    info.setVisible(true);
        		    return;
        		}
            }
        }
        	
    	// A click on an enabled field closes an open subform it does not belong to (mode 3), then
    	// takes focus, which installs the editor through baseFieldfocusGained. Other clicks pass
    	// to the parent Spyglass, after a role notification when the role check fails.
    	if(dataField.isEditable() && dataField.isDisplayable() &&  dataField.checkRole() ){
            if (SubForm.getInstance()!=null && !isFieldFromSubform()) {
                // subform is active clicked on field that's not in the subform
                SubForm.getInstance().closeMode(3);
            }
            grabFocus();
        } else {
            if(!dataField.checkRole()){
                dataField.notifyRole(this);
            }

            ((Spyglass)getParent()).mouseClicked(e); 
        }
    }
    
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    
    /**
     * KeyListener interface.
     * @param e 
     */
    public void keyPressed(KeyEvent e) {
        // Also receives keys typed in the editor, since addFieldEditor registers this panel as its
        // key listener. Drop-list fields consume every key press here.
        boolean isWindows = MainPanel.CheckOS();
        MainPanel.getInstance()._scrPane.setEnabled(true);
        Spyglass sg = (Spyglass) getParent();
        CffFieldProperties oField = dataField.getProperties();
    	if (oField != null && oField.isDropList()) {
            e.consume();
            return;
        }
        
        switch (e.getKeyCode()) {
        case KeyEvent.VK_ESCAPE:                	
            // Escape leaves free-text override mode.
            checkOverride(false, e);                            
            break;
            
        case KeyEvent.VK_PAGE_DOWN:               	
        	// Inside a subform, Page Down and Page Up close it and pass the key to the spyglass
        	// panel. Elsewhere they change page and return focus to the parent Spyglass.
        	if (isFieldFromSubform()) { // subform - turn off subform, send spyglass to normal state, and character
                SubForm.getInstance().closeMode(3);
                SpyglassPanel sp = MainPanel.getInstance()._spyglassPanel;
                sp.grabFocus();
                sp.keyPressed(e);        		
        	}
        	else {
        	  	MainPanel.getInstance().goToNextPage();
                sg.grabFocus();        		
        	}
        	e.consume();
            break;
            
        case KeyEvent.VK_PAGE_UP :
        	if (isFieldFromSubform()) { // subform - turn off subform, send spyglass to normal state, and character
                SubForm.getInstance().closeMode(3);
                SpyglassPanel sp = MainPanel.getInstance()._spyglassPanel;
                sp.grabFocus();
                sp.keyPressed(e);        		
    	    }
        	else {
            	MainPanel.getInstance().goToPreviousPage();
                sg.grabFocus();        		
        	}
        	e.consume();
            break;
            
        case KeyEvent.VK_Z://Undo
            if (e.isControlDown()&&MainPanel.getInstance()._Document!=null) {
               	MainPanel.getInstance()._Document.executeUndo();
            }
            break;
        case KeyEvent.VK_Y://Redo
            if (e.isControlDown()&&MainPanel.getInstance()._Document!=null) {
            	MainPanel.getInstance()._Document.executeRedo();
            }
            break;
            
            
        // F5 copies the IntelliCopy value only when the datum is intellifilled, but the key is
        // consumed either way.
        case KeyEvent.VK_F5: 
        	//IntelliCopy
        	 if (dataField.getDatum().Intellifilled ()) {
        		dataField.getDatum().setIntelliCopyValue();
        	  }  
        	e.consume();
        	break;
        // Spell checking is started by F6 when MainPanel.CheckOS() returns false and by F7 when it
        // returns true. Either key first closes an open subform, and both keys are always
        // consumed.
        case KeyEvent.VK_F6: 
        	if (!isWindows) {
        	    if (SubForm.getInstance()!=null ) {
                    SubForm.getInstance().closeMode(3);
                }
                
	            if(MainPanel.getInstance()._Document!=null) {
	            	MainPanel.getInstance().onSpellCheck(false);
	            }
        	}
        	e.consume();
        	break;
        case KeyEvent.VK_F7: 
        	if (isWindows) {
        	    //closing subform if its open
        	    if (SubForm.getInstance()!=null ) {
                    SubForm.getInstance().closeMode(3);
                }
	            if(MainPanel.getInstance()._Document!=null) {
	            	MainPanel.getInstance().onSpellCheck(false);
	            }
        	}
        	e.consume();
        	break;
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {        
        // process keys  
         if (e.getKeyChar()==(char)KeyEvent.VK_SPACE && !isOverride()){
             checkOverride(true, e);
         }
         // For numeric datums outside override mode, printable characters not in NUMERIC_STR are
         // dropped. For example, 'a' is consumed, while '-' and ',' are inserted.
         if (dataField.getDatum()!=null && dataField.getDatum().IsNumeric() && !isOverride()
                 && !Character.isISOControl(e.getKeyChar()) && NUMERIC_STR.indexOf(e.getKeyChar()) < 0){
             e.consume();
         }
        
        // Enter moves focus to the next component unless the field consumes Enter itself.
        if (e.getKeyChar() == '\n'){
            if (dataField.consumesEnter()){
            } else {
                // move to next input field
                ((JComponent)e.getSource()).transferFocus();                    
            }
        }    
    }
  
    
    /**
     * Copies the free-text mode to every field on every form that shares this datum's data id.
     * Datums with scope 1 are left alone. Each form's pages are loaded before its page list is
     * scanned.
     */
    public void setToAllForms (boolean flag) {
    	 // turn on free text to others of this type
        CffDataProperties oDatum = this.dataField.getDatum ();
        if (oDatum.getScope()==1) {
            return;
        }
        if (MainPanel.getInstance()._Document != null) {
            List<ClsFormDetail> forms = MainPanel.getInstance()._Document.data_forms;
            if (forms.size() > 0 ) {
    	    	for (ClsFormDetail frm :  forms) {
    	        JLanForm curForm = frm.getLanForm();
    	        curForm.loadPages(true); 
    	        for (int i =0; i<curForm._pageList.size(); i++) {
    	            JLanPage jpage = (JLanPage)curForm._pageList.get(i);
                    if(jpage!=null) {
                        ArrayList<FieldObject> fields = jpage.getFieldsFromId(oDatum.getData()._intDataId);
                        //fields
                        if (fields != null) {
                            for (FieldObject fData : fields) {
                                if (fData.getDatum() != null) {
                                    fData.getDatum().setFreeTextMode(flag);                                        
                                }
                            }
                        }
                    }	    	            
    	       }
            }
           }//for 
        }//if
        
    }
    
    
    /* Free text mode */
    void checkOverride(boolean activate, KeyEvent e){
        // Works only for datums that accept free text. Turning the mode on drops the mask or the
        // formatter so any text can be typed. Turning it off restores the mask, strips a numeric
        // value or reformats a date. The key is consumed only when the mode actually changes.
        CffDataProperties oDatum = dataField.getDatum();

        if (oDatum!=null && oDatum.AcceptFreeText()){
            if (activate){
                if (!oDatum.getFreeTextMode()){
                    // Activate free text mode

                    oDatum.setFreeTextMode(true);

                  
                    setToAllForms (true);
                    
                    if (dataField.getDatum().getTextMask() != null){
                        ((JMaskedTextField)_editor).enableMask(false);
                    } else if (_editor instanceof JFormattedTextField && _format !=null){
                        ((JFormattedTextField)_editor).setFormatterFactory(new DefaultFormatterFactory());
                    }
                    e.consume();
                }
            }else{
               if (oDatum.getFreeTextMode()){
                    // De-Activate free text mode
                    oDatum.setFreeTextMode(false);
                    setToAllForms (false);

                    
                    
                    if (oDatum.IsTextMask()){
                        ((JMaskedTextField)_editor).enableMask(true);
                    } else if (oDatum.IsNumeric()) {
                        // Strip unnecessary non-numeric characters
                        runNumericEsc(oDatum);
                    } else if (oDatum.IsDate()) {
                        // Drop back to formatted mode
                        runDateEsc(oDatum);
                    }
                    e.consume();
                }
            }
            this.repaint();
        }		
    }

    /*
     *  Format current text as date(s) 
     */
    private void runDateEsc (CffDataProperties oDatum){
        // Turns free-text mode off before writing the same value back, so setValue runs in normal
        // mode.
        String value = oDatum.getValue();
        oDatum.setFreeTextMode(false);
        oDatum.setValue(value);  
    }
    
    
    /*
     * Strip unnecessary text (from override text and reformat
     */
    private void runNumericEsc (CffDataProperties oDatum){
        // Keeps only NUMERIC_STR characters. For example, "$1,234.50 USD" becomes "1,234.50".
        // Free-text mode is off before the stripped value is stored.
        String value = oDatum.getValue();
        oDatum.setFreeTextMode(false);
        StringBuffer sb = new StringBuffer(); 
        for (int i = 0; i<value.length(); i++){
            if (JBaseField.NUMERIC_STR.indexOf(String.valueOf(value.charAt(i))) > -1){
                sb.append(value.charAt(i));
            }
        }
        value = sb.toString();
        oDatum.setValue(value);
    }
    
    /**
     * Fields that are not editable, not displayable or fail the role check hand focus onward, so
     * focus skips them. For other fields, the previous field's editor is removed before this one
     * is created, because createFieldEditor does nothing while any editor exists. Fields with a
     * subform get no editor, and a verifier is added only when the field asks for one.
     */
    public void baseFieldfocusGained(FocusEvent e) {
        if (isSpellChecking) {
            return;
        }
        if (dataField.isEditable() && dataField.isDisplayable() && dataField.checkRole()) {
            if (_lastField != null && _lastField != this) {
                _lastField.removeEditor();
            }
            
            if (! dataField.hasSubform()) {
                createFieldEditor();
                if (dataField.shouldVerify()) {
                    _editor.setInputVerifier(new DataVerifier());
                }
            }
            dataField.focusGained(null);
            isSaved = false;

            repaint();
        } else {
            transferFocus();
        }
    }
    
    protected void baseFieldFocusLost(FocusEvent e) {
        repaint();
    }
    
    /**
     * Mode 2 moves focus on and reports focus lost with no text change. Other modes only remove
     * the parent's help button.
     */
    public void onClosingSubform (int mode) {
        if (mode==2) {
            transferFocus ();
            dataField.focusLost (new FocusEvent (this, 0), false);  
        } else {
            
            Spyglass spy = (Spyglass)this.getParent();
            if (spy!=null)
                spy.removeHelpButton();
        }
       
    }
    
    protected void editorFocusLost(FocusEvent e) {
        if (isSpellChecking) {
            return;
        }
        saveOnFocusLost(e);
    }

    /**
     * Runs the save once per editing session. Editors with their own document, such as multi-line
     * or formatted ones, push their text to the datum explicitly; editors sharing the plain
     * document already hold the data there. Undo records the field value after that push, then the
     * smart script runs with the field's page number, which assumes the image is a JLanPage.
     */
    public void saveOnFocusLost(FocusEvent e) {
        if (! isSaved) {
            boolean isTextChanged = false;
            String datumText = getStringFromEditorToI32();
            
            if (datumText != null) {
                if ( _editor  != null && _editor.getDocument() != getPlainDocument()) {
                    dataField.getDatum().setValue(datumText);
                }
                // Check if new data and old data are the same
                isTextChanged = ! _strOldValue.equals(datumText);
                
                if (isTextChanged) {
                    if (dataField.getProperties() != null) {
                        String value = dataField.getValue();
                        if (activeUndo) {
                            ClsXmlDocument.addUndo(dataField, _strOldValue, value);
                        }
                        JLanPage page = (JLanPage)dataField.getImage();
                        dataField.actOnSmartScript(this, value, page.getPageNumber());
                    }
                }
            }
            // The focus event is re-targeted to this panel. A null event, as passed from
            // saveLastEditorChange, is forwarded as null.
            FocusEvent fe = null;
            if (e != null) {
                fe = new FocusEvent(this, e.getID(), e.isTemporary(), e.getOppositeComponent());
            }
            dataField.focusLost(fe, isTextChanged);
            isSaved = true;
        }

        // Honoured even when the save already ran, so a removal requested by autoRemoveLastEditor
        // still happens.
        if (removeEditorOnFocusLost) {
            removeEditor();
            removeEditorOnFocusLost = false;
        }
    }
    
    protected void setDocument(ZipPlainDocument datumDoc){
        
        // Binds the datum document to the editor according to the editor kind. The class
        // comparisons are exact, so subclasses of JFormattedTextField or JMaskedTextField match
        // neither branch. The assert lines have effect only when assertions are enabled.
        if (_editor == null) {
            return;
        }
        
        boolean isSpellAccepted = dataField.getDatum().IsNumeric();
        boolean isMultiLine     = dataField.getLinesMax() > 1;
        boolean isMasked        = dataField.getDatum().hasTextMask();
        
                
       if (isSpellAccepted && dataField.getProperties().m_sFormatOpt.number_spelledOut() == 1)
          assert(false);
       
       // Plain single-line editors edit the shared datum document directly.
       if (! isMultiLine && !isMasked) {
           _editor.setDocument(datumDoc);
       } else if (isMultiLine) {
            Document doc = _editor.getDocument();

            if (doc instanceof FieldStyledDocument) {
                ((FieldStyledDocument)doc).install(dataField);
            } else {
                assert(false);
            }
       } else if (_editor.getClass() == JFormattedTextField.class) {
           // A formatted editor is loaded by parsing the document text with `_format`. If parsing
           // fails, the field falls back to free-text mode with a plain formatter factory, so the
           // raw text stays editable.
           JFormattedTextField formattedField = (JFormattedTextField)_editor;
           String sValue = "";
           try {
             sValue = datumDoc.getText(0, datumDoc.getLength());
           } catch (BadLocationException e) {
              e.printStackTrace();
           }
           if (!"".equals(sValue) && _format != null){
               try {
                   Object val = _format.parseObject(sValue);
                   formattedField.setValue(val);
               } catch (ParseException pe){
                  dataField.getDatum().setFreeTextMode(true);
                  ((JFormattedTextField)_editor).setFormatterFactory(new DefaultFormatterFactory());
               }
           }
       } else if (_editor.getClass() == JMaskedTextField.class) {
           // Masked editors share the document too, but the mask is switched off while the datum
           // is in override mode.
           _editor.setDocument(datumDoc);
           if (isOverride()) {
               ((JMaskedTextField)_editor).enableMask(false);
           }
       }
    }

    /**
     * While editing, the font goes to the editor instead of the panel, and a styled document
     * re-adjusts its paragraph after the change.
     */
    public void setFont(Font font) {
        if (_editor != null) {
            _editor.setFont(font);
            Document doc = _editor.getDocument();
            
            if (doc.getClass().isAssignableFrom(FieldStyledDocument.class)) {
                ((FieldStyledDocument)doc).adjustParagraph();
            }

        } else {
            super.setFont(font);
        }
    }
    
    /**
     * Cut, copy and paste do nothing without an editor, and focus returns to the editor
     * afterwards.
     */
    public void cut(){
        if (_editor != null) {
            _editor.cut();
            _editor.grabFocus();
        }
    }
    
    public void copy(){
        if (_editor != null) {
            _editor.copy();
            _editor.grabFocus();
        }
    }
    
    public void paste(){
        if (_editor != null) {
            _editor.paste();
            _editor.grabFocus();
        }
    }
    
    /**
     * Returns "" rather than null when no editor is installed.
     */
    public String getEditorText() {
        if (_editor != null)
            return _editor.getText();
        return "";
    }
    
    public void setEditorText(String string) {
        if (_editor != null)
            _editor.setText(string);
    }
     //get on the Datum in Data which is on the Document of this page
    public String getDatumText() {
        // Reads the value stored in the datum's data object, which can differ from the text shown
        // in the editor.
        return dataField.getDatum().getData().getValue();
    }

    public void setDatumText( String string ) {
        dataField.getDatum().getData().setValue( string );
    }
    
    public JTextComponent getEditor () {
        return _editor;
    }
    
    public FieldObject getDataField() {
        return dataField;
    }

    public int getTabOrder(){
        // Requires the field properties to be non-null.
        return dataField.getProperties().m_sTabOrder;
    }


    public boolean getTabCondition() {
        return true;
    }

    public Format getFormatter(){
        return _format;
    }

    public String getOldvalue() {
        return _strOldValue;
    }

    /**
     * String value changed
     */
    public void changedUpdate(DocumentEvent e) {
        onDatumChanged(false);
    }

    public void insertUpdate(DocumentEvent e) {
        onDatumChanged(false);
    }

    public void removeUpdate(DocumentEvent e) {
        onDatumChanged(true);
    }

    /**
     * List-item datums take the raw editor text when an editor exists. Other datums take the
     * formatted document text, which may be spelled out. On removal the font is restored before
     * reduceFont runs on the new data. A field being edited then moves focus down into its editor
     * cycle before the parent is told of the update.
     */
    public void onDatumChanged(boolean removing) {
        // New value of string disregarding format errors or other changes
        String sValue="";
        if (dataField.getDatum().m_ListItems.length()>0 && _editor!=null) {
             sValue = getStringFromEditorToI32();
        } else {
             sValue = getFormattedString();
        }

        if(removing) {
            dataField.restoreFont();
        }
        dataField.setData(sValue);
        dataField.reduceFont();

        if (isEditing() && _editor != null) {
            _editor.transferFocusDownCycle();
        }
        invalidate();
        repaint();
        dataField.editUpdate(getParent());
    }

    /**
     * Applies only to editable fields with an editor. The focused editor gets the override or
     * active background and the active text colour; an unfocused one takes the text block's
     * colour.
     */
    public void updateEditorColor(){
        if(_editor!=null){
            boolean isTab = false;
            if (dataField.getProperties()!=null)
                isTab = dataField.isEditable();
            if (isTab) {
                if (_editor.isFocusOwner()) {
                    if (dataField.getDatum().getFreeTextMode())
                        setBackground(Spyglass.localUser.getActiveOverrideColor());
                    else
                        setBackground(Spyglass.localUser.getActiveFieldColor());
                    _editor.setForeground(Spyglass.localUser.getActiveTextColor());
                } else {
                    _editor.setForeground(dataField.getTextBlock().getTextColour());
                }
            }
        }
    }
    
    /**
     * True when set by isEditingBySC, or when this panel is `_lastField` while the shared editor
     * exists.
     */
    public boolean isEditing() {
        // field has been told it has focus
        if (isEditingBySC) {
            return true;
        }
        
        // editor is installed and we have the focus
        if (_editor != null && getLastField() == this) {
            return true;
        }

       	return false;
    }
    
    public boolean isAutoDraw() {
        return isEditing();
    }
    
    protected void paintComponent(Graphics g) {
        // Fills the field area in XOR mode against white. The override or active colour is used
        // while editing, otherwise the inactive colour, and paint mode is restored afterwards.
        // Role-based fields are painted even when they are not editable.
        if ((dataField.isEditable() && (dataField.isDisplayable() || isSpellChecking)) || dataField.isRoleBased()) {
            Graphics2D g2 = (Graphics2D)g;
            g2.setXORMode(Color.white);

            if(isEditing()){
                if(dataField.getDatum().isOverride()) {// override mode
                    g2.setColor(Spyglass.localUser.getActiveOverrideColor());
                } else {
                    g2.setColor(Spyglass.localUser.getActiveFieldColor());
                }
                // The editor font is rebuilt only when the zoom scale has changed, instead of on
                // every paint.
                if (_editor!=null && ZFEditorKit.scaleChanged()){
                    setEditorFont();
                }
            } else {                
		        g2.setColor(dataField.getInactiveFieldColor());                        
            }

            dataField.fillArea((Graphics2D)g2);
            g2.setPaintMode();
        }
    }
    
    
    /**
     * Requires an installed editor. The point size is scaled by the zoom factor; for example, 10
     * points with a factor of 1.5 gives 15.
     */
    public void setEditorFont(){
        Font font = dataField.getFont().getFont();
        font = font.deriveFont (dataField.getFont().getPointSize() * ZFEditorKit.ZOOM_FACTOR);
        _editor.setFont (font);        
    }
    
    public boolean contains (int x, int y){
        // A point counts as inside only if it is within both the panel bounds and the field's own
        // area, so clicks outside the field shape are ignored.
        if (super.contains (x, y)){
            return dataField.contains (x, y);    
        }else 
            return false;
    }
    
    protected String calculateSpell(String strIn) {
        // Turns the raw text into a plain decimal string for the spell-out routines. Zero stays in
        // Java's double form, such as "0.0". Other values are formatted, given ".0" when they lack
        // a dot, and stripped of commas. If the formatter yields "1,234" for 1234, the result is
        // "1234.0". Unparseable text becomes "".
        if (strIn.length() == 0) {
            return "";
        }
        double dValue = 0;
        if (_format == null) {
            _format = dataField.createFormatter();
        }

        NumberFormat nf = (NumberFormat) _format;
        try {
            dValue = Double.parseDouble(strIn);
            if (dValue == 0) {
                strIn = dValue + ""; // 0.0 or something similar
            }
            else {
                strIn = nf.format(dValue);
                if (!strIn.contains(".")) {
                    strIn = strIn + ".0";
                }
            }
            strIn = strIn.replace(",", "");
        }
        catch (java.lang.NumberFormatException e2) {
            strIn = "";
        }

        // Unknown styles, or a spell-out call that throws, return a single space rather than an
        // empty string.
        String sSpelled = " ";
        CffFieldProperties fieldProp = dataField.getProperties();
        CffDataProperties datumProp = dataField.getDatum();
        short style = fieldProp.m_sFormatOpt.spell_Style();
        try {
            switch (style) {
                case 0: // Legal
                    sSpelled = SpellOutNumber.SpelledOutLegal(strIn,
                        datumProp.m_sDecimalPlaces,
                        fieldProp.m_UnitNameSing,
                        fieldProp.m_UnitNamePlural,
                        false,
                        fieldProp.m_FractionNameSing,
                        fieldProp.m_FractionNamePlural,
                        false,
                        1);
                    break;
                case 1: // Check 
                    // For the check style, a positive save-space option is passed as true.
                    short saveSpace = dataField.getProperties().m_sFormatOpt.spell_SaveSpace();
                    sSpelled = SpellOutNumber.SpelledOutCheck(strIn,
                        datumProp.m_sDecimalPlaces,
                        fieldProp.m_UnitNameSing,
                        fieldProp.m_UnitNamePlural,
                        false,
                        1,
                        (saveSpace > 0));
                    break;

                case 2: //Index
                    sSpelled = SpellOutNumber.SpelledOutIndex(strIn,
                        datumProp.m_sDecimalPlaces,
                        fieldProp.m_UnitNameSing,
                        fieldProp.m_UnitNamePlural,
                        false,
                        1);
                    break;

                default:
                    break;
            }
        }
        catch (Exception e) {
            System.err.println(e.getMessage());
        }

        return sSpelled;

    }
    
    /**
     * Removes the editor of whichever field last held it.
     */
    public static void removeLastEditor() {
	if (_lastField != null) {
	    _lastField.removeEditor();
	}
    }

    /**
     * Forces the pending save of the last edited field without a focus event.
     */
    public static void saveLastEditorChange() {
	if (_lastField != null) {
	    _lastField.saveOnFocusLost(null);
	}
    }

    /**
     * Acts only while an editor exists. It flags the editor for removal and moves focus to the
     * parent Spyglass, so the editor's focus-lost handler saves and then removes it.
     */
    public static void autoRemoveLastEditor() {
        if (_lastField != null && _editor != null) {
            _lastField.setRemoveEditorOnFocusLost(true);
            if (_lastField.getParent() != null) {
                ((Spyglass)_lastField.getParent()).grabFocus();
            }
	}
    }

    public void setRemoveEditorOnFocusLost(boolean removeEditorOnFocusLost) {
        this.removeEditorOnFocusLost = removeEditorOnFocusLost;
    }

    /**
     * Blocks leaving the editor once when changed text overflows the field's text block, except in
     * big-edit fields. The first overflow shows a message with the datum length and maximum lines
     * and keeps focus. The next attempt skips the check and lets focus go, because alreadyWarned
     * is reset on every successful pass.
     */
    class DataVerifier extends InputVerifier {
        private boolean alreadyWarned = false;
        public boolean verify(JComponent input) {
            String datumText = getStringFromEditorToI32();
            if (datumText != null && ! _strOldValue.equals(datumText)) {
                if (! alreadyWarned && dataField.isBigEdit() == false) {
                    // Check for data overflow (if not in big edit area)
                    dataField.getTextBlock().setText(datumText);
                    dataField.getTextBlock().updateLayout();
                    
                    if (dataField.getTextBlock().getOverflow() > 0) {
                        alreadyWarned = true;
                        String msg = Resources.global.getString("DATA_OVERFLOW");
                        msg = MessageFormat.format(msg, Short.valueOf(dataField.getDatum().m_sDataLength), Integer.valueOf(dataField.getLinesMax()));
                        JOptionPane.showMessageDialog(MainPanel.getInstance()._FrameOwner, msg);
                        return false;
                    }
                    dataField.getTextBlock().setText(getFormattedString()); // Remove warning text
                }
            }
            alreadyWarned = false;
            return true;
        }
    }
}
