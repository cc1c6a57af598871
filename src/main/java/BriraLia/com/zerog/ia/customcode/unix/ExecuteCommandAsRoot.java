/*
 * Install-time custom action that gathers .idx files from an existing folder into the install
 * directory and removes them again on uninstall. install reads installer variables and writes the
 * desktop path from $PATH_TO_OLD_DESKTOP_FOLDER$ to pathToOldDesktop.txt in the install directory.
 * It then copies .idx files found one level below the folder named by $PATHTOOLDFILES$. For
 * subdirectories holding none, it falls back to that folder's mirror under the Windows
 * VirtualStore. The static helpers CheckOS, GetVirtualStorePath, GetPathToVirtualIDX and copy
 * serve that scan, and uninstall deletes the text file and the .idx files again.
 */
package BriraLia.com.zerog.ia.customcode.unix;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JOptionPane;

public class ExecuteCommandAsRoot extends CustomCodeAction implements ActionListener {
	private String expectBin = "/usr/bin/expect";
	private String command;
	private String password;
	private String sleepTime = "5";
	private String tmpPath = "/tmp";

	private Button b = null;

	private Frame myFrame = null;
	private Dialog myDialog = null;

	public ExecuteCommandAsRoot() {
	}

	/**
	 * Any substitution exception is swallowed, so missing variables leave these strings empty and
	 * most of the work below is skipped.
	 */
	public void install(InstallerProxy ip) throws InstallException {
		ip.setVariable("$EXECUTE_AS_ROOT_ERROR_MESSAGE$", "");
		String instDir = "";
		String install_path = "";
		String _pathToOldDesktop = "";
		String _registryToOldDesktopExists = "";

		try {
			instDir = ip.substitute("$USER_INSTALL_DIR$");
			install_path = ip.substitute("$PATHTOOLDFILES$");
			_pathToOldDesktop = ip.substitute("$PATH_TO_OLD_DESKTOP_FOLDER$");
			_registryToOldDesktopExists = ip.substitute("$PATHTOOLDFILESEXISTS$");
		} catch (Exception e) {
		}

		String tmpNewFileName = "";
		String tmpOldFileName = "";
		String _pathToLocal = "";

		if (install_path != null && install_path.trim().length() > 0) {

			if (install_path.trim().length() > 0) {
				_pathToLocal = install_path;
				// Cuts at the last backslash, so C:\Old\App\data gives C:\Old\App; a path without
				// a backslash is kept whole.
				if (_pathToLocal.lastIndexOf("\\") >= 0)
					_pathToLocal = _pathToLocal.substring(0, _pathToLocal.lastIndexOf("\\"));
			}

			if (_pathToOldDesktop.trim().length() > 0) {
				// The first line holds the desktop path, and a second line holds the parent
				// computed above, only when it is non-blank.
				String scriptPath = instDir + File.separator + "pathToOldDesktop.txt";

				try {
					PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(scriptPath)));
					pw.println(_pathToOldDesktop);
					if (_pathToLocal.trim().length() > 0) {
						pw.println(_pathToLocal);
					}
					pw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (install_path.trim().length() > 0) {
				String pathToVirtualStore = GetVirtualStorePath();
				File file = new File(install_path);
				if (file.exists()) {
					FileFilter fileFilter = new FileFilter() {
						public boolean accept(File file) {
							return file.isDirectory();
						}
					};
					FilenameFilter filter1 = new FilenameFilter() {
						public boolean accept(File dir, String name) {

							if (name.endsWith(".idx") || name.endsWith(".IDX")) {
								return (true);
							}

							return (false);
						}
					};

					// Only immediate subdirectories are scanned, and only their direct .idx
					// children; same-named files from different subdirectories overwrite each
					// other in instDir.
					File[] children = file.listFiles(fileFilter);

					if (children != null) {
						for (int i = 0; i < children.length; i++) {

							File[] files = children[i].listFiles(filter1);

							if ((files != null) && (files.length > 0)) {
								for (File file1 : files) {
									tmpNewFileName = instDir + File.separator + file1.getName();
									try {
										copy(file1.getAbsolutePath(), tmpNewFileName);
									} catch (IOException e) {
										System.err.println(e.getMessage());
									}
								}
							} else {
								// The VirtualStore mirror is rescanned for each subdirectory
								// without .idx files; on Windows, C:\Old\App maps to
								// ...\AppData\Local\VirtualStore\Old\App, while elsewhere the
								// store path is empty and nothing happens.
								if (pathToVirtualStore.trim().length() > 0) {
									String pathToVirtualIDXFile = GetPathToVirtualIDX(install_path);

									File file2 = new File(pathToVirtualStore + pathToVirtualIDXFile);

									if (file2.exists()) {

										FileFilter fileFilter2 = new FileFilter() {
											public boolean accept(File file) {
												return file.isDirectory();
											}
										};
										FilenameFilter filter2 = new FilenameFilter() {
											public boolean accept(File dir, String name) {

												if (name.endsWith(".idx") || name.endsWith(".IDX")) {
													return (true);
												}

												return (false);
											}
										};

										File[] children2 = file2.listFiles(fileFilter2);

										for (int j = 0; j < children2.length; j++) {

											files = children2[j].listFiles(filter1);

											if (files != null && files.length > 0) {
												for (File file1 : files) {
													tmpNewFileName = instDir + File.separator + file1.getName();
													try {
														copy(file1.getAbsolutePath(), tmpNewFileName);
													} catch (IOException e) {
														System.err.println(e.getMessage());
													}
												}
											}
										}

									}

								}
							}
						}
					}

				}

			}

		}

	}// end of install

