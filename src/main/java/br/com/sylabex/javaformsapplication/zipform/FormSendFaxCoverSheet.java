/*
 * Shows the fax-coversheet version of the send dialog and turns what the user enters into a
 * fax-by-email request. The constructor stores the owner, user, transaction name, main panel and
 * web service in inherited fields. It then calls initialize(1), which sets the size and title
 * before the inherited setup builds the panels, including the fax top panel from getJPanelTop.
 * When the send button fires, actionPerformed reads the phone and body from that panel and may ask
 * the user to save an unsaved document. It then builds a SendEmail.ZFOEmail with the coversheet
 * PDF attached, hides the dialog and passes the message to sendEmail.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsLocations;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;
import com.norralix.docmanager.DocManager;

import java.util.ArrayList;

public class FormSendFaxCoverSheet extends FormSend implements java.awt.event.ActionListener
{
	private static final long serialVersionUID = 1L;

    /**
     * Created lazily by getJCheckBoxNotify and placed last in the instructions panel.
     */
    private javax.swing.JCheckBox jCheckBoxNotify   = null;  

	public FormSendFaxCoverSheet(java.awt.Frame owner,
								 String currentUser,
        						 String transactionName,
								 MainPanel mainPanel)
	{
		super(owner);
		
		_FrameOwner = owner;
        _currentuser = currentUser;
        _transactionName = transactionName;
        _mainPanel = mainPanel;
        _webService = MainPanel.get_webService();

        initialize(1);	    
    }

    private void sendEmail(SendEmail.ZFOEmail zfoEmail)
	{
        // SendEmail.isProcessing is a shared static flag; while another send is running, this call
        // returns without sending and without telling the user.
        if (SendEmail.isProcessing)
		{
            return;
        }

		// Sets a static flag on SpyglassPanel before the send, and nothing here resets it, so the
		// change stays visible to any other code that reads it.
		SpyglassPanel._printWithStickerNotes = false;
		SendEmail sendMail = new SendEmail(_FrameOwner, _mainPanel, null, null, zfoEmail, this);
		sendMail.sendCoverSheet();
    }

    @Override
    public String getOkMessage()
	{
    	return Resources.global.getString("SEND_FAX_IS_OK");
    }
	
	@Override
	public void actionPerformed(java.awt.event.ActionEvent e)
	{
        if (e.getSource() == jButtonCancel)
		{
            setVisible(false);
        }
		else if (e.getSource() == jButtonHelp)
		{
            String strUrl = Resources.urls.getString("URL_SEND_FAXCOVERSHEET_HELP");
            DesktopBrowserLauncher.openUrl(strUrl);
        }
		else if (e.getSource() == jButtonEmail)
		{
			String sfaxNumber = jPanelTop.getPhone();
			// The number is checked only after trimming; an empty or blank phone goes to the
			// SENDTOFAX_IS_EMPTY message in the else branch below.
			if (sfaxNumber.trim().length() > 0)
			{
				// An unsaved document must be saved (as template or transaction) before faxing
				if (MainPanel.getInstance()._Document.oTransDetail._strGuId.trim().length() == 0)
				{
					String strmes;
					if (MainPanel.getInstance()._Document.isTransactionTemplate())
						strmes = Resources.global.getString("WANT_SAVE_ISEMPTYFAXCOVERSHEETTEMPL");
					else
						strmes = Resources.global.getString("WANT_SAVE_ISEMPTYFAXCOVERSHEETTXN");
					
					// When promptForSaveIfIsEmpty returns false the handler stops here, so nothing
					// is sent and the dialog stays open.
					if (!MainPanel.getInstance().promptForSaveIfIsEmpty(strmes))
					{
						return;
					}
				}

				// Runs before getBody is read below.
				jPanelTop.spellCheck();
				
		    	SendEmail.ZFOEmail oEmail = new SendEmail.ZFOEmail();
	
		    	UserProfile oProfile = MainPanel.getInstance().currentUser.userProfile;
		    	
		    	oEmail.DisplayName = XmlUtil.xmlEncode(oProfile._strFirstName + " " + oProfile._strLastName, false);
		    	
	    		// The address is the digit 1, then the untrimmed phone text, then a fixed outbound
	    		// fax domain; for example, a phone of 5551234567 gives 15551234567 followed by
	    		// that domain.
	    		oEmail.To = "1" + sfaxNumber; 
	    		oEmail.To += "@outbound.i-fax.com"; 
			    // The fixed SEND_EMAIL_FAXCOVER_INSTRUCTION text is appended to the user's body
			    // before encoding, so the encoded body always ends with it.
			    oEmail.Body = XmlUtil.xmlEncode(jPanelTop.getBody() + Resources.global.getString("SEND_EMAIL_FAXCOVER_INSTRUCTION"), true);
        		
				// Without a primary location, fall back to the first location of the profile
				String sLocGuid = oProfile._strPrimaryLocationId;
				if (sLocGuid.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")
					&& oProfile.Locations != null
					&& oProfile.Locations.size() > 0)
				{
					clsLocations sTempLocation = oProfile.Locations.get(0);
					sLocGuid = sTempLocation._locationId;
				}
				if (sLocGuid.trim().length() > 0)
				{
				}
				// The sender is always the no-reply address from the resources, whatever location
				// was found above.
				oEmail.From = Resources.global.getString("NO_REPLY_ADDRESS");
	    		
				// The GUID is read again here instead of being reused from the check above, so it
				// reflects the document after any save prompt.
				oEmail.transactionID = MainPanel.getInstance()._Document.oTransDetail._strGuId;
				oEmail.isFaxing = true;
				oEmail.otherDocs = otherDocuments;
				boolean hasCoversheet = false;
				
				{	
					// useDocManager may return null, and getb64Coversheet may return null; in
					// either case no attachment is made and hasCoversheet stays false.
					DocManager ddm = MainPanel.getInstance().useDocManager();
					if (ddm != null)
					{
						// Attach the coversheet as a base-64 PDF
						String sb64Coversheet = ddm.getb64Coversheet();
						if (sb64Coversheet != null)
						{	
						// The attachment list is created only here, so Attachements stays as
						// SendEmail.ZFOEmail left it when there is no coversheet.
						oEmail.Attachements = new ArrayList<SendEmail.clsAttachment>();
    					SendEmail.clsAttachment oAttach = new SendEmail.clsAttachment();
    					oAttach.AttachmentName = "Faxcoversheet.pdf";
	    				oAttach.AttachmentBody = sb64Coversheet;
    					oEmail.Attachements.add(oAttach);
						hasCoversheet = true;
						}
				}
	        }
			// The dialog is hidden only just before sending; when no attachment was built, it
			// stays open and no message is shown.
			if (hasCoversheet)
			{
				setVisible(false);
				sendEmail(oEmail);
			}
		}
		else
		{
	        javax.swing.JOptionPane.showMessageDialog(_FrameOwner,
	        										  Resources.global.getString("SENDTOFAX_IS_EMPTY"),
                                                      Resources.global.getString("ALERT"),
                                                      javax.swing.JOptionPane.INFORMATION_MESSAGE);
		}
	}
    }

	@Override
	protected void initialize(int fromFax)
	{
        // Sets the minimum size and title, then hands the rest of the setup to FormSend with the
        // same fromFax value.
        setMinimumSize(new java.awt.Dimension(579, 343));
        setTitle(Resources.global.getString("SEND_FAX_TITLE_FAX_COVERSHEET"));
        super.initialize(fromFax);
    }

	
	@Override
	protected javax.swing.JPanel getJPanelTop() 
	{
		// The first call creates the PanelFax, and every later call returns that same instance,
		// which actionPerformed reads for the phone and body.
		if (null == jPanelTop)
			jPanelTop = new PanelFax(this);
		return jPanelTop;
	}
	
	/**
     * This method initializes jPanelInstructions property.
     * 
     * @return javax.swing.JPanel.
     */
	@Override
	public javax.swing.JPanel getJPanelInstructions()
	{
        // Built once: two instruction labels stacked vertically, followed by the notify checkbox.
        if (jPanelInstructions == null)
		{
            jPanelInstructions = new javax.swing.JPanel();

            javax.swing.BoxLayout boxLayout = new javax.swing.BoxLayout(jPanelInstructions, javax.swing.BoxLayout.PAGE_AXIS);
            jPanelInstructions.setLayout(boxLayout);
            
            javax.swing.JLabel jLabel = new javax.swing.JLabel();
            jLabel.setText(Resources.global.getString("INSTRUCTION_WILL_FAX_FAXCOVERSHEET"));
            jLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            jPanelInstructions.add(jLabel);
        
            jLabel = new javax.swing.JLabel();
            jLabel.setText(Resources.global.getString("SEND_EMAIL_FAXCOVER_INSTRUCTION_FORM"));
            jLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            jPanelInstructions.add(jLabel);

            jPanelInstructions.add(getJCheckBoxNotify());
        }

        return jPanelInstructions;
    }

    @Override
    protected javax.swing.JPanel getJPanelForms()
    {
    	// Returns a new, empty panel on every call, so this dialog shows no form list.
    	return new javax.swing.JPanel();
    }

    /**
     * This method initializes jCheckBoxNotify.
     * @return jCheckBoxNotify.
     */
    private javax.swing.JCheckBox getJCheckBoxNotify()
	{
        if (jCheckBoxNotify == null)
		{
            jCheckBoxNotify = new javax.swing.JCheckBox();
            // These bounds have no lasting effect because the checkbox sits in a BoxLayout panel,
            // which positions its children itself.
            jCheckBoxNotify.setBounds(new java.awt.Rectangle(134, 226, 409, 23));
            jCheckBoxNotify.setText(Resources.global.getString("NOTIFY_BY_EMAIL"));
            jCheckBoxNotify.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        }
        return jCheckBoxNotify;
    }
}
