package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import com.pelvaren.javaforms.esignatures.DocusignCredentials;
import com.pelvaren.javaforms.esignatures.ESignaturesEngine;
import com.pelvaren.javaforms.esignatures.ESignaturesFactory;

import javax.swing.JOptionPane;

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
                throw new UnsupportedOperationException("missing: [account]");
            case SIGNATURE:
                openSignature();
                break;
            default:
                throw new IllegalArgumentException("Unknown command " + command);
        }
    }

    // signs in to the user's e-signature service and opens the window that sends the forms
    private static void openSignature()
    {
        MainPanel mainPanel = MainPanel.getInstance();
        LocalUser user = mainPanel.currentUser;
        ESignaturesEngine engine = ESignaturesFactory.getESignaturesManager(user);
        if (engine.isRestricted())
            return;

        DocusignCredentials[] credentials;
        try
        {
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

        FrameSign frameSign = new FrameSign(mainPanel._FrameOwner, mainPanel._Document.data_forms,
                mainPanel._spyglassPanel, credentials, mainPanel._Document.oTransDetail._strName);
        frameSign.setVisible(true);
    }
}
