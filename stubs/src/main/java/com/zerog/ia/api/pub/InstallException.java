// Stand-in for InstallAnywhere's API (com.zerog.ia.api.pub): the installer host can't be had,
// so this holds only what the installer's two custom actions use.
package com.zerog.ia.api.pub;

/**
 * Thrown by a custom action whose install or uninstall fails.
 */
public class InstallException extends Exception {

    private static final long serialVersionUID = 1L;
}
