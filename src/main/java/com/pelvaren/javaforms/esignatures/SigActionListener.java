package com.pelvaren.javaforms.esignatures;

/**
 * Receives the actions chosen on an e-signature recipient panel.
 */
public interface SigActionListener {

    public enum SigAction {
        SEND, CANCEL, REVIEW, PREVIEW
    }

    /**
     * Called with the action the user chose on the recipient panel.
     */
    public void sigActionPerformed(SigAction action);
}
