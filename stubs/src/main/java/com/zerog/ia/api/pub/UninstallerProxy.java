// Stand-in for InstallAnywhere's API (com.zerog.ia.api.pub): the installer host can't be had,
// so this holds only what the installer's two custom actions use.
package com.zerog.ia.api.pub;

/**
 * The uninstaller's side as an action sees it: the variables that the installation set.
 */
public class UninstallerProxy {

    private final InstallerProxy _installed;

    public UninstallerProxy(InstallerProxy installed) {
        _installed = installed;
    }

    /** Replaces each $NAME$ in the text with the value that the installation gave it. */
    public String substitute(String text) {
        return _installed.substitute(text);
    }
}
