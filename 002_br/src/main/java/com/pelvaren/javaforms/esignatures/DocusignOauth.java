package com.pelvaren.javaforms.esignatures;

/**
 * Links the user's DocuSign account through OAuth.
 */
public class DocusignOauth {

    /** Told the tokens once the user has granted access. */
    public interface OauthComplete {
        public void complete(DocusignLogin tokenResponse);
    }

    public static void execute(OauthComplete callback) {
        throw new UnsupportedOperationException("missing: [docusign]");
    }
}
