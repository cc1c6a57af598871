package com.pelvaren.javaforms.ws.docusign;

import com.pelvaren.javaforms.esignatures.DocusignCredentials;
import com.pelvaren.javaforms.esignatures.DocusignLogin;
import com.pelvaren.javaforms.esignatures.EmailException;

/**
 * The DocuSign SOAP service, signed in with the user's e-mail and password.
 */
public class DocusignServiceImp implements DocusignService {

    public EnvelopeStatus createEnvelope(Envelope envelope) throws DocusignServiceException, EmailException {
        throw new UnsupportedOperationException("missing: [docusign]");
    }

    public EnvelopeStatus createAndSendEnvelope(Envelope envelope) throws DocusignServiceException, EmailException {
        throw new UnsupportedOperationException("missing: [docusign]");
    }

    public AccountMembershipFeaturesList getAccountMembershipFeaturesList(String accountId)
            throws DocusignServiceException {
        throw new UnsupportedOperationException("missing: [docusign]");
    }

    public boolean ping() {
        throw new UnsupportedOperationException("missing: [docusign]");
    }

    public LoginResult login(DocusignLogin dsLogin) throws DocusignServiceException {
        throw new UnsupportedOperationException("missing: [docusign]");
    }

    public String getAuthenticationToken(String envelopeId) throws DocusignServiceException {
        throw new UnsupportedOperationException("missing: [docusign]");
    }

    public void setCredentials(DocusignCredentials credentials) {
        throw new UnsupportedOperationException("missing: [docusign]");
    }
}
