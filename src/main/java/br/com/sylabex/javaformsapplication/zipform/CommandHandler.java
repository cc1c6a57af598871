/*
 * Runs two ribbon commands, chosen by constant: signing forms electronically and bringing an MLS
 * listing into the open transaction. Both read the current user and document from the main panel
 * singleton and report problems in message boxes on its owner frame; only an unknown command
 * number throws. The signature path signs in first and opens the signing window only when at least
 * one credential comes back. The MLS path asks for an MLS and a listing number, fetches the
 * listing as XML from the profile's search service, adds it to the document and then loads that
 * MLS's pick lists.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsMlsDetail;

import com.pelvaren.javaforms.esignatures.DocusignCredentials;
import com.pelvaren.javaforms.esignatures.ESignaturesEngine;
import com.pelvaren.javaforms.esignatures.ESignaturesFactory;

import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Runs the ribbon commands that open a window of their own.
 */
public class CommandHandler
{
    public static final int MLS_CONNECT = 0;
    public static final int SIGNATURE = 1;

    public static void handleCommand(int command)
    {
        switch (command)
        {
            case MLS_CONNECT:
                openMlsConnect();
                break;
            case SIGNATURE:
                openSignature();
                break;
            default:
                // Any number other than MLS_CONNECT (0) or SIGNATURE (1) ends here.
                throw new IllegalArgumentException("Unknown command " + command);
        }
    }

    // signs in to the user's e-signature service and opens the window that sends the forms
    private static void openSignature()
    {
        MainPanel mainPanel = MainPanel.getInstance();
        LocalUser user = mainPanel.currentUser;
        ESignaturesEngine engine = ESignaturesFactory.getESignaturesManager(user);
        // A restricted engine ends the command without any message.
        if (engine.isRestricted())
            return;

        DocusignCredentials[] credentials;
        try
        {
            // A thrown exception shows its message under the credentials-check title and stops the
            // command, so nothing else is opened.
            credentials = engine.signIn(user.getDocusignLogin());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(mainPanel._FrameOwner, e.getMessage(),
                    Resources.global.getString("ESIGNATURES_CREDENTIALS_CHECK_FAILED"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (credentials == null || credentials.length == 0)
        {
            // no e-signature account yet: let the user set one up
            mainPanel.getUserManager().openEsignaturesProfile();
            return;
        }

        // Receives the document's forms, the spyglass panel, the credentials and the transaction
        // name; the command ends once the window is shown.
        FrameSign frameSign = new FrameSign(mainPanel._FrameOwner, mainPanel._Document.data_forms,
                mainPanel._spyglassPanel, credentials, mainPanel._Document.oTransDetail._strName);
        frameSign.setVisible(true);
    }

    // brings a listing of one of the profile's MLSs, found by its number through the MLS search
    // service, into the open transaction, then fetches that MLS's pick lists
    private static void openMlsConnect()
    {
        MainPanel mainPanel = MainPanel.getInstance();
        UserProfile profile = mainPanel.currentUser.userProfile;
        ArrayList<String> names = new ArrayList<String>();
        // Splits the comma list and drops blank entries, e.g. " A, ,B" gives A and B.
        for (String name : profile.mlsFiles.split(","))
            if (name.trim().length() > 0)
                names.add(name.trim());
        // A missing document takes precedence: it shows NOT_HAVE_TXN even when the MLS names or
        // the service URL are missing too.
        if (mainPanel._Document == null || names.isEmpty() || profile.mlsSearchServiceUrl.length() == 0)
        {
            JOptionPane.showMessageDialog(mainPanel._FrameOwner,
                    Resources.global.getString(mainPanel._Document == null ? "NOT_HAVE_TXN" : "MLS_NOT_SET_UP"));
            return;
        }
        JComboBox<String> jComboMls = new JComboBox<String>(names.toArray(new String[0]));
        JTextField jTextListing = new JTextField(12);
        String title = Resources.global.getString("TOOLBAR_BUTTON_MLS_CONNECT");
        Object[] message = { Resources.global.getString("MLS_NAME"), jComboMls,
                Resources.global.getString("MLS_LISTING_NUMBER"), jTextListing };
        // Anything but OK, including closing the box, ends the command.
        if (JOptionPane.showConfirmDialog(mainPanel._FrameOwner, message, title, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            return;
        String listing = jTextListing.getText().trim();
        String mls = (String) jComboMls.getSelectedItem();
        try
        {
            // Each value is URL-encoded as UTF-8, so a listing number with spaces or "&" stays one
            // parameter. An empty listing number is still sent.
            URL url = new URL(profile.mlsSearchServiceUrl + "?mls=" + URLEncoder.encode(mls, "UTF-8") + "&listing="
                    + URLEncoder.encode(listing, "UTF-8") + "&memberId=" + URLEncoder.encode(profile._strMemberId, "UTF-8"));
            Element node = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.openStream()).getDocumentElement();
            ClsMlsDetail.addListing(mainPanel._Document, node);
        }
        catch (Exception e)
        {
            // Any failure lands here: building the URL, the request, the XML parse or adding the
            // listing. The message pattern gets the listing as argument 0 and the MLS as argument
            // 1.
            JOptionPane.showMessageDialog(mainPanel._FrameOwner, MessageFormat.format(Resources.global.getString("MLS_LISTING_FAILED"),
                    listing, mls), title, JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Runs only after the listing was added.
        mainPanel._spyglassPanel.getMlsLookups(mls);
    }
}
