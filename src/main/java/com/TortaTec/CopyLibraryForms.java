/*
 * Install-time custom action that copies a LibForms tree from the installer's extraction directory
 * into FormLibraries under a ZipForm folder in the user's home, renaming every entry on the way.
 * install resolves $EXTRACTOR_DIR$, and createZipFormFolder makes the destination. CopyFiles then
 * walks the source recursively, passing each name through FormatToJavaFV and each file through
 * copy. uninstall deletes pathToOldDesktop.txt and .idx files from the install directory.
 */
package com.TortaTec;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.swing.JOptionPane;

public class CopyLibraryForms extends CustomCodeAction implements ActionListener
{
	private Button b = null;
	private Dialog myDialog = null;
	public String tmpLogName = "";

	public String ROOT_ZIPFORM = "ZipForm";
	public String LIBSFORMSFOLDER = "FormLibraries";
	public String INSATLLLIBFOLDER = "LibForms";

	public CopyLibraryForms()
	{
	}
	/**
	 * If $EXTRACTOR_DIR$ cannot be substituted the path stays empty, and LibForms is then looked
	 * up relative to the working directory.
	 */
	public void install(InstallerProxy ip) throws InstallException
	{
		String installation_path = "";
		String _fileSeparator = File.separator;
		try
		{
			ip.setVariable("$EXECUTE_AS_ROOT_ERROR_MESSAGE$","");
			installation_path = ip.substitute("$EXTRACTOR_DIR$");
			
			if(installation_path.trim().length()>0)
					if(!installation_path.endsWith(_fileSeparator))
					{
						installation_path = installation_path + _fileSeparator;
					}

		}
		catch(Exception e)
		{

		}

		String strLib = installation_path + INSATLLLIBFOLDER + File.separator;
		File ff = new File(strLib);
		if(ff.exists())
		{
			String strPathToLibForms = createZipFormFolder();
			if(strPathToLibForms.trim().length()>0)
			{
				if(!strPathToLibForms.endsWith(File.separator))
				{
					strPathToLibForms = strPathToLibForms + File.separator;
				}

				File dirFile = new File(strLib);
				CopyFiles(dirFile,strPathToLibForms);

			}

		}
	}

	/**
	 * strPath must end with a separator, since LibForms is appended directly; a blank path gives
	 * false.
	 */
	public boolean isLibFormsFolderExists(String strPath,String fileSeparator)
	{
		boolean nRet = false;
		String strLibForms = strPath;
		if(strLibForms.trim().length()>0)
		{
			strLibForms = strLibForms + INSATLLLIBFOLDER + fileSeparator;
			File tmpF = new File(strLibForms);
			if(tmpF.exists())
			{
				nRet = true;
			}
		}

		return nRet;
	}

	/**
	 * Names starting with { are returned unchanged, and abc becomes {abc}. With a _v_ marker, the
	 * first marker becomes } and every other underscore becomes a dot, so a_b_v_1_2.txt becomes
	 * {a.b}1.2.txt.
	 */
	private String FormatToJavaFV(String strName)
	{
		String nRet = strName;
		if(!nRet.startsWith("{"))
		{
			nRet = "{" + nRet;

			if(nRet.indexOf("_v_")>-1)
			{
				nRet = nRet.replaceFirst("_v_", "}");
				if(nRet.indexOf("_")>-1)
				{
					nRet = nRet.replace('_', '.');
				}
			}
			else
				if(!nRet.endsWith("}"))
				{
					nRet = nRet + "}";
				}
		}

		return nRet;
	}

