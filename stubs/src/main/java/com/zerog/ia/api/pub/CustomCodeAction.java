// Stand-in for InstallAnywhere's API (com.zerog.ia.api.pub): the installer host can't be had,
// so this holds only what the installer's two custom actions use.
package com.zerog.ia.api.pub;

/**
 * An action that the installer runs: install when installing, uninstall when uninstalling.
 */
public abstract class CustomCodeAction {

    public abstract void install(InstallerProxy ip) throws InstallException;

    public abstract void uninstall(UninstallerProxy up) throws InstallException;

    public abstract String getInstallStatusMessage();

    public abstract String getUninstallStatusMessage();
}
