/*
 * Chooses which e-signature engine singleton to use from the user's selected signature engine.
 */
package com.pelvaren.javaforms.esignatures;

import br.com.sylabex.javaformsapplication.zipform.LocalUser;

import com.pelvaren.javaforms.ws.signix.SignixEngine;

public class ESignaturesFactory {

    public static  ESignaturesEngine getESignaturesManager(LocalUser user) {
        // A null user is treated as having picked AUTHENTISIGN, so it gets the Authentisign
        // engine.
        LocalUser.SignEngine se = (user != null ? user.getSelectedSignatureEngine() : LocalUser.SignEngine.AUTHENTISIGN);

        if(se == LocalUser.SignEngine.DOCUSIGN)
            return ESignaturesManagerImp.getInstance();

        if(se == LocalUser.SignEngine.SIGNIX)
            return SignixEngine.getInstance();

        if(se == LocalUser.SignEngine.AUTHENTISIGN)
            return AuthentisignEngine.getInstance();

        // Any engine value not matched above falls back to Signix.
        return SignixEngine.getInstance();
    }

    /**
     * get the DocuSign ESignaturesManager
     * 
     */
    public static ESignaturesEngine getESignaturesManager() {
        // Ignores the user's choice and always returns the DocuSign-backed manager.
        return ESignaturesManagerImp.getInstance();
    }
}