	/**
	 * Depth-first: each directory's renamed counterpart is created before its contents are copied
	 * into it, so a single-level mkdir is enough. An unlistable directory yields nothing, and copy
	 * failures are only printed.
	 */
	private void CopyFiles(File file,String pathToSave)
	{
		File tmpFile = null;
		String tmpNewFileName = "";
		String tmpPathToSave = "";
		String savedName = "";
		File[] files = file.listFiles();

		if(files!=null)
		{

			for( int i=0; i < files.length; i++)
			{
				savedName = FormatToJavaFV(files[i].getName());
				if(files[i].isDirectory())
				{
					String ssPath = pathToSave;
					if(! ssPath.endsWith(File.separator))
						ssPath = ssPath + File.separator;
					ssPath = ssPath + savedName;

					tmpFile = new File(ssPath);
					if(!tmpFile.exists())
					{
						tmpFile.mkdir();
					}

					tmpPathToSave = tmpFile.getAbsolutePath();
					if(!tmpPathToSave.endsWith(File.separator))
					{
						tmpPathToSave = tmpPathToSave + File.separator;
					}

					CopyFiles(files[i],tmpPathToSave);
				}
				else
				{
					String ssPath = pathToSave;
					if(! ssPath.endsWith(File.separator))
						ssPath = ssPath + File.separator;
					tmpNewFileName = ssPath + savedName;
					try
					{
						copy(files[i].getAbsolutePath(), tmpNewFileName);
					}
					catch(IOException e)
					{
						System.err.println(e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Uses user.home/ZipForm, switching to USERPROFILE/ZipForm only on Windows when the first is
	 * missing and cannot be created. FormLibraries is then created inside and returned with a
	 * trailing separator, e.g. /home/u/ZipForm/FormLibraries/.
	 */
	private String createZipFormFolder()
	{
		String userHome = System.getProperty("user.home");
		String userHomePath = userHome + File.separator + ROOT_ZIPFORM;
		File zfHome = new File(userHomePath);
		String _strZipForm = userHomePath;
		if(!zfHome.exists())
		{

			if(!zfHome.mkdir())
			{
				//on Windows fall back to a ZipForm folder under the user profile
				if(CheckOS())
				{
					String envUserProfile = System.getenv("USERPROFILE");
					// This path is used only after envUserProfile is confirmed non-null.
					String userProfilePath = envUserProfile + File.separator + ROOT_ZIPFORM;
					if(envUserProfile !=null)
					{
						zfHome = new File(userProfilePath);
						zfHome.mkdir();
						_strZipForm = userProfilePath;
					}
				}
			}
		}

		if(!_strZipForm.endsWith(File.separator)) _strZipForm = _strZipForm + File.separator;
		_strZipForm = _strZipForm + LIBSFORMSFOLDER + File.separator;
		zfHome = new File(_strZipForm);
		if(!zfHome.exists())
		{
			zfHome.mkdir();
		}

		return _strZipForm;
	}


	/**
	 * True only when os.name starts with "Windows"; a missing property is reported in a dialog and
	 * gives false.
	 */
	public static boolean CheckOS()
	{
		boolean _ISWindows = false;
		String osName = System.getProperty("os.name");
		try
		{
			if(osName.startsWith("Mac OS")){
				_ISWindows = false;
			}else if(osName.startsWith("Windows")){
				_ISWindows = true;
			}else{
				_ISWindows = false;
			}

		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(null, "Error:\n" + ex.getLocalizedMessage());
		}
		return _ISWindows;

	}

	// Implementation of the copy method
	public static void copy(String fromFileName, String toFileName) throws IOException
	{
		// Returns without copying when the source is not a readable regular file or the target
		// directory is not writable; otherwise it overwrites the target in 4096-byte chunks and
		// closes both streams, ignoring close errors.
		File fromFile = new File(fromFileName);
		File toFile = new File(toFileName);

		if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead())
			return;

		String parent = toFile.getParent();
		if (parent == null)
			parent = System.getProperty("user.dir");

		File dir = new File(parent);
		if (!dir.canWrite())
			return;

		// Now perform the copy
		FileInputStream from = null;
		FileOutputStream to = null;
		try
		{
			from = new FileInputStream(fromFile);
			to = new FileOutputStream(toFile);
			byte[ ] buffer = new byte[4096];
			int bytesRead;

			while ((bytesRead = from.read(buffer)) != -1)
				to.write(buffer, 0, bytesRead); // write
		} finally {
			if (from != null)
				try { from.close(); } catch (IOException e) { ; }
				if (to != null)
					try { to.close(); } catch (IOException e) { ; }
		}
	}

	/**
	 * Deletes pathToOldDesktop.txt and every file directly in $USER_INSTALL_DIR$ ending in .idx or
	 * .IDX; the copied LibForms tree is left in place.
	 */
	public void uninstall(UninstallerProxy up) throws InstallException
	{
		String instDir = up.substitute("$USER_INSTALL_DIR$");
		String scriptPath = instDir + File.separator + "pathToOldDesktop.txt";
		File oldFile = new File(scriptPath);
		if(oldFile.exists())
		{
			try
			{
				oldFile.delete();
			}
			catch(Exception e){}
		}

		if(instDir.trim().length()>0)
		{

			FilenameFilter filter1 = new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{

					if( name.endsWith(".idx") ||
							name.endsWith(".IDX") )
					{
						return(true);
					}

					return(false);
				}
			};

			File file = new File(instDir);

			File[] files = file.listFiles(filter1);

			for (File file1 : files)
			{
				if(file1.exists())
				{
					try
					{
						file1.delete();
					}
					catch(Exception e){}
				}
			}

		}

	}//end

	public String getInstallStatusMessage()
	{
		return "Executing command..";
	}

	public String getUninstallStatusMessage()
	{
		return "Executing command..";
	}

	/**
	 * Hides the dialog only when the event comes from the button field and a dialog has been set.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == b)
		{
			if(myDialog != null)
			{
				myDialog.setVisible(false);
			}
		}
	}
}
