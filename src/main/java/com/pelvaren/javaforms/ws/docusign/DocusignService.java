/*
 * Declares the operations the program needs from the e-signature service. In DocusignServiceImp,
 * login must come first, because it keeps the sign-in that every later call uses; setCredentials
 * then picks the account those calls go to. Envelope creation can throw EmailException besides
 * DocusignServiceException, while ping reports any failure as false.
 */
package com.pelvaren.javaforms.ws.docusign;

import com.pelvaren.javaforms.esignatures.DocusignCredentials;
import com.pelvaren.javaforms.esignatures.DocusignLogin;
import com.pelvaren.javaforms.esignatures.EmailException;

/**
 * The DocuSign web service: REST with OAuth (DocusignServiceRest) or SOAP with e-mail and password
 * (DocusignServiceImp).
 */
public interface DocusignService {

    public EnvelopeStatus createEnvelope(Envelope envelope) throws DocusignServiceException, EmailException;

    public EnvelopeStatus createAndSendEnvelope(Envelope envelope) throws DocusignServiceException, EmailException;

    public AccountMembershipFeaturesList getAccountMembershipFeaturesList(String accountId)
            throws DocusignServiceException;

    public boolean ping();

    public LoginResult login(DocusignLogin dsLogin) throws DocusignServiceException;

    public String getAuthenticationToken(String envelopeId) throws DocusignServiceException;

    public void setCredentials(DocusignCredentials credentials);
}