	/**
	 * Drops the drive prefix from the absolute path, so C:\Old\App gives Old\App; returns empty
	 * when the name part is blank or no ':' plus separator occurs, as on Unix-style paths.
	 */
	public String GetPathToVirtualIDX(String FileName) {
		String sReturn = "";

		File ff = new File(FileName);

		FileName = ff.getAbsolutePath();
		String ss = ff.getName();

		if (ss.trim().length() > 0) {
			if (FileName.indexOf(":" + File.separator) > -1) {

				sReturn = FileName.substring(FileName.indexOf(":" + File.separator) + 2);

			}
		}

		return sReturn;
	}

	/**
	 * Returns empty except on Windows with LOCALAPPDATA set; otherwise the result ends in a
	 * separator so a drive-less path can be appended directly.
	 */
	public static String GetVirtualStorePath() {
		String tmppathToVirtualStore = "";
		if (CheckOS()) {
			String localAppData = System.getenv("LOCALAPPDATA");
			if (localAppData != null) {
				tmppathToVirtualStore = localAppData.trim();
				if (tmppathToVirtualStore.length() > 0) {
					if (!tmppathToVirtualStore.substring(tmppathToVirtualStore.length()).equalsIgnoreCase(File.separator)) {
						tmppathToVirtualStore += File.separator;
						if (tmppathToVirtualStore.toLowerCase().indexOf(File.separator + "virtualstore" + File.separator) == -1)
							tmppathToVirtualStore += "VirtualStore" + File.separator;
					}
				}
			}
		}
		return tmppathToVirtualStore;
	}

	/**
	 * True only when os.name starts with "Windows"; if the property is missing, the exception is
	 * shown in a dialog and false is returned.
	 */
	public static boolean CheckOS() {
		boolean _ISWindows = false;
		String osName = System.getProperty("os.name");
		try {
			if (osName.startsWith("Mac OS")) {
				_ISWindows = false;
			} else if (osName.startsWith("Windows")) {
				_ISWindows = true;
			} else {
				_ISWindows = false;
			}

		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, "Error:\n" + ex.getLocalizedMessage());
		}
		return _ISWindows;
	}

	// Implementation of the copy method
	public static void copy(String fromFileName, String toFileName) throws IOException {
		File fromFile = new File(fromFileName);
		File toFile = new File(toFileName);

		// Returns without copying when the source is not a readable regular file or the target
		// directory is not writable, so callers only ever see stream errors.
		if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
			return;
		}

		String parent = toFile.getParent();
		if (parent == null) {
			parent = System.getProperty("user.dir");
		}

		File dir = new File(parent);
		if (!dir.canWrite()) {
			return;
		}

		// Now perform the copy
		FileInputStream from = null;
		FileOutputStream to = null;
		try {
			from = new FileInputStream(fromFile);
			to = new FileOutputStream(toFile);
			// Copies in 4096-byte chunks until read returns -1, overwriting any existing target.
			byte[] buffer = new byte[4096];
			int bytesRead;

			while ((bytesRead = from.read(buffer)) != -1) {
				to.write(buffer, 0, bytesRead); // write
			}
		} finally {
			// Both streams are closed even when copying fails, and close errors are ignored so
			// they cannot replace the original exception.
			if (from != null) {
				try {
					from.close();
				} catch (IOException e) {
					;
				}
			}
			if (to != null) {
				try {
					to.close();
				} catch (IOException e) {
					;
				}
			}
		}
	}

	/**
	 * Returns the first absent name among ia_script, ia_script1 … ia_script999, or null when all
	 * exist.
	 */
	private String getTmpFile(String tmpPath) throws IOException {

		int i = 1;
		File f = new File(tmpPath + File.separator + "ia_script");

		do {
			if (!f.exists())
				return f.getAbsolutePath();

			f = new File(tmpPath + File.separator + "ia_script" + i);
		} while (++i <= 1000);

		return null;
	}

	/**
	 * Deletes pathToOldDesktop.txt and every file directly in the install directory whose name
	 * ends in .idx or .IDX, which is where install copies them.
	 */
	public void uninstall(UninstallerProxy up) throws InstallException {
		String instDir = up.substitute("$USER_INSTALL_DIR$");
		String scriptPath = instDir + File.separator + "pathToOldDesktop.txt";
		File oldFile = new File(scriptPath);
		if (oldFile.exists()) {
			try {
				oldFile.delete();
			} catch (Exception e) {
			}
		}

		if (instDir.trim().length() > 0) {

			FilenameFilter filter1 = new FilenameFilter() {
				public boolean accept(File dir, String name) {

					if (name.endsWith(".idx") || name.endsWith(".IDX")) {
						return (true);
					}

					return (false);
				}
			};

			File file = new File(instDir);

			File[] files = file.listFiles(filter1);

			for (File file1 : files) {
				if (file1.exists()) {
					try {
						file1.delete();
					} catch (Exception e) {
					}
				}
			}

		}

	}// end

	public String getInstallStatusMessage() {
		return "Executing command..";
	}

	public String getUninstallStatusMessage() {
		return "Executing command..";
	}

	/**
	 * Hides the dialog only when the event comes from the button field and a dialog has been set.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == b) {
			if (myDialog != null) {
				myDialog.hide();
			}
		}
	}
}// end of ExecuteCommandAsRoot
