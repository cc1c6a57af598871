package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.HtmlInfoMessage;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.ZFTextComponentSpellChecker;
import br.com.sylabex.components.fields.FieldStyledDocument;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.fields.JFieldTextArea;
import br.com.sylabex.components.i32.CScriptInfo;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.components.i32.sticker.StickersManager;
import br.com.sylabex.javaformsapplication.online.FormsApplet;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsPageTreeItem;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import com.swabunga.spell.engine.PropertyConfiguration;
import com.swabunga.spell.engine.SpellDictionary;
import com.swabunga.spell.engine.SpellDictionaryHashMap;
import com.swabunga.spell.event.StringWordTokenizer;
import com.norralix.docmanager.DocManager;

import dic.DictionarySpell;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class MainPanel extends JPanel implements ActionListener, KeyListener, ClipboardOwner {

    public SpyglassPanel _spyglassPanel;
    public JTree _treeTransaction;
    public ClsXmlDocument _Document;
    public static String _strUserPath = "";
    public LocalUser currentUser;
    public Frame _FrameOwner;
    // quick navigator
    protected JTextField fieldNavigation;
    // the current page of the form displayed
    protected int _formCurrentPage = 1;
    // the current field information when error in the script runing at print time, used to point to the error field
    private CScriptInfo _errorScriptInfo = null;
    // set when the share action has been started from this panel
    public boolean callOnShare = false;

    public static void showInvatemessage() {
        String ss = "'" + MessageFormat.format(Resources.urls.getString("URL_UPGRADE_FROM_DEMO"),
                MainPanel.getInstance().currentUser.userProfile._strAccountId,
                MainPanel.getInstance().currentUser.userProfile._strContactId) + "'";
        String message = MessageFormat.format(Resources.global.getString("INVATE_TO_UPGRADE"), ss);
        HtmlInfoMessage dlg = new HtmlInfoMessage(MainPanel.getInstance(),
                Resources.global.getString("TITLE_INVATE_TO_UPGRADE"),
                message, true);
        dlg.setLinkHandler(true);
        dlg.showMessage();
        
        if (dlg != null) {
            dlg.close();
        }
    }

 
    private void exportPdf(boolean tempLocation) {
        if (_Document != null) {
            JBaseField.autoRemoveLastEditor(); // close any open field editor
            try {
                if (FormProgress.isProcessing == false) {
                    FramePdf frmPdf = new FramePdf(_FrameOwner,
                            _Document.data_forms,
                            _spyglassPanel,
                            tempLocation);
                    frmPdf.setModal(true);
                    frmPdf.setVisible(true);

                    // to handle the case when we have error in a form script at printing time
                    if (frmPdf != null && frmPdf._notValidPrinting == true && frmPdf._notValidForm != null) {
                        JLanForm errForm = frmPdf._notValidForm.getLanForm();
                        _errorScriptInfo = errForm.getErrorScriptInfo();
                        _spyglassPanel.setActiveForm(frmPdf._notValidForm, 0);
                        frmPdf.dispose();
                        pointToErrorField();
                    }
                } else {
                    javax.swing.JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("PROCESS_RUNNING_WARNING"));
                }
            } catch (Exception ex) {
                System.err.println("Error: " + ex.getMessage());
            }
        } else {
            javax.swing.JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
        }
    }

    /**
     * <p>
     * Return true if the document manager tree has at least one entry. Otherwise, returns false.
     * </p>
     *
     * @return True if the document manager tree has at least one entry
     */
    public boolean hasDocs() {
        boolean nRet = false;

        DocManager docMan = useDocManager();
        if (docMan != null && docMan.getTreeModel() != null && docMan.getTreeModel().getRoot() != null) {
            if (((DefaultMutableTreeNode) docMan.getTreeModel().getRoot()).getChildCount() > 0) {
                nRet = true;
            }
        }

        return nRet;
    }

    public void onSendEmail() {
        if (_Document == null) {
            javax.swing.JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
            return;
        }
        FormSend frm = new FormSendMail(_FrameOwner,
                _Document.data_forms,
                currentUser.userProfile._strEMail,
                _Document.oTransDetail._strName,
                _spyglassPanel, this);
        frm.setLocationRelativeTo(null);
        frm.setVisible(true);

        // to handle the case when we have error in a form script at printing time
        if (frm._notValidPrinting == true && frm._notValidForm != null) {
            JLanForm errForm = frm._notValidForm.getLanForm();
            if (errForm != null) {
                // set the error and point at the end to it
                _errorScriptInfo = errForm.getErrorScriptInfo();
                _spyglassPanel.setActiveForm(frm._notValidForm, 0);
                frm.dispose();
                pointToErrorField();
                return;
            } else {
                // no form layout available, report the form by name
                String strMessage = Resources.global.getString("SEND_WRONG_FORM");
                strMessage = MessageFormat.format(strMessage, frm._notValidForm._strName);
                javax.swing.JOptionPane.showMessageDialog(_FrameOwner, strMessage);
            }
        }

        frm.dispose();
    }

    public void onSendEmailCoverSheet() {
        FormSendMailCoverSheet frm = new FormSendMailCoverSheet(_FrameOwner,
                currentUser.userProfile._strEMail,
                _Document.oTransDetail._strName, this);
        frm.setLocationRelativeTo(null);
        frm.setVisible(true);
        frm.dispose();
    }

    public void onSendFaxCoverSheet() {
        FormSendFaxCoverSheet frm = new FormSendFaxCoverSheet(_FrameOwner,
                currentUser.userProfile._strEMail,
                _Document.oTransDetail._strName, this);
        frm.setLocationRelativeTo(null);
        frm.setVisible(true);
        frm.dispose();
    }

    public void onShare() {
        if (_Document == null) {
            javax.swing.JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
            return;
        }
        if ( FormsApplet.getInstance() == null || !FormsApplet.getInstance().isInitialized())
            return;

        callOnShare = true;

        FormsApplet.getInstance().shareDocs(_Document.oTransDetail);
    }

    /*
     * Opens the fax sending dialog for the current transaction.
     */
    public void onSendFax() {

        if (_Document == null) {
            javax.swing.JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
            return;
        }
        FormSend frm = new FormSendFax(_FrameOwner,
                _Document.data_forms,
                currentUser.userProfile._strEMail,
                _Document.oTransDetail._strName,
                _spyglassPanel,
                this);
        frm.setLocationRelativeTo(null);
        frm.setVisible(true);

        // to handle the case when we have error in a form script at printing time
        if (frm._notValidPrinting == true && frm._notValidForm != null) {
            JLanForm errForm = frm._notValidForm.getLanForm();
            if (errForm != null) {
                // set the error and point at the end to it
                _errorScriptInfo = errForm.getErrorScriptInfo();
                _spyglassPanel.setActiveForm(frm._notValidForm, 0);
                frm.dispose();
                pointToErrorField();
                return;
            } else {
                // no form layout available, report the form by name
                String strMessage = Resources.global.getString("SEND_WRONG_FORM");
                strMessage = MessageFormat.format(strMessage, frm._notValidForm._strName);
                javax.swing.JOptionPane.showMessageDialog(_FrameOwner, strMessage);
            }
        }

        frm.dispose();
    }

    /*
     * This deletes the stickers on the current page of the active form
     */
    private void onDeleteAllNotes() {
        if (_Document != null) {
            JLanForm lanForm = _spyglassPanel.get_currentForm();
            if (lanForm != null) {
                JLanPage jpage = _spyglassPanel.getPage(_formCurrentPage - 1);
                if (jpage != null) {
                    Spyglass spyglass = jpage.get_Component();
                    if (spyglass != null) {
                        StickersManager _stickersManager = spyglass.getStickersManager();
                        if (_stickersManager != null) {

                            int resp = javax.swing.JOptionPane.showConfirmDialog(_FrameOwner,
                                    Resources.global.getString("DELETE_ALL_NOTES_MSG"),
                                    Resources.global.getString("DELETE_ALL_NOTES"),
                                    javax.swing.JOptionPane.YES_NO_OPTION);
                            if (resp == javax.swing.JOptionPane.YES_OPTION) {
                                _stickersManager.deleteAll();
                                _spyglassPanel.repaint();
                                // set document modified
                                _Document.setModified(true);
                            }
                        }
                    }
                }
            } else {
                javax.swing.JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NO_FORM"));
            }
        } else {
            javax.swing.JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
        }
    }

    /**
     * Remove the selected form
     */
    private void onRemoveForm() {
        // supports multiple selection
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) _treeTransaction.getLastSelectedPathComponent();
        DefaultTreeModel model = (DefaultTreeModel) _treeTransaction.getModel();

        if (model.getRoot() != selectedNode) {
            ClsFormDetail form = null;
            TreePath[] paths = _treeTransaction.getSelectionPaths();
            _treeTransaction.setSelectionPaths(paths);

            valueChanged();

            if (paths != null) {
                if (paths.length == 1) {
                    selectedNode = (DefaultMutableTreeNode) paths[0].getLastPathComponent();
                    Object obj = selectedNode.getUserObject();
                    // if user by mistake right click on a page, we want to remove the page form
                    if (obj != null && obj.getClass() == ClsPageTreeItem.class) {
                        selectedNode = (DefaultMutableTreeNode) selectedNode.getParent();
                        obj = selectedNode.getUserObject();
                    }
                    if (obj != null && obj.getClass() == ClsFormDetail.class) {

                        form = (ClsFormDetail) selectedNode.getUserObject();

                        String formName = form.toString();
                        // ask for confirmation unless the user turned it off
                        if (currentUser.confirmFormRemove() == true) {
                            FormPleaseNote frmPleaseNote = new FormPleaseNote(_FrameOwner, formName);
                            frmPleaseNote.setLocationRelativeTo(null);
                            frmPleaseNote.setVisible(true);
                            if (frmPleaseNote._isOK == false)
                                return;
                            currentUser.setConfirmFormRemove(frmPleaseNote._dontShowMessage ? false : true);
                        }
                        model.removeNodeFromParent(selectedNode);

                        if (form != null) {
                            // mark the removed form as no longer part of the transaction
                            form.isInTransaction = false;
                            // remove the form form data_forms
                            _Document.removeForm(form);
                            _Document.clearUndoList();
                            _Document.clearRedoList();
                        }
                    }
                } else {
                    if (currentUser.confirmFormRemove() == true) {
                        int resp = javax.swing.JOptionPane.showConfirmDialog(_FrameOwner,
                                Resources.global.getString("SURE_WANT_REMOVE_ALL_FORMS"),
                                Resources.global.getString("REMOVE_FORM"),
                                javax.swing.JOptionPane.YES_NO_OPTION);
                        if (resp != javax.swing.JOptionPane.YES_OPTION)
                            return;
                    }
                    for (TreePath path : paths) {
                        selectedNode = (DefaultMutableTreeNode) path.getLastPathComponent();
                        Object obj = selectedNode.getUserObject();
                        // if user by mistake right click on a page, we want to remove the page form
                        if (obj != null && obj.getClass() == ClsPageTreeItem.class) {
                            selectedNode = (DefaultMutableTreeNode) selectedNode.getParent();
                            obj = selectedNode.getUserObject();
                        }
                        if (obj != null && obj.getClass() == ClsFormDetail.class) {

                            form = (ClsFormDetail) selectedNode.getUserObject();

                            model.removeNodeFromParent(selectedNode);

                            if (form != null) {
                                // mark the removed form as no longer part of the transaction
                                form.isInTransaction = false;
                                _Document.removeForm(form);
                            }
                        }
                    }
                }
                _Document.setModified(true);
                // rebuild tree
                populatePages(false);
                checkIfFormIsSelected();
                if (_Document.data_forms.size() == 0) {
                    fieldNavigation.setText("");
                }
            }
        }
    }

    public static SpellDictionary loadDictionary() {
        SpellDictionary dictionary = null;

        InputStream dic1 = DictionarySpell.class.getResourceAsStream("english.0.zip");
        ZipInputStream zip = new ZipInputStream(dic1);
        if (zip != null) {
            try {
                zip.getNextEntry();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            try {
                dictionary = new SpellDictionaryHashMap(new BufferedReader(new InputStreamReader(zip)));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            try {
                File usrDict = new File(_strUserPath + File.separator + "words.usr");
                if (usrDict.exists()) {
                    ((SpellDictionaryHashMap) dictionary).addDictionary(usrDict);
                } else {
                    usrDict.createNewFile();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return dictionary;
    }

    /*
     * function to Invoke IntelliCopy
     */
    public void onApplyIntelliCopy(boolean checkAllForms, final boolean overWriteNonEmpty) {
        if (_Document != null) {
            final List<ClsFormDetail> forms;
            if (checkAllForms) {
                forms = _Document.data_forms;
            } else {
                forms = new ArrayList<ClsFormDetail>();
                forms.add(_spyglassPanel.getCurrentForm());
            }
            if (forms.size() > 0) {
                // clears anything currently being edited in the spyglass
                JBaseField.saveLastEditorChange();
                JBaseField.autoRemoveLastEditor();
                Thread t = new Thread() {

                    @Override
                    public void run() {
                        if (_FrameOwner != null) {
                            _FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        }
                        ClsFormDetail currentForm = _spyglassPanel.getCurrentForm();
                        int currentPage = _formCurrentPage;
                        for (int k = 0; k < forms.size(); k++) {
                            ClsFormDetail frm = forms.get(k);
                            JLanForm curForm = frm.getLanForm();
                            if (curForm != null && frm.isInTheLibrary()) {
                                curForm.loadPages(true);
                                for (int i = 0; i < curForm._pageList.size(); i++) {
                                    JLanPage jpage = curForm._pageList.get(i);
                                    if (jpage != null) {
                                        ArrayList<FieldObject> fields = jpage.getFieldObjects();
                                        for (FieldObject field : fields) {

                                            if (field.getDatum().Intellifilled()) {
                                                field.getDatum().runIntelliFill(overWriteNonEmpty, field.getProperties());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        loadFormInSpyglass(currentForm);
                        if (_FrameOwner != null) {
                            _FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        }
                        JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("APPLYINTELLICOPYCOMPLETE"));
                        if (currentForm != null) {
                            SetCurrentPage(currentPage);
                        }
                        _treeTransaction.repaint();
                        _spyglassPanel.repaint();
                    }
                };
                t.start();
            }
        }
    }

    /*
     * function to Invoke SpellChecker
     */
    public void onSpellCheck(boolean checkAllForms) {
        if (_Document != null) {
            final List<ClsFormDetail> forms;
            if (checkAllForms) {
                forms = _Document.data_forms;
            } else {
                forms = new ArrayList<ClsFormDetail>();
                forms.add(_spyglassPanel.getCurrentForm());
            }
            if (forms.size() > 0) {
                // clears anything currently being edited in the spyglass
                JBaseField.saveLastEditorChange();
                JBaseField.autoRemoveLastEditor();
                Thread t = new Thread() {

                    @Override
                    public void run() {
                        boolean dirty = false;
                        if (_FrameOwner != null) {
                            _FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        }
                        ClsFormDetail currentForm = _spyglassPanel.getCurrentForm();
                        int currentPage = _formCurrentPage;
                        SpellDictionary dictionary = loadDictionary();
                        File usrDict = new File(_strUserPath + File.separator + "words.usr");
                        // prepare and configure spellchecker
                        ZFTextComponentSpellChecker sc = null;
                        com.swabunga.spell.event.SpellChecker sc2 = null;
                        boolean loaded = false;
                        try {
                            SpellDictionaryHashMap ud = new SpellDictionaryHashMap(usrDict);
                            sc2 = new com.swabunga.spell.event.SpellChecker(dictionary);
                            PropertyConfiguration ocon = (PropertyConfiguration) sc2.getConfiguration();
                            ocon.setBoolean("SPELL_IGNOREUPPERCASE", false);
                            ocon.setBoolean("SPELL_IGNOREINTERNETADDRESS", true);
                            ocon.setBoolean("SPELL_IGNORESENTENCECAPTILIZATION", false);
                            ocon.setBoolean("SPELL_IGNOREMIXEDCASE", false);
                            ocon.save();
                            sc2.setUserDictionary(ud);
                            if (sc2.getConfiguration().getBoolean("SPELL_IGNOREUPPERCASE")) {
                                System.out.println("<<< Ignore Case ");
                            }

                            sc = new ZFTextComponentSpellChecker(dictionary);
                            sc.setUserDictionary(ud);
                            loaded = true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            if (_FrameOwner != null) {
                                _FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            }
                            if (loaded == false) {
                                return;
                            }
                        }
                        JBaseField.isSpellChecking = true;
                        // -2 is the status returned when the user cancels the spell check
                        int exitStatus = -1;
                        for (int k = 0; k < forms.size() && exitStatus != -2; k++) {
                            ClsFormDetail frm = forms.get(k);
                            JLanForm curForm = frm.getLanForm();
                            if (curForm != null && frm.isInTheLibrary()) {
                                curForm.loadPages(true);
                                boolean hasMistakes = false;
                                for (int i = 0; i < curForm._pageList.size(); i++) {
                                    JLanPage jpage = curForm._pageList.get(i);
                                    if (jpage != null) {
                                        ArrayList<FieldObject> fields = jpage.getFieldObjects();
                                        for (FieldObject field : fields) {
                                            if (field.isSpell()) {
                                                String origText = field.getValue();
                                                StringWordTokenizer tokens = new StringWordTokenizer(origText);
                                                int r = sc2.checkSpelling(tokens);
                                                if (r > -1) {
                                                    hasMistakes = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (hasMistakes) {
                                    int pageCount = loadFormInSpyglass(frm);// show the form being checked
                                    for (int i = 0; i < pageCount && exitStatus != -2; i++) {
                                        JLanPage jpage = curForm._pageList.get(i);
                                        if (jpage != null) {

                                            ArrayList<FieldObject> fields = jpage.getFieldObjects();
                                            for (FieldObject field : fields) {
                                                if (exitStatus == -2)
                                                    break;
                                                if (field.isSpell()) {
                                                    String origText = field.getValue();
                                                    StringWordTokenizer tokens = new StringWordTokenizer(origText);
                                                    int r = sc2.checkSpelling(tokens);
                                                    if (r > -1) {
                                                        JPanel target = field.getTarget();

                                                        assert target instanceof JBaseField;
                                                        JBaseField baseField = (JBaseField) target;

                                                        JTextComponent editor;
                                                        String text = baseField.getStringToEdit();
                                                        baseField.isEditingBySC = true;
                                                        if (field.getLinesMax() > 1) {

                                                            editor = new JFieldTextArea(field);

                                                            javax.swing.text.Document doc = editor.getDocument();
                                                            if (doc instanceof FieldStyledDocument) {
                                                                ((FieldStyledDocument) doc).install(field);
                                                            }
                                                        } else {
                                                            editor = new JTextField();
                                                            ((JTextField) editor).setHorizontalAlignment(baseField.getFieldHorizontalAlignment());
                                                        }
                                                        baseField.add(editor, "Center");
                                                        editor.setOpaque(false);

                                                        editor.setBorder(null);
                                                        editor.setForeground(Spyglass.localUser.getActiveTextColor());

                                                        Font font = field.getFont().getFont();

                                                        font = font.deriveFont(field.getFont().getPointSize() * ZFEditorKit.ZOOM_FACTOR);
                                                        editor.setFont(font);
                                                        editor.setText(text);
                                                        Document doc = editor.getDocument();
                                                        if (doc instanceof FieldStyledDocument)
                                                            ((FieldStyledDocument) doc).adjustParagraph();
                                                        baseField.validate();
                                                        ensureVisible(baseField);
                                                        try {
                                                            exitStatus = sc.spellCheck(editor);
                                                        } catch (Exception ex) {
                                                            System.out.println("Exception in spellchecker.");
                                                        } finally {
                                                            if (field.getDatum().getValue().equals(editor.getText()) == false) {
                                                                dirty = true;
                                                                field.getDatum().setValue(editor.getText()); // update model to the
                                                                // newly-edited value
                                                            }
                                                            baseField.remove(editor);
                                                            editor = null;
                                                            baseField.isEditingBySC = false; // make sure that the flag set from last check this time gets reset.
                                                            baseField.repaint();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        JBaseField.isSpellChecking = false;
                        dictionary = null;
                        loadFormInSpyglass(currentForm);
                        JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString((exitStatus == -2) ? "SPELLCHECKCANCELED" : "SPELLCHECKCOMPLETE"));
                        if (currentForm != null) {
                            SetCurrentPage(currentPage);
                        }
                        if (dirty)
                            MainPanel.getInstance()._Document.setModified(true);
                        _treeTransaction.repaint();
                        _spyglassPanel.repaint();
                    }
                };
                t.start();
            }
        }
    }
}
