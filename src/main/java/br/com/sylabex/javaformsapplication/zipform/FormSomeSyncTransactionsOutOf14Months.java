/*
 * Shows a modal dialog that tells the user how many synced transactions fall outside a 14-month
 * window and lets them confirm or cancel. The constructor builds the absolute-layout content, then
 * fills the HTML editor pane with the formatted message. The caller shows the dialog and, once
 * setVisible(true) returns, reads _action and _overwrite, which actionPerformed sets before hiding
 * it.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import java.text.MessageFormat;

public class FormSomeSyncTransactionsOutOf14Months  extends javax.swing.JDialog
                                                    implements java.awt.event.ActionListener
{
	private static final long serialVersionUID = 1L;
    private javax.swing.JPanel jContentPane = null;
    private javax.swing.JButton jButtonApply = null;
    private javax.swing.JButton jButtonCancel = null;
    
	/**
	 * Stays "cancel" unless OK is pressed; pressing Cancel or closing the window leaves it
	 * unchanged.
	 */
	public String _action = "cancel";
	/**
	 * The shown code only ever sets this to false.
	 */
	public boolean _overwrite = false;
    
    private javax.swing.JCheckBox jCheckBox = null;
    private String strMessage = "";
	private javax.swing.JEditorPane jEditorPane = null;
	private javax.swing.JScrollPane jScrollPane = null;
    
    public FormSomeSyncTransactionsOutOf14Months(java.awt.Frame owner, int numberOut)
    {
		super(owner);
    
        // initialize runs first, so the content pane, and with it jEditorPane, already exists when
        // the message is set below.
        initialize();
        strMessage = Resources.global.getString("OUT_OF_14_MONTH_INTERVAL_INFO");

        // A count of zero or less is replaced by the word "Some"; for example, 3 gives "3" in the
        // resource pattern and 0 gives "Some".
        String strPar = numberOut > 0 ? String.valueOf(numberOut) : "Some";
        // MessageFormat puts strPar into placeholder {0}; single quotes in the resource text are
        // escape characters to MessageFormat, not literal quotes.
        strMessage = MessageFormat.format(strMessage, strPar);
		if (jEditorPane != null)
		{
			jEditorPane.setText(strMessage);
			// Collapsing the selection to offset 0 keeps the caret at the start, so the text shows
			// from the top.
			jEditorPane.setSelectionStart(0);
			jEditorPane.setSelectionEnd(0);
			repaint();
		}
    }
	
	private void initialize()
	{
        // The 563 by 105 size is set first; the smaller minimum and preferred sizes set below do
        // not shrink the window.
        this.setSize(563, 105);
        this.setResizable(false);
        // Because the dialog is modal, the caller's setVisible(true) blocks until a button hides
        // the dialog.
        this.setModal(true);

		this.setMinimumSize(new java.awt.Dimension(306, 100));
		this.setPreferredSize(new java.awt.Dimension(306, 100));
		
		this.setTitle(Resources.global.getString("TITLE_SOME_TRANSACTIONS_OUT_OF_14_MONTHS"));

        this.setContentPane(getJContentPane());
    }
	
	/**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getJContentPane()
	{
        if (jContentPane == null)
		{
            jContentPane = new javax.swing.JPanel();
            // With a null layout, each child is placed by the bounds, or the size and location,
            // set in its getter.
            jContentPane.setLayout(null);
            
            jContentPane.add(getJScrollPane(), null);
            jContentPane.add(getJButtonApply(), null);
            jContentPane.add(getJButtonCancel(), null);
        }
        return jContentPane;
    }

	/**
     * This method initializes jButtonApply
     * 
     * @return javax.swing.JButton
     */
    private javax.swing.JButton getJButtonApply()
	{
        if (jButtonApply == null)
		{
            jButtonApply = new javax.swing.JButton();
            jButtonApply.setText(Resources.global.getString("IDOK"));
            jButtonApply.setSize(new java.awt.Dimension(91, 23));
            jButtonApply.setLocation(new java.awt.Point(135, 46));
            jButtonApply.addActionListener(this);
        }
        return jButtonApply;
    }
	
	
	/**
     * This method initializes jButtonCancel
     * 
     * @return javax.swing.JButton
     */
    private javax.swing.JButton getJButtonCancel()
	{
        if (jButtonCancel == null)
		{
            jButtonCancel = new javax.swing.JButton();
            jButtonCancel.setBounds(new java.awt.Rectangle(312, 47, 91, 23));
            jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
            jButtonCancel.addActionListener(this);
        }
        return jButtonCancel;
    }

	@Override
	public void actionPerformed(java.awt.event.ActionEvent e)
	{
       // OK stores the choice in the public fields before hiding, so the blocked caller can read
       // them.
       if (e.getSource() == jButtonApply)
	   {
           _overwrite = false;
           _action = "apply";
           setVisible(false);
       }
	   else if (e.getSource() == jButtonCancel)
	   {
           // Cancel only hides the dialog, leaving _action at "cancel".
           setVisible(false);
       }
	}
	
	/**
     * This method initializes jCheckBox	
     * 	
     * @return javax.swing.JCheckBox	
     */
    private javax.swing.JCheckBox getJCheckBox()
	{
        if (jCheckBox == null)
		{
            jCheckBox = new javax.swing.JCheckBox();
            jCheckBox.setBounds(new java.awt.Rectangle(7, 74, 546, 25));
            jCheckBox.setText(Resources.global.getString("SET_CURRENT_TO_LAST_MODIFIED"));
            jCheckBox.setSelected(false);
        }
        return jCheckBox;
    }
	
	/**
     * This method initializes jEditorPane.
     * @return javax.swing.JEditorPane
     */
    private javax.swing.JEditorPane getJEditorPane()
	{
        if (jEditorPane == null)
		{
            jEditorPane = new javax.swing.JEditorPane();
            // Read-only and painted in the panel background colour, so the message looks like a
            // label.
            jEditorPane.setEditable(false);
            jEditorPane.setBackground(javax.swing.UIManager.getColor("Panel.background"));


			// The content type must be set before the stylesheet is read, because it installs an
			// HTML kit whose document is the HTMLDocument that the cast below needs.
			jEditorPane.setContentType("text/html");
			java.awt.Font font = javax.swing.UIManager.getFont("Label.font");
			// Builds a bold rule from the look-and-feel label font; for a Dialog font of size 12
			// it gives "body { font-family: Dialog; font-size: 12pt; font-weight: bold}".
			String bodyRule = "body { font-family: " + font.getFamily() + "; " +
			"font-size: " + font.getSize() + "pt; font-weight: bold" + "}";

			((javax.swing.text.html.HTMLDocument)jEditorPane.getDocument()).getStyleSheet().addRule(bodyRule);
        }
        
        return jEditorPane;
    }
	
	/**
     * This method initializes jScrollPane
     * 
     * @return javax.swing.JScrollPane	
     */
    private javax.swing.JScrollPane getJScrollPane()
	{
        if (jScrollPane == null)
		{
            jScrollPane = new javax.swing.JScrollPane();
            // Places the 552 by 37 message area above the buttons; longer text scrolls.
            jScrollPane.setBounds(new java.awt.Rectangle(3, 3, 552, 37));
			jScrollPane.setBorder(javax.swing.BorderFactory.createTitledBorder(null, 
			                                                                   "", 
			                                                                   javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, 
			                                                                   javax.swing.border.TitledBorder.DEFAULT_POSITION, 
			                                                                   new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), 
			                                                                   new java.awt.Color(51, 51, 51)));
			jScrollPane.setViewportView(getJEditorPane());
        }
        return jScrollPane;
    }

}
