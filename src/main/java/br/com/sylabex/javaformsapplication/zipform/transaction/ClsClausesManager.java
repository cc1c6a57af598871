/*
 * Keeps an in-memory tree of clauses and keeps it in step with a web service, with per-status XML
 * .cls files under PathToClauses, and with import and export files. The tree is the list of levels
 * in ZFOClauses; each level holds categories, and each category holds titles with their text.
 * loadClauses is the central refresh: it fetches the status list, loads the server clauses (which
 * rewrites local files through saveSeperate), reloads the local files, sorts, and rebuilds the
 * flat detail list. ImportClauses detects each file's format, parses it into ClsLevel objects,
 * merges them into ZFOClauses and persists them through saveNew, which also pushes to the service
 * in applet mode. ZFOClauses, ClausesStatusList and _xmlDocument are shared by every path, so
 * merging code relies on an earlier loadClauses.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.FormProgress;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ClsClausesManager {
	/**
	 * Stored as the location id of an imported level that has none, and treated as equal to a
	 * blank id by isLocationIDEqual, so both spellings of "no location" match the same level.
	 */
	private static final String emptyGuid = "00000000-0000-0000-0000-000000000000";
	/**
	 * Levels currently in memory; null until the first load, and replaced by a new list (not
	 * cleared) in loadLocalClauses and loadServerClauses, so references held by callers can go
	 * stale after a reload.
	 */
	private ArrayList<Reportable> ZFOClauses = null;
	/**
	 * clsClauseStatus entries used to copy status id, class and description onto imported levels;
	 * null until the service or the local status file has been read.
	 */
	private ArrayList<Reportable> ClausesStatusList = null;
	/**
	 * Flat rows built by fillClausesList from ZFOClauses; that method assigns a new list, so
	 * getClausesList callers must fetch it again after every reload.
	 */
	private ArrayList<Reportable> clauses = new ArrayList<Reportable>();
	private MainPanel _mainPanel;
	/**
	 * Reused by every parse in this class, so after any load or import it holds whichever file was
	 * parsed last.
	 */
	public Document _xmlDocument = null;
	/**
	 * Copied once from MainPanel._strClausesPath in the constructor; later changes to that static
	 * value are not seen by this instance.
	 */
	private String PathToClauses = "";
	/**
	 * Set by ImportClauses from the status list; AddOldClauses falls back to hard-coded
	 * member-level values while it is null.
	 */
	private clsClauseStatus memberClauseStatus = null;

	/**
	 * Nothing is loaded here; ZFOClauses stays null until loadClauses or getZFOClauses runs.
	 */
	public ClsClausesManager(MainPanel mainpanel) {
		_mainPanel = mainpanel;
		PathToClauses = MainPanel._strClausesPath;
		Runtime.getRuntime().gc();
	}

	// just export Selected files
	public boolean ExportClauses(ArrayList<ClsClausesDetail> SelectedClauses,
			String PathToExport) {
		// Reloads everything, then copies each selected row's single category and title out of the
		// first level with the same status and library name. Selections must be grouped by status
		// name: a file is written whenever the next row's status differs, and after the last row.
		// Example: selections [member A, member B, global C] write a member file with two levels
		// at index 1 and a global file with one level at index 2. The return value reflects only
		// the last write, and true is returned with nothing written when ZFOClauses is empty.
		boolean _res = true;
		loadClauses();
		ArrayList<Reportable> ZFOClausesForExport = null;
		if (ZFOClauses != null && ZFOClauses.size()>0) {
			ZFOClausesForExport = new ArrayList<Reportable>();

			ClsLevel level = null;
			ClsLevel exportLevel = null;
			ClsClausesDetail SeletedItem = null;
			String selLevel = "";
			for (int i = 0; i < SelectedClauses.size(); i++) {
				SeletedItem = SelectedClauses.get(i);
				selLevel = SeletedItem._strStatusName;
				// The stored names are trimmed but the selected names are not, so a selection with
				// surrounding spaces finds no level.
				for (Reportable reportable : ZFOClauses) {
					level = (ClsLevel) reportable;
					if (level._strStatusName.trim().equalsIgnoreCase(
							SeletedItem._strStatusName)
							&& level._strLibraryName.trim().equalsIgnoreCase(
									SeletedItem._strLibraryName)) {
						// Each matching selection gets its own new level, so two titles chosen
						// from one level are exported as two separate level entries.
						exportLevel = new ClsLevel();
						exportLevel._strStatusName = SeletedItem._strStatusName;
						exportLevel._strLibraryName = SeletedItem._strLibraryName;
						for (ClsCategories oCat : level.Categories) {
							if (oCat._strCategory.trim().equalsIgnoreCase(
									SeletedItem._strCategory)) {
								ClsCategories newCat = new ClsCategories();
								newCat._strCategory = oCat._strCategory;
								newCat._strLevel = oCat._strLevel;
								for (ClsTitle oTit : oCat.Titles) {
									if (oTit._strTitle.trim()
											.equalsIgnoreCase(
													SeletedItem._strTitle)) {
										ClsTitle newTitle = new ClsTitle();
										newTitle._strCategory = oTit._strCategory;
										newTitle._strLevel = oTit._strLevel;
										newTitle._strTitle = oTit._strTitle;
										newTitle._strText = oTit._strText;
										newCat.Titles.add(newTitle);
										// Category and level are added only when the title also
										// matches; a level or category match without a title match
										// contributes nothing.
										exportLevel.Categories.add(newCat);
										ZFOClausesForExport.add(exportLevel);
										break;
									}
								}
								break;
							}
						}
						break;
					}
				}

				// Because the file name depends only on the status, a status that reappears after
				// a different one overwrites its earlier export file.
				if (i < SelectedClauses.size() - 1) {
					if (!selLevel.equalsIgnoreCase(SelectedClauses.get(i + 1)._strStatusName)) {
						_res = SaveForExport(ZFOClausesForExport, PathToExport, selLevel);
						ZFOClausesForExport.clear();
					}
				} else {
					// The last selection always flushes whatever is still collected.
					_res = SaveForExport(ZFOClausesForExport, PathToExport, selLevel);
				}
			}
		}
		return _res;
	}

	/**
	 * filesToExport holds the files to import. Files in the XML and the wrapper format are merged
	 * and saved inside their own handlers through ImportJavaClauses. Old-format levels are merged
	 * into ZFOClauses here, collected, and saved after the loop with saveNew and no server push.
	 * In applet mode the whole local set is then reloaded and every level is sent to the service,
	 * and a final loadClauses refreshes memory and the detail list.
	 */
	public void ImportClauses(ArrayList<File> filesToExport, boolean FromConvert) {
		int _IsOldStyle = 0;
		clsClauseStatus ostatus = null;
		ClsLevel tmpImportLevel = null;
		ClsLevel tmpLev = null;
		ArrayList<Reportable> ImportArray = null;

		// This runs before loadClauses below, so it sees the status list left by an earlier load;
		// on a first call the list is null and memberClauseStatus stays unset.
		if (ClausesStatusList != null && ClausesStatusList.size() > 0) {
			for (Reportable orep : ClausesStatusList) {
				ostatus = (clsClauseStatus) orep;
				if (ostatus._strName.equalsIgnoreCase("memberclause")) {
					memberClauseStatus = ostatus;
					break;
				}

			}
		}
		FormProgress frm = null;
		int cnt = 0;
		// In convert mode a modal-free progress window is shown on top of everything while each
		// file's name is displayed.
		if (FromConvert) {
			frm=new FormProgress(MainPanel.getInstance()._FrameOwner);
			frm.setLocationRelativeTo ( null );
			frm.setProgressLimit(100);
			frm.setTitle(Resources.global.getString("CONVERTING_PREVIOUS_DESKTOP_CLAUSES"));
			frm.setAlwaysOnTop(true);
			frm.setVisible(true);
		}
		loadClauses();
		cnt = 0;
		ImportArray = new ArrayList<Reportable>();
		for (File file : filesToExport) {
			if (FromConvert){
				// The counter wraps instead of measuring progress: with 150 files it climbs to
				// 100, drops to 0 on file 101 and ends at 49.
				cnt++;				
				if (cnt > 100) {
					cnt = 0;
				}
				frm.setProgressValue(cnt);
				frm.setProcessTitle(file.getName());
			}
			// -1 covers the status-list file, missing files and unrecognized content; those files
			// are skipped by the chain below.
			_IsOldStyle = -1;
			// need to check Old Clauses...
			_IsOldStyle = CheckIsClauseOld(file);
			if (_IsOldStyle == 0) {
				AddJavaClauses(file);
			} else if (_IsOldStyle == 1) {
				AddCClauses(file);
			} else if (_IsOldStyle == 2) {
				// AddOldClauses has already merged the level into ZFOClauses; the returned level
				// is kept only so it can be written to disk after the loop.
				tmpImportLevel = AddOldClauses(file);
				if (tmpImportLevel != null) {
					for (Reportable orep : ImportArray) {
						tmpLev = (ClsLevel) orep;
						if (tmpLev != null
								&& tmpLev._strStatusName.trim()
										.equalsIgnoreCase(
												tmpImportLevel._strStatusName.trim())) {
						}
					}
					ImportArray.add(tmpImportLevel);
				}
			}
		}
		// saveNew is called without the server flag, so these levels reach the service only
		// through the applet-mode block below.
		boolean _NeedToSave = false;
		if (ImportArray != null && ImportArray.size() > 0) {
			for (Reportable orep : ImportArray) {
				tmpLev = (ClsLevel) orep;
				this.saveNew(tmpLev, false);
				_NeedToSave = true;
			}
		}

		// The local files just written are reread into a fresh ZFOClauses, and each level is sent,
		// so the service receives the merged content rather than only the imported pieces.
		if (_NeedToSave && MainPanel._FromApplet) {
			loadLocalClauses();
			for (Reportable orep : ZFOClauses) {
				tmpLev = (ClsLevel) orep;
				saveonServer(tmpLev);
			}
		}
		// Rebuilds ZFOClauses, sorting and the detail list after all writes; in applet mode this
		// reload also rewrites the local files from the server copy.
		loadClauses();
		if (FromConvert && frm!=null){
			frm.setVisible(false);
			frm.dispose();
		}
	}

	private int CheckIsClauseOld(File file) {
		// 0 - java;
		// 1 - C#
		// 2 - old [clause] format;
		int nRet = -1;
		BufferedReader in = null;
		String FileName = file.getAbsolutePath();
		// The status-list file shares the .cls extension but holds statuses, not clauses, so it is
		// excluded before reading.
		if (file.getName().equalsIgnoreCase("clausesStatusList.cls")) {
			return -1;
		}

		if (file.exists()) {
			try {
				in = new BufferedReader(new FileReader(FileName));
				String line = in.readLine();
				// An empty file is treated as a blank first line; the scan loop then reads nothing
				// and -1 is returned.
				if (line == null) {
					line = "";
				}
				if (line.trim().equalsIgnoreCase("[clause]")) {
					nRet = 2;
				}
				// Checked after the "[clause]" test, so if both matched the wrapper format would
				// win.
				if (line.trim().toLowerCase().indexOf("<clauses>") > -1) {
					nRet = 1;
				}
				
				if (nRet == -1) {
					if (line.trim().indexOf("<ZFOClause>") > -1) {
						nRet = 0;
					}
					if (nRet == -1) {
						// The scan stops at the first "<ZFOClause>", so a file is opened fully
						// only when it is not recognized.
						while ((line = in.readLine()) != null) {
							if (line.trim().indexOf("<ZFOClause>") > -1) {
								nRet = 0;
								break;
							}
						}
					} 
				}
				

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return nRet;
	}

	private void AddCClauses(File file) {
		ParseCSHARPClauses(file);
	}

	/**
	 * Reads the whole file in 1024-character chunks into one string. Any exception during reading
	 * is swallowed and null is returned, which the caller uses without a check.
	 */
	private static String readFileAsString(String filePath) {
		String strRet = null;
		BufferedReader reader = null;
		try {
			StringBuffer fileData = new StringBuffer(1000);
			reader = new BufferedReader(new FileReader(filePath));
			char[] buf = new char[1024];
			int numRead = 0;
			while ((numRead = reader.read(buf)) != -1) {
				fileData.append(buf, 0, numRead);
			}
			strRet = fileData.toString();
		} catch (Exception e) {
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return strRet;
	}

	/**
	 * Parses a text format of the form <clauses><level><clause category="C"
	 * title="T">text</clause>...</level></clauses> with a hand-written tokenizer. Each pass cuts
	 * the next "<...>" tag from the front of wholeFile. A tag with "category=" is a clause, a tag
	 * equal to the current closing level tag ends the level, and any other tag starts a new level.
	 * Levels collected this way are passed to ImportJavaClauses for permission checks, merging and
	 * saving.
	 */
	private void ParseCSHARPClauses(File file) {
		String FileName = file.getAbsolutePath();
		String clauseText = "";
		String tmpstr = "";
		String strLevel = "";
		String strEndLevel = "";
		int StartTagPos = 0;
		int EndTagPos = 0;
		String levelNameFromImport = "";
		ArrayList<Reportable> newArrayClause = new ArrayList<Reportable>();

		String wholeFile = readFileAsString(FileName);

		ClsLevel tmpLevel = null;

		// These cuts repeat on every pass, but after the first pass the markers are gone, so they
		// only matter if clause text itself contains them.
		while (wholeFile.length() > 0) {
			if (wholeFile.indexOf("<clauses>") > -1) {
				wholeFile = wholeFile.substring(wholeFile.indexOf("<clauses>")
						+ 9);
			}

			if (wholeFile.indexOf("</clauses>") > -1) {
				wholeFile = wholeFile.substring(0,
						wholeFile.indexOf("</clauses>"));
			}

			// Example: with wholeFile "\n<member>\n<clause ...>" the token becomes "<member>" and
			// wholeFile continues at "\n<clause ...>".
			if (wholeFile.indexOf("<") > -1) {
				StartTagPos = wholeFile.indexOf("<");
				EndTagPos = wholeFile.indexOf(">");
				if (EndTagPos > -1) {
					tmpstr = wholeFile.substring(StartTagPos,
							EndTagPos + 1);
					wholeFile = wholeFile
							.substring(EndTagPos + 1);
					// A tail of exactly two newlines is emptied so the outer loop can end; other
					// whitespace-only tails stay and end the loop through the "no '<' left"
					// branch.
					if (wholeFile.trim().length() == 0) {
						if (wholeFile.equals("\n\n")) {
							wholeFile = wholeFile.replace("\n\n", "");
						}
					}

				}
				if (tmpstr.trim().length() > 0) {
					if (tmpstr.toLowerCase().indexOf("category=") > -1) {
						// here is the category end title put the data in entity
						String CatName = "";
						String TitleName = "";
						ClsCategories tmpCat = new ClsCategories();
						ClsTitle tmpTitle = new ClsTitle();

						// need to get clause text
						clauseText = wholeFile.substring(0, wholeFile
								.indexOf("</clause>"));

						// Example: for the tag <clause category="Sale" title="Intro"> the second
						// split part is "\"Sale\" title=\"Intro\">". CatName becomes "Sale" after
						// dropping one character at each end. The title part "\"Intro\">" loses
						// its first character and its last two, giving "Intro". This requires
						// category before title and values wrapped in exactly one quote character
						// each.
						String[] categoryParts = tmpstr.split("category=");
						
						for (String part : categoryParts) {
							if (part.trim().length() > 0) {
								if (part.indexOf("title=") > -1) {
									CatName = part.substring(0, part.indexOf("title="))
											.trim();
									CatName = CatName.substring(1,
											CatName.length() - 1);
									String[] titleParts = part.split("title=");
									if (titleParts.length>1){
										TitleName = titleParts[1].substring(
												1, titleParts[1].length() - 2).trim();
									}
									break;
								}
							}
						}


						// tmpLevel is set only by a preceding level tag, so a clause tag must
						// appear inside a level tag.
						tmpCat._strLevel = tmpLevel._strStatusName;
						tmpCat._strCategory = CatName;

						tmpTitle._strCategory = CatName;
						tmpTitle._strLevel = tmpLevel._strStatusName;
						tmpTitle._strTitle = TitleName;
						tmpTitle._strText = clauseText;
						// Merging within the level being built: a category with the same trimmed,
						// case-insensitive name receives the title unless a title with the same
						// name and the same text is already there. Otherwise the new category,
						// which already carries the title, is added.
						boolean _foundCat = false;
						boolean _foundTitle = false;
						// need to check if clause is already in list
						tmpCat.Titles.add(tmpTitle);
						for (ClsCategories ocat : tmpLevel.Categories) {
							if (ocat._strCategory.trim().equalsIgnoreCase(
									tmpCat._strCategory.trim())) {
								_foundTitle = false;
								for (ClsTitle oTitle : ocat.Titles) {
									if (oTitle._strTitle.trim()
											.equalsIgnoreCase(
													tmpTitle._strTitle.trim())) {
										if (oTitle._strText
												.trim()
												.equalsIgnoreCase(
														tmpTitle._strText.trim())) {
											_foundTitle = true;
											break;
										}
									}
								}
								if (!_foundTitle) {
									ocat.Titles.add(tmpTitle);
								}
								_foundCat = true;
								break;
							}
						}
						if (!_foundCat) {
							tmpLevel.Categories.add(tmpCat);
						}

						// Skips past the closing "</clause>" (9 characters), so the clause text is
						// not tokenized again.
						wholeFile = wholeFile.substring(wholeFile
								.indexOf("</clause>") + 9);
						if (wholeFile.trim().length() == 0) {
							if (wholeFile.equals("\n\n")) {
								wholeFile = wholeFile.replace("\n\n", "");
							}
						}

						continue;
					} else {
						// The closing tag is compared to the full "</name>" built from the opening
						// tag; the level object stays referenced only by the result list once the
						// next opening tag replaces tmpLevel.
						if (strEndLevel.trim().length() > 0
								&& tmpstr.equalsIgnoreCase(strEndLevel)) {
							// end of Level put the level in list and clear for
							// new data
							if (tmpLevel != null) {
								newArrayClause.add(tmpLevel);
							}
							continue;
						} else {
							// here is the level name...
							strLevel = tmpstr;
							// Example: "<office>" yields strEndLevel "</office>" and
							// levelNameFromImport "office".
							strEndLevel = "</"
									+ strLevel.substring(1, strLevel.length());
							levelNameFromImport = strLevel.substring(1,
									strLevel.length() - 1);
							String Parent = "";

							String libName = "";
							// Tag names map to statuses and parent nodes: broker to
							// globalclause/primary, member to memberclause/member, office to
							// locationclause/additional; any other tag is taken as a library name
							// under libraryclause/library.
							if (levelNameFromImport
									.equalsIgnoreCase("broker")) {
								// global Clause
								levelNameFromImport = "globalclause";
								Parent = "primary";
							} else if (levelNameFromImport
									.equalsIgnoreCase("member")) {
								// member Level Clause
								levelNameFromImport = "memberclause";
								Parent = "member";
							} else if (levelNameFromImport
									.equalsIgnoreCase("office")) {
								// office level Clause
								levelNameFromImport = "locationclause";
								Parent = "additional";
							} else {
								// if not it is library level name...
								libName = levelNameFromImport;
								levelNameFromImport = "libraryclause";
								Parent = "library";
							}

							// Status id, description, class and name come from the status list
							// entry with the mapped name; when there is no list or no match these
							// fields are not set here, and version is set only on a match.
							tmpLevel = new ClsLevel();
							if (ClausesStatusList != null) {
								clsClauseStatus ostatus = null;
								for (Reportable orep : ClausesStatusList) {
									ostatus = (clsClauseStatus) orep;
									if (ostatus._strName
											.equalsIgnoreCase(levelNameFromImport)) {
										tmpLevel._strStatusId = ostatus._strStatusId;
										tmpLevel._strDescription = ostatus._strDescription;
										tmpLevel._strStatusClass = ostatus._strClass;
										tmpLevel._strStatusName = ostatus._strName;
										tmpLevel._strVersion = "0";
										break;
									}
								}
							}
							tmpLevel._strLibraryName = libName;
							tmpLevel._strParentNode = Parent;
						}
					}

				}
			} else {
				break;
			}

		}
		// Nothing is imported when no closing level tag was seen, since levels are collected only
		// at their closing tags.
		if (newArrayClause != null && newArrayClause.size() > 0) {
			ImportJavaClauses(newArrayClause);
		}
	}

	/**
	 * Reads a line-based format into at most one level with one category and one title. Example:
	 * "[clause]", "Category=Sale", "Title=Intro", "[ml1]", "line1=Hello ", "line2=world" gives
	 * category "Sale", title "Intro" and text "Hello world". The level is merged into the first
	 * ZFOClauses level with the same status name (location is not compared) and is returned for
	 * saving. Read errors are swallowed and return null.
	 */
	private ClsLevel AddOldClauses(File file) {
		ClsLevel Ret = null;
		String FileName = file.getAbsolutePath();

		if (file.exists()) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(FileName));
				String line = "";
				ClsLevel tmpLevelImport = null;
				String valueLine = "";
				String strCategoryName = "";
				String strTitleName = "";
				String strClauseBody = "";
				boolean isClause = false;
				int startpos = -1;
				int numberLines = 1;
				while ((line = in.readLine()) != null) {

					// Without this marker no level is built at all, even if category, title and
					// body lines are present.
					if (line.trim().equalsIgnoreCase("[clause]")) {
						isClause = true;
					}

					// Keys are found case-insensitively, but the value is cut from the original
					// line just after the key; a later key line overwrites an earlier one.
					if (line.trim().toLowerCase().indexOf("category=") > -1) {
						startpos = line.toLowerCase().indexOf("category=");
						strCategoryName = line
								.substring(startpos + "category=".length());
					}

					if (line.trim().toLowerCase().indexOf("title=") > -1) {
						startpos = line.toLowerCase().indexOf("title=");
						strTitleName = line.substring(startpos
								+ "title=".length());
					}

					// The body loop consumes the rest of the file, so keys placed after the
					// "[ml1]" section are never read by the outer checks.
					if (line.trim().equalsIgnoreCase("[ml1]")) {
						while ((valueLine = in.readLine()) != null) {
							String tmpstr = "line" + numberLines + "=";
							if (valueLine.trim().toLowerCase()
									.indexOf(tmpstr) > -1) {
								startpos = valueLine.toLowerCase().indexOf(
										tmpstr);
								strClauseBody = strClauseBody
										+ valueLine
												.substring(startpos
														+ (tmpstr).length());
							}
							// The counter advances on every body line, so the n-th line after
							// "[ml1]" must hold "line" plus n plus "=". Example: if the second
							// body line is blank, a "line2=" on the third line is skipped because
							// "line3=" is expected there. Body lines are joined with no separator.
							numberLines++;
						}
					}
				}
				in.close();
				// The level is assigned to the current user's member id, the "member" parent and
				// version "0".
				if (isClause) {
					tmpLevelImport = new ClsLevel();
					tmpLevelImport._strMemberId = _mainPanel.currentUser.userProfile._strMemberId;
					tmpLevelImport._strParentNode = "member";

					tmpLevelImport._strVersion = "0";
					// Status values come from the status list when it held a memberclause entry;
					// otherwise fixed member-level values are used, including a fixed status id.
					if (memberClauseStatus != null) {
						tmpLevelImport._strDescription = memberClauseStatus._strDescription;
						tmpLevelImport._strStatusClass = memberClauseStatus._strClass;
						tmpLevelImport._strStatusName = memberClauseStatus._strName;
						tmpLevelImport._strStatusId = memberClauseStatus._strStatusId;
					} else {
						// hard coded default
						tmpLevelImport._strDescription = "Member Level Clause";
						tmpLevelImport._strStatusClass = "support";
						tmpLevelImport._strStatusName = "memberclause";
						tmpLevelImport._strStatusId = "b2a42e70-0a3e-4882-ba9d-0fc529e5c3e7";
					}
					ClsCategories tmpCat = new ClsCategories();
					tmpCat._strLevel = tmpLevelImport._strStatusName;
					tmpCat._strCategory = strCategoryName;
					tmpLevelImport.Categories.add(tmpCat);
					ClsTitle tmpTitle = new ClsTitle();
					tmpTitle._strCategory = tmpCat._strCategory;
					tmpTitle._strLevel = tmpCat._strLevel;
					tmpTitle._strTitle = strTitleName;
					tmpCat.Titles.add(tmpTitle);
					tmpTitle._strText = strClauseBody;
				}
				// Stored names and text are passed through xmlDecode before comparing, since
				// values read from the service or files may still carry entity text.
				if (tmpLevelImport != null) {
					boolean _isFound = false;
					ClsLevel tmpLevel = null;
					boolean _foundCat = false;
					boolean _foundTitle = false;
					if (ZFOClauses != null && ZFOClauses.size()>0) {
						for (Reportable orep : ZFOClauses) {
							tmpLevel = (ClsLevel) orep;
							// Only the first level with the same status is merged into, whatever
							// its location or library.
							if (tmpLevelImport._strStatusName.trim()
									.equalsIgnoreCase(
											tmpLevel._strStatusName.trim())) {
								for (ClsCategories tmpCatImport : tmpLevelImport.Categories) {
									_foundCat = false;
									for (ClsCategories tmpCat : tmpLevel.Categories) {
										if (tmpCatImport._strCategory
												.trim()
												.equalsIgnoreCase(
														xmlDecode(tmpCat._strCategory)
																.trim())) {
											for (ClsTitle tmpTitleImport : tmpCatImport.Titles) {
												_foundTitle = false;
												for (ClsTitle tmpTitle : tmpCat.Titles) {
													if (tmpTitleImport._strTitle
															.trim()
															.equalsIgnoreCase(
																	xmlDecode(
																			tmpTitle._strTitle)
																			.trim())) {
														if (tmpTitleImport._strText
																.trim()
																.equalsIgnoreCase(
																		xmlDecode(
																				tmpTitle._strText)
																				.trim())) {
															_foundTitle = true;
															break;
														}
													}
												}
												if (!_foundTitle) {
													tmpCat.Titles
															.add(tmpTitleImport);
												}
											}
											_foundCat = true;
											break;
										}
									}
									if (!_foundCat) {
										tmpLevel.Categories.add(tmpCatImport);
									}
								}
								_isFound = true;
								break;
							}
						}
						// When no level with this status exists yet, the imported level itself
						// joins ZFOClauses; in the merge case its category or title objects are
						// shared with the existing level.
						if (!_isFound) {
							ZFOClauses.add(tmpLevelImport);
						}
					} else {
						if (ZFOClauses == null)
							ZFOClauses = new ArrayList<Reportable>();
						ZFOClauses.add(tmpLevelImport);
					}
					// The imported level is returned even when its content went into an existing
					// level; saveNew later locates the in-memory level by location and status.
					Ret = tmpLevelImport;
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
		return Ret;
	}

	/**
	 * Parses the file as XML, reads its ZFOClause rows below the first "Object" element into a
	 * fresh list, and hands that list to ImportJavaClauses. A parse error only prints a trace, and
	 * an IO error also shows a "file not found" dialog.
	 */
	private void AddJavaClauses(File file) {
		ArrayList<Reportable> ImportClauses = new ArrayList<Reportable>();
		if (file.exists()) {
			try {
				DocumentBuilder _builder = createDocBuilder();
				if (_builder!=null){
					_xmlDocument = _builder.parse(file);
					if (_xmlDocument != null) {
						// Only the first "Object" element is read; rows outside it are ignored.
						NodeList root = _xmlDocument.getElementsByTagName("Object");
						Node nodeClause = root.item(0);
						this.loadImportClauses(nodeClause, ImportClauses);
						ImportJavaClauses(ImportClauses);
					}
				} 
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(
						this._mainPanel,
						Resources.global.getString("FILE")
								+ file.getAbsolutePath()
								+ Resources.global.getString("NOT_FOUND"));
				e.printStackTrace();
			}
		}
	}

	/**
	 * Permission table for imports. In applet mode LOCATIONADMIN and REFN_MASTER may import
	 * global, location and member clauses; PowerUSER may import location and member clauses; an
	 * empty role may import member clauses only; any other role imports nothing. Outside applet
	 * mode only member clauses pass, whatever the role. Matching is case-insensitive, and
	 * libraryclause never passes, so library levels from imports are dropped. Example: role
	 * "poweruser" with globalclause gives false.
	 */
	private boolean checkAllowedImport(String StatusName, String Role) {
		boolean isAllowed = false;
		if (MainPanel._FromApplet) {
			if (Role.equalsIgnoreCase("LOCATIONADMIN")
					&& (StatusName.equalsIgnoreCase("globalclause")
							|| StatusName.equalsIgnoreCase("locationclause") || StatusName
								.equalsIgnoreCase("memberclause"))) {
				isAllowed = true;
			}
			if (Role.equalsIgnoreCase("PowerUSER")
					&& (StatusName.equalsIgnoreCase("locationclause") || StatusName
							.equalsIgnoreCase("memberclause"))) {
				isAllowed = true;
			}

			if (Role.equalsIgnoreCase("")
					&& StatusName.equalsIgnoreCase("memberclause")) {
				isAllowed = true;
			}

			if (Role.equalsIgnoreCase("REFN_MASTER")
					&& (StatusName.equalsIgnoreCase("globalclause")
							|| StatusName.equalsIgnoreCase("locationclause") || StatusName
								.equalsIgnoreCase("memberclause"))) {
				isAllowed = true;
			}

		} else {
			// Outside applet mode the role argument is not consulted at all.
			if (StatusName.equalsIgnoreCase("memberclause")) {
				isAllowed = true;
			}
		}
		return isAllowed;
	}

	/**
	 * Two levels count as the same when their trimmed location ids match case-insensitively and
	 * their trimmed status names match case-insensitively; library name is not compared, so
	 * library levels at the same location are treated as one.
	 */
	private boolean isLocationIDEqual(ClsLevel levelOne, ClsLevel levelTwo) {
		String locationIDOne = levelOne._strLocationId.trim();
		String locationIDTwo = levelTwo._strLocationId.trim();
		boolean nRet = false;
		// Example: location "" against emptyGuid, both memberclause, compares "" with "" and
		// returns true.
		if (locationIDOne.equals(emptyGuid)) {
			locationIDOne = "";
		}
		if (locationIDTwo.equals(emptyGuid)) {
			locationIDTwo = "";
		}
		if (locationIDOne.equalsIgnoreCase(locationIDTwo)
				&& levelOne._strStatusName.trim().equalsIgnoreCase(
						levelTwo._strStatusName.trim())) {
			nRet = true;
		}
		return nRet;
	}

	/**
	 * Requires ZFOClauses to be non-null; it is called only after ImportClauses or the caller has
	 * loaded clauses.
	 */
	protected boolean checkIsClauseinList(ClsLevel tmpLevelImport) {
		boolean inList = false;
		for (Reportable reportable : ZFOClauses) {
			ClsLevel tmpLevel = (ClsLevel) reportable;
			if (isLocationIDEqual(tmpLevelImport, tmpLevel)) {
				inList = true;
				break;
			}
		}
		return inList;
	}

	/**
	 * Creates a copy of the imported level holding only its first category's first title, saves it
	 * with a server push, and reloads everything. After the reload ZFOClauses holds a level that
	 * isLocationIDEqual will match, so the merge loop in ImportJavaClauses has a target; the first
	 * title is then found as a duplicate and not added twice.
	 */
	protected void insertFirstImportClause(ClsLevel tmpLevelImport) {
		ClsLevel tmpLevel = new ClsLevel();
		tmpLevel._strDescription = tmpLevelImport._strDescription;
		tmpLevel._strLibraryId = tmpLevelImport._strLibraryId;
		tmpLevel._strLibraryName = tmpLevelImport._strLibraryName;
		tmpLevel._strLocationId = tmpLevelImport._strLocationId;
		tmpLevel._strLocationName = tmpLevelImport._strLocationName;
		tmpLevel._strMemberId = tmpLevelImport._strMemberId;
		tmpLevel._strParentNode = tmpLevelImport._strParentNode;
		tmpLevel._strStatusClass = tmpLevelImport._strStatusClass;
		tmpLevel._strStatusId = tmpLevelImport._strStatusId;
		tmpLevel._strStatusName = tmpLevelImport._strStatusName;
		tmpLevel._strSupportId = tmpLevelImport._strSupportId;
		tmpLevel._strType = tmpLevelImport._strType;
		tmpLevel._strVersion = tmpLevelImport._strVersion;
		// Only the first category and its first title are copied; the rest are added by the merge
		// that follows.
		if (tmpLevelImport.Categories.size() > 0) {
			ClsCategories tmpCatImport = (ClsCategories) tmpLevelImport.Categories
					.get(0);
			ClsCategories newCat = new ClsCategories();
			newCat._strCategory = tmpCatImport._strCategory;
			newCat._strLevel = tmpCatImport._strLevel;
			newCat._strLocationId = tmpCatImport._strLocationId;
			if (tmpCatImport.Titles.size() > 0) {
				ClsTitle tmpTitleImport = (ClsTitle) tmpCatImport.Titles.get(0);
				ClsTitle newTitle = new ClsTitle();
				newTitle._strCategory = tmpTitleImport._strCategory;
				newTitle._strLevel = tmpTitleImport._strLevel;
				newTitle._strText = tmpTitleImport._strText;
				newTitle._strTitle = tmpTitleImport._strTitle;
				newCat.Titles.add(newTitle);
			}
			tmpLevel.Categories.add(newCat);
		}
		// The full reload replaces ZFOClauses, so objects held from before this call no longer
		// belong to the live list.
		this.saveNew(tmpLevel, true);
		this.loadClauses();
	}

	/**
	 * Normalizes each imported level, drops it if the current role may not import its status,
	 * makes sure a matching level exists, merges its categories and titles into that level, and
	 * saves the level with a server push. Normalization sets the status, owner, location and
	 * version fields.
	 */
	private void ImportJavaClauses(ArrayList<Reportable> ImportClauses) {
		ClsLevel tmpLevel = null;
		ClsLevel tmpLevelImport = null;
		String strRole = _mainPanel.currentUser.userProfile._strRole;
		String nLevel1 = "";
		boolean _AllowedImport = false;
		boolean _foundCat = false;
		boolean _foundTitle = false;
		for (Reportable orep : ImportClauses) {
			tmpLevelImport = (ClsLevel) orep;
			// A level without a status is treated as a member clause before the status lookup.
			if (tmpLevelImport._strStatusName.trim().length() == 0) {
				tmpLevelImport._strStatusName = "memberclause";
			}

			if (ClausesStatusList != null) {
				clsClauseStatus ostatus = null;
				for (Reportable orep1 : ClausesStatusList) {
					ostatus = (clsClauseStatus) orep1;
					if (ostatus._strName
							.equalsIgnoreCase(tmpLevelImport._strStatusName)) {
						tmpLevelImport._strStatusId = ostatus._strStatusId;
						tmpLevelImport._strDescription = ostatus._strDescription;
						tmpLevelImport._strStatusClass = ostatus._strClass;
						tmpLevelImport._strStatusName = ostatus._strName;
						// The parent node is the status name's prefix before "clause", e.g.
						// "locationclause" gives "location"; a name without "clause", or starting
						// with it, keeps the parent read from the file.
						if (ostatus._strName.indexOf("clause") > 0) {

							tmpLevelImport._strParentNode = ostatus._strName
									.substring(
											0,
											ostatus._strName
													.indexOf("clause"));
						}
						break;
					}
				}
			}

			tmpLevelImport._strMemberId = _mainPanel.currentUser.userProfile._strMemberId;
			tmpLevelImport._strSupportId = "";
			// A location clause without a location is assigned the user's primary location and
			// loses its member id.
			if (tmpLevelImport._strStatusName
					.equalsIgnoreCase("locationclause")
					&& tmpLevelImport._strLocationId.trim().length() == 0) {
				tmpLevelImport._strLocationId = _mainPanel.currentUser.userProfile._strPrimaryLocationId;
				tmpLevelImport._strMemberId = "";
			}

			// A global clause is always rebased to the user's primary location, whatever location
			// the file carried.
			if (tmpLevelImport._strStatusName
					.equalsIgnoreCase("globalclause")
					&& !tmpLevelImport._strLocationId
							.equalsIgnoreCase(_mainPanel.currentUser.userProfile._strPrimaryLocationId)) {
				tmpLevelImport._strLocationId = _mainPanel.currentUser.userProfile._strPrimaryLocationId;
				tmpLevelImport._strMemberId = "";
			}

			if (tmpLevelImport._strVersion.trim().length() == 0) {
				tmpLevelImport._strVersion = "0";
			}

			// Set after the two location rules above, so only member clauses and location clauses
			// from files with blank ids end up with emptyGuid.
			if (tmpLevelImport._strLocationId.trim().length() == 0) {
				tmpLevelImport._strLocationId = emptyGuid;
			}

			nLevel1 = tmpLevelImport._strStatusName;
			// Runs after status normalization, so the decision uses the status name as resolved
			// through the status list.
			_AllowedImport = this.checkAllowedImport(nLevel1, strRole);
			if (_AllowedImport) {
				// When no level with this location and status exists, one is created and persisted
				// first; ZFOClauses is reloaded inside that call.
				boolean _isFound = checkIsClauseinList(tmpLevelImport);
				if (!_isFound){
					insertFirstImportClause(tmpLevelImport);
					_isFound=true;
				}
				// Titles are compared by trimmed name and then by text, so a title with the same
				// name but different text is added as a second entry.
				for (Reportable orep1 : ZFOClauses) {
					tmpLevel = (ClsLevel) orep1;
					if (isLocationIDEqual(tmpLevelImport, tmpLevel)) {
						for (ClsCategories tmpCatImport : tmpLevelImport.Categories) {
							_foundCat = false;
							for (ClsCategories tmpCat : tmpLevel.Categories) {
								if (tmpCatImport._strCategory.trim()
										.equalsIgnoreCase(
												tmpCat._strCategory.trim())) {
									for (ClsTitle tmpTitleImport : tmpCatImport.Titles) {
										_foundTitle = false;
										for (ClsTitle tmpTitle : tmpCat.Titles) {
											if (tmpTitleImport._strTitle.trim()
													.equalsIgnoreCase(
															tmpTitle._strTitle
																	.trim())) {
												if (tmpTitle._strText.trim()
														.equalsIgnoreCase(
																tmpTitleImport._strText
																		.trim())) {
													_foundTitle = true;
													break;
												}
											}
										}
										if (!_foundTitle) {
											tmpCat.Titles.add(tmpTitleImport);
										}
									}
									_foundCat = true;
									break;
								}
							}
							if (!_foundCat) {
								tmpLevel.Categories.add(tmpCatImport);
							}
						}
						_isFound = true;
						break;
					}
				}
				// tmpLevel is the last level visited; the recheck makes sure the save happens only
				// when the loop stopped on a matching level.
				if (tmpLevel != null && isLocationIDEqual(tmpLevelImport, tmpLevel)) {
					this.saveNew(tmpLevel, true);
				}
			}
		}
	}

	/**
	 * Refresh order matters. The status list is fetched and written to its local file, then server
	 * clauses replace ZFOClauses and are written to per-status files. The local files are read
	 * into a new list, titles and then categories are sorted, the status list is reread from its
	 * file, and the detail rows are rebuilt. If ZFOClauses is still null at the end, no sorting
	 * happens and the detail list keeps its old rows.
	 */
	public void loadClauses() {
		if (ZFOClauses != null && ZFOClauses.size()>0) {
			ZFOClauses.clear();
		}
		// Fetched first so that files written during the server load, and later imports, see the
		// current status definitions.
		loadClauseStatusList();
		if (MainPanel._FromApplet) {
			this.loadServerClauses();
			this.loadLocalClauses();
		} else {
			this.loadServerClauses();
			this.loadLocalClauses();
		}

		// Titles are sorted inside each category first; categories are sorted in the second pass,
		// and the two passes do not depend on each other.
		if (ZFOClauses != null) {
			for (Reportable orep : ZFOClauses) {
				ClsLevel olev = (ClsLevel) orep;
				if (olev.Categories != null && olev.Categories.size()>0) {
					for (ClsCategories oCat : olev.Categories) {
						ArrayList<ClsTitle> tmpList = oCat.Titles;
						tmpList = sortTitle(tmpList);
						oCat.Titles = tmpList;
					}
				}
			}
			
			for (Reportable orep : ZFOClauses) {
				ClsLevel olev = (ClsLevel) orep;
				if (olev.Categories != null && olev.Categories.size()>0) {
					ArrayList<ClsCategories> tmpList = olev.Categories;
					tmpList = sort(tmpList);
					olev.Categories = tmpList;
				}
			}
			
			// Reads back the file written by loadClauseStatusList, so the local copy is used when
			// the service call failed.
			loadLocalClausesStatusList();
			fillClausesList();
		}
	}

	/**
	 * Sorts the list in place by lower-cased category name and returns the same list. When both
	 * names start with digits, the longer leading digit run sorts later. Example: "10 sale" goes
	 * after "9 buy", where plain text order would put it first. Equal-length runs, or a name not
	 * starting with a digit, fall back to String.compareTo: "12a" before "13a", "9 buy" before
	 * "appendix".
	 */
	public static ArrayList<ClsCategories> sort(ArrayList<ClsCategories> list) {
		Collections.sort(list, new Comparator() {

			private int stepCompare(String s1, String s2) {
				// The first element of the split is the leading digit run, or empty when the
				// string does not start with a digit.
				String[] integer1 = s1.split("[^0-9]");
				String[] integer2 = s2.split("[^0-9]");
				// A name made only of non-digits splits to an empty array, so this guard sends it
				// to plain text comparison.
				if (integer1.length > 0 && integer2.length > 0) {
					String strInt1 = integer1[0];
					String strInt2 = integer2[0];
					if (strInt1.trim().length() > 0
							&& strInt2.trim().length() > 0) {
						/*
						 * When both start with a number, the one with more
						 * leading digits is the bigger one; otherwise compare
						 * as text.
						 */
						if (integer1[0].trim().length() > integer2[0].trim()
								.length())
							return 1;
						else if (integer2[0].trim().length() > integer1[0]
								.trim().length()) {
							return -1;
						} else {
							return s1.compareTo(s2);
						}

					} else {
						return s1.compareTo(s2);
					}

				} else {
					return s1.compareTo(s2);
				}
			}

			// Uses the raw Comparator type, so a non-ClsCategories element fails with a
			// ClassCastException during sorting.
			public int compare(Object o1, Object o2) {
				ClsCategories tmpCat = (ClsCategories) o1;
				ClsCategories tmpCat1 = (ClsCategories) o2;
				int nRet = 0;
				nRet = stepCompare(tmpCat._strCategory.toLowerCase(),
						tmpCat1._strCategory.toLowerCase());
				return nRet;
			}
		});
		return list;
	}

	/**
	 * Applies the same leading-digit ordering as sort, to lower-cased title names, sorting in
	 * place and returning the same list.
	 */
	public static ArrayList<ClsTitle> sortTitle(ArrayList<ClsTitle> list) {
		Collections.sort(list, new Comparator() {
			private int stepCompare(String s1, String s2) {
				String[] integer1 = s1.split("[^0-9]");
				String[] integer2 = s2.split("[^0-9]");
				if (integer1.length > 0 && integer2.length > 0) {
					String strInt1 = integer1[0];
					String strInt2 = integer2[0];
					if (strInt1.trim().length() > 0
							&& strInt2.trim().length() > 0) {
						/*
						 * When both start with a number, the one with more
						 * leading digits is the bigger one; otherwise compare
						 * as text.
						 */
						if (integer1[0].trim().length() > integer2[0].trim()
								.length())
							return 1;
						else if (integer2[0].trim().length() > integer1[0]
								.trim().length()) {
							return -1;
						} else {
							return s1.compareTo(s2);
						}

					} else {
						return s1.compareTo(s2);
					}

				} else {
					return s1.compareTo(s2);
				}
			}

			public int compare(Object o1, Object o2) {
				ClsTitle tmpCat = (ClsTitle) o1;
				ClsTitle tmpCat1 = (ClsTitle) o2;
				int nRet = 0;
				nRet = stepCompare(tmpCat._strTitle.toLowerCase(),
						tmpCat1._strTitle.toLowerCase());
				return nRet;
			}
		});
		return list;
	}

	/**
	 * Returns null only when the factory itself cannot be created. A failure to set one of the
	 * parser features is printed and the builder is still built with the remaining settings. Every
	 * caller checks the result for null before parsing.
	 */
	private DocumentBuilder createDocBuilder() {
		DocumentBuilder _builder = null;
		DocumentBuilderFactory _factory= null;
		try {
			_factory = DocumentBuilderFactory
				.newInstance();
		} catch (FactoryConfigurationError e1) {
			return null;
		}
		// do not resolve external entities of imported files
		try {
			_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			_factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		// With entity expansion off, entity references stay as reference nodes in the tree instead
		// of being replaced by their content.
		_factory.setExpandEntityReferences(false);
		try {
			_builder = _factory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		return _builder;
	}

	/**
	 * Builds an empty document whose root is an "Object" element; every writer in this class
	 * appends its records under that root.
	 */
	private Document createDoc(File file) {
		Document doc = null;
		DocumentBuilder _builder = createDocBuilder(); 
		if (_builder!=null){
			doc = _builder.newDocument();
			Element object = doc.createElement("Object");
	        doc.appendChild(object);
		}
		return doc;
	}

	/**
	 * Serializes the document to the file through a default transformer; returns false when a
	 * transformer configuration or transform error is caught and printed.
	 */
	private boolean saveDoc(Document doc, File file) {
		boolean nRet = true;
		TransformerFactory tFactory = TransformerFactory.newInstance();
        Transformer transformer = null;
		try {
			transformer = tFactory.newTransformer();
		} catch (TransformerConfigurationException e1) {
			e1.printStackTrace();
			nRet = false;
		}
        DOMSource source = new DOMSource(doc);
        StreamResult result = null;
		// The target is given as a path string, so the file is created or overwritten at that
		// location.
		result = new StreamResult(file.getAbsolutePath());
        
        try {
			transformer.transform(source, result);
		} catch (TransformerException e) {
			e.printStackTrace();
			nRet = false;
		}
        
		return nRet;
		
	}
	
	/**
	 * Writes every in-memory level into one clauses.cls under _strZipForm; loadLocalClauses skips
	 * any file with that name, so this combined file is not read back by the per-status loader.
	 */
	public void save() {
		File file = new File(MainPanel._strZipForm + File.separator
				+ "clauses.cls");
		Document doc = createDoc(file);
		if (doc != null) {
			Element object = doc.getDocumentElement();
			if (ZFOClauses != null && ZFOClauses.size()>0) {
				for (Reportable reportable : ZFOClauses) {
					ClsLevel level = (ClsLevel) reportable;
					level.save(object, doc);
				}
			}
			saveDoc(doc, file);
		}
	}

	/**
	 * Writes the given levels into a file named after the status: memberclause to
	 * agentclauses.cls, globalclause to brokerclauses.cls, locationclause to officeclauses.cls,
	 * libraryclause to libraryclauses.cls. An empty level list still produces a file holding only
	 * the root element.
	 */
	private boolean SaveForExport(ArrayList<Reportable> SaveZFO,
			String PathToExport, String FileLevel) {
		boolean _res = true;
		String _officialName = "";
		if (FileLevel.equalsIgnoreCase("memberclause"))
			_officialName = "agentclauses";
		else if (FileLevel.equalsIgnoreCase("globalclause"))
			_officialName = "brokerclauses";
		else if (FileLevel.equalsIgnoreCase("locationclause"))
			_officialName = "officeclauses";
		else if (FileLevel.equalsIgnoreCase("libraryclause"))
			_officialName = "libraryclauses";
		// mkdir creates only the last directory of the path, so the parent of PathToExport must
		// already exist.
		File LocalDirectoryExport = new File(PathToExport);
		if (!LocalDirectoryExport.isDirectory()) {
			LocalDirectoryExport.mkdir();
		}
		File file = new File(PathToExport + File.separator + _officialName
				+ ".cls");
		Document doc = createDoc(file);
		if (doc != null) {
			if (SaveZFO != null && SaveZFO.size()>0) {
				Element object = doc.getDocumentElement();
				ClsLevel level = null;
				for (Reportable reportable : SaveZFO) {
					level = (ClsLevel) reportable;
					level.save(object, doc);
				}
			}
			_res = saveDoc(doc, file);
		}
		return _res;
	}

	/**
	 * Rewrites the file of the level's status with every in-memory level sharing that status.
	 * Example: saving one libraryclause level also writes all other library levels into
	 * libraryclause.cls. When an in-memory level matches by location and status, it replaces
	 * SaveLevel, so the server push sends the in-memory version.
	 */
	public void saveNew(ClsLevel SaveLevel, boolean _SaveOnLine) {
		File file = new File(PathToClauses + File.separator
				+ SaveLevel._strStatusName + ".cls");
		Document doc = createDoc(file);
		if (doc != null) {
			boolean isFound = false;
			Element object = doc.getDocumentElement();
			if (ZFOClauses != null && ZFOClauses.size()>0) {
				ClsLevel level = null;
				for (Reportable reportable : ZFOClauses) {
					level = (ClsLevel) reportable;
					// The swap happens before the status comparison below, so the matched level is
					// written once, through the in-memory list.
					if (!isFound && isLocationIDEqual(level, SaveLevel)) {
						SaveLevel = level;
						isFound = true;
					}
					if (level._strStatusName.trim().equalsIgnoreCase(
							SaveLevel._strStatusName.trim())) {
						level.save(object, doc);
					}
				}
			}
			// A level not yet in memory is appended after the existing levels of its status.
			if (!isFound) {
				SaveLevel.save(object, doc);
			}
			saveDoc(doc, file);
		}
		// Server push happens only in applet mode and only when the caller asks for it;
		// ImportClauses passes false and sends later.
		if (MainPanel._FromApplet && _SaveOnLine) {
			saveonServer(SaveLevel);
		}
	}
	
	/**
	 * Writes the level in its deletion form to deleteclause.txt, which saveonServer reads back and
	 * removes.
	 */
	public void saveForDelete(ClsLevel SaveLevel){
		File file = new File(PathToClauses + File.separator
				+ "deleteclause.txt");
		Document doc = createDoc(file);
		if (doc != null) {
			Element object = doc.getDocumentElement();
			SaveLevel.saveforDeleted(object, doc);
			saveDoc(doc, file);
		}

		
	}

	/**
	 * Sends the on-disk content of the level's status file to the service, so saveNew or
	 * saveSeperate must have written that file first. A level with no categories is sent through
	 * the delete call, built from deleteclause.txt. Returns the service's answer, or false when
	 * not in applet mode, when the directory or file is missing, or when a parse, transform or
	 * remote failure is caught.
	 */
	public boolean saveonServer(ClsLevel saveLevel) {
		boolean tmpResult = false;
		File directory = new File(PathToClauses);
		File file = new File(PathToClauses + File.separator
				+ saveLevel._strStatusName + ".cls");
		if (directory.exists()) {
			// An empty level means every clause of it was removed, so the deletion document is
			// written and sent instead of the status file.
			if(saveLevel.Categories.size()==0){
				this.saveForDelete(saveLevel);
				file = new File(PathToClauses + File.separator
						+ "deleteclause.txt");
			}
			// Outside applet mode nothing is sent, though the deletion file may still have been
			// written above.
			if (MainPanel._FromApplet && file.exists()) {
				try {
					DocumentBuilder _builder = createDocBuilder();
					if (_builder!=null){
						_xmlDocument = (Document) _builder.parse(file);
						if (_xmlDocument != null) {
							NodeList root = _xmlDocument
									.getElementsByTagName("Object");
							Node nodeClause = root.item(0);
							try {
								TransformerFactory transfac = TransformerFactory
										.newInstance();
								Transformer trans = transfac.newTransformer();
								trans.setOutputProperty(
										OutputKeys.OMIT_XML_DECLARATION, "yes");
								trans.setOutputProperty(OutputKeys.INDENT, "yes");

								StringWriter sw = new StringWriter();
								StreamResult result = new StreamResult(sw);
								DOMSource source = new DOMSource(nodeClause);
								trans.transform(source, result);
								String xmlString = sw.toString();
								// Removing the root wrapper leaves only the ZFOClause elements;
								// because the whole status file is sent, every level of that
								// status goes to the service, not just saveLevel.
								xmlString = xmlString
										.replaceFirst("<Object>", "");
								xmlString = xmlString.replaceFirst("</Object>", "");
								// For a deletion the first ZFOClause opening tag, with its line
								// break in either "\n" or "\r\n" form from indenting, and the
								// first closing tag are stripped too.
								if (saveLevel.Categories.size()==0){
									xmlString = xmlString.replaceFirst("<ZFOClause>\r?\n", "");
									xmlString = xmlString.replaceFirst("</ZFOClause>", "");
									tmpResult = MainPanel.get_webService().deleteZFOClauses(
										xmlString);
								}else{
									tmpResult = MainPanel.get_webService().saveZFOClauses(
											xmlString);
								}
								
								result = null;
								sw.close();
								sw = null;
							} catch (TransformerException e) {
								e.printStackTrace();
							} catch (RemoteCallFailure e) {
								System.out.println(e.getMessage());
								e.printStackTrace();
							}
						}
					}
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					JOptionPane.showMessageDialog(
							this._mainPanel,
							Resources.global.getString("FILE")
									+ file.getAbsolutePath()
									+ Resources.global.getString("NOT_FOUND"));
					e.printStackTrace();
				}
			}
		}
		// The deletion file is removed on every path, so it never survives into the next call.
		file = new File(PathToClauses + File.separator+ "deleteclause.txt");
		if (file.exists()){
			file.delete();
		}
		return tmpResult;
	}

	/**
	 * Writes in-memory levels back to per-status files: in applet mode every level, otherwise only
	 * library levels. Library and location levels write a file holding all levels of their status;
	 * other levels write a file with just themselves. File names come from the level's toString,
	 * and a missing clauses directory is created first, with an error dialog if that fails.
	 */
	public void saveSeperate() {
		if (ZFOClauses != null && ZFOClauses.size()>0) {
			for (Reportable reportable : ZFOClauses) {
				File newDirectory = new File(PathToClauses);
				boolean success = true;
				if (!newDirectory.exists())
				{
					success = newDirectory.mkdirs();
					if (!success)
					{
						JOptionPane.showMessageDialog(MainPanel.getInstance()._FrameOwner,
								  Resources.global.getString("ERROR_CREATING_DIR") + "\n" + PathToClauses,
								  Resources.global.getString("ERROR"),
								  JOptionPane.ERROR_MESSAGE);

					}
				}
				if (success == true) {
					    boolean LibProceed = false;
						ClsLevel level = (ClsLevel) reportable;
						// Outside applet mode only library levels are written, so local files for
						// the other statuses are left as they are.
						if (MainPanel._FromApplet || level._strStatusName.equalsIgnoreCase("libraryclause")) {
							File file = new File(PathToClauses + File.separator
									+ reportable.toString() + ".cls");
							Document doc = createDoc(file);
							if (doc != null) {
								Element object = doc.getDocumentElement();
								
								// Collecting all levels of the status keeps a file whose name
								// several levels share from holding only the last one written.
								if (level._strStatusName.equalsIgnoreCase("libraryclause") && !LibProceed){
									LibProceed = true;
									for (Reportable reportable1 : ZFOClauses) {
										ClsLevel level1 = (ClsLevel) reportable1;
										if (level1._strStatusName.equalsIgnoreCase("libraryclause"))
											level1.save(object, doc);
									}
								} else if (level._strStatusName.equalsIgnoreCase("locationclause") && !LibProceed) {
									LibProceed = true;
									for (Reportable reportable1 : ZFOClauses) {
										ClsLevel level1 = (ClsLevel) reportable1;
										if (level1._strStatusName.equalsIgnoreCase("locationclause"))
											level1.save(object, doc);
									}
								} else {
								    level.save(object, doc);
								}
							    saveDoc(doc, file);
							}
						}
				}
			}
		}
	}

	/**
	 * Replaces ZFOClauses with a new list and fills it from every .cls file in the clauses
	 * directory except the status list and clauses.cls. When the directory does not exist, the
	 * current list is kept unchanged. A parse error is printed; an IO error also shows a "file not
	 * found" dialog, and loading continues with the next file.
	 */
	private void loadLocalClauses() {

		File directory = new File(PathToClauses);
		if (directory.exists()) {
			ZFOClauses= new ArrayList<Reportable>();
			// Filter matches names ending in "cls" without checking for a dot, so deleteclause.txt
			// is never picked up.
			File[] files = directory.listFiles(new Filter());
	        for(File file: files) {
	        	// Both excluded files carry the same extension but a different content shape.
	        	if (!file.getName().equalsIgnoreCase("clausesStatusList.cls")
	        			&& !file.getName().equalsIgnoreCase("clauses.cls")) {
		        	if (file.exists()) {
						try {
							DocumentBuilder _builder=createDocBuilder();
							if (_builder!=null){
								_xmlDocument = (Document) _builder.parse(file);
								if (_xmlDocument != null) {
									NodeList root = _xmlDocument
											.getElementsByTagName("Object");
									Node nodeClause = root.item(0);
									this.loadClauses(nodeClause);
								}
							}
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							JOptionPane.showMessageDialog(
									this._mainPanel,
									Resources.global.getString("FILE")
											+ file.getAbsolutePath()
											+ Resources.global
													.getString("NOT_FOUND"));
							e.printStackTrace();
						}
		        	}
	        	}
	        }
		}
	}

	/**
	 * In applet mode every .cls file in the clauses directory is deleted first, so the local files
	 * end up mirroring the server. The clauses are then fetched; a remote failure is ignored. When
	 * the service returns data, ZFOClauses is replaced by the parsed levels, which saveSeperate
	 * writes back as per-status files for loadLocalClauses to read next.
	 */
	private void loadServerClauses() {
		File directory = new File(PathToClauses);
		if (directory.exists()) {
			File[] files = directory.listFiles(new Filter());
			// Outside applet mode the local files are kept, and saveSeperate overwrites only the
			// library files.
			if (MainPanel._FromApplet) {
				for (File file : files) {
					try {
						file.delete();
					} catch (Exception e) {
					}
				}

			}
		}
		Node zfoClauseNode = null;
		try {
			zfoClauseNode = MainPanel.get_webService().getZFOClauses();
		} catch (RemoteCallFailure e) {
			
		}
		
		// With no server data, ZFOClauses keeps whatever it held, and loadLocalClauses decides the
		// final content.
		if (zfoClauseNode != null) {
			ZFOClauses = new ArrayList<Reportable>();
			this.loadClauses(zfoClauseNode);
			this.saveSeperate();
		}
	}

	/**
	 * A remote failure is ignored and the status list keeps its previous content; on success the
	 * list is rebuilt and written to the local file.
	 */
	private void loadClauseStatusList() {
		Node zfoClauseNode = null;
		try {
			zfoClauseNode = MainPanel.get_webService().getZFOClausesStatusList();
		} catch (RemoteCallFailure e) {
			
		}
		
		// Only a returned node rebuilds the list, so an empty or failed call never clears it.
		if (zfoClauseNode != null) {
			this.loadClausesStatusList(zfoClauseNode);
		}
	}

	/**
	 * Rebuilds the status list from clausesStatusList.cls under _strZipForm; because the rebuild
	 * ends by saving, the file is rewritten with the content just read. A missing file leaves the
	 * list as it is.
	 */
	private void loadLocalClausesStatusList() {
		File file = new File(MainPanel._strZipForm + File.separator
				+ "clausesStatusList.cls");
		if (file.exists()) {
			try {
				DocumentBuilder _builder = createDocBuilder(); 
				if (_builder!=null){
					_xmlDocument = (Document) _builder.parse(file);
					if (_xmlDocument != null) {
						NodeList root = _xmlDocument
								.getElementsByTagName("Object");
						Node nodeClause = root.item(0);
						this.loadClausesStatusList(nodeClause);
					}
				}
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				JOptionPane
						.showMessageDialog(
								this._mainPanel,
								Resources.global.getString("FILE")
										+ file.getAbsolutePath()
										+ Resources.global.getString("NOT_FOUND"));
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds one status per clsStatusClass element; a missing child element leaves that field at
	 * the clsClauseStatus default. The result replaces the list and is written to the local status
	 * file.
	 */
	private void loadClausesStatusList(Node zfoClauseNode) {
		this.ClausesStatusList = new ArrayList<Reportable>();
		ArrayList<Node> clausules = ClsXmlDocument.getNodeList(zfoClauseNode, "", "clsStatusClass");
		for (Node zfoNode : clausules) {
			Node statusId = ClsXmlDocument.getSingleNode(zfoNode,"StatusId");
			clsClauseStatus level = new clsClauseStatus();
			if (statusId != null) {
				level._strStatusId = statusId.getTextContent();
			}

			Node statusClass = ClsXmlDocument.getSingleNode(zfoNode,"Class");
			if (statusClass != null) {
				level._strClass = statusClass.getTextContent();
			}

			Node name = ClsXmlDocument.getSingleNode(zfoNode,"Name");
			if (name != null) {
				level._strName = name.getTextContent();
			}

			Node type = ClsXmlDocument.getSingleNode(zfoNode,"Description");
			if (type != null) {
				level._strDescription = type.getTextContent();
			}
			this.ClausesStatusList.add(level);
		}
		// This save is what lets loadLocalClausesStatusList work offline after one successful
		// service call.
		this.SaveClausesStatusList();
	}

	/**
	 * Writes the list under an "Object" root; an empty or null list writes nothing, so an earlier
	 * file is kept.
	 */
	public void SaveClausesStatusList() {
		File file = new File(MainPanel._strZipForm + File.separator
				+ "clausesStatusList.cls");
		Document doc = createDoc(file);
		if (doc != null) {
			if (ClausesStatusList != null && ClausesStatusList.size() > 0) {
				Element object = doc.getDocumentElement();
				clsClauseStatus level = null;
				for (Reportable reportable : ClausesStatusList) {
					level = (clsClauseStatus) reportable;
					level.save(object, doc);
				}
				saveDoc(doc, file);
			}
		}
		file = null;
	}

	/**
	 * Turns entity text back into characters: the five XML entities, an "&#x40;" reference, and
	 * decimal references for ®, © and §. Empty input is returned as is.
	 */
	public static String xmlDecode(String dataIN){
		 if(dataIN.length() != 0){
			 // Ampersand is handled before the other entities.
			 dataIN = dataIN.replace("&amp;", "&");
			 dataIN = dataIN.replace("&#x40;", "@");
			 dataIN = dataIN.replace("&lt;", "<");
			 dataIN = dataIN.replace("&gt;", ">");
			 dataIN = dataIN.replace("&quot;", "\"");
			 dataIN = dataIN.replace("&apos;", "'");
			 dataIN = dataIN.replace("&apos;","\u2019");
			 // codePointAt gives the decimal code point, so the searched text is the decimal
			 // reference; for ® (U+00AE, 174) that is "&#174;".
			 int nASC="\u00ae".codePointAt(0);  //®
			 dataIN = dataIN.replace("&#"+nASC+";","\u00ae");
			 nASC="\u00a9".codePointAt(0);			 //©
			 dataIN = dataIN.replace("&#"+nASC+";","\u00a9");
			 nASC="\u00a7".codePointAt(0);			 //§
			 dataIN = dataIN.replace("&#"+nASC+";","\u00a7");
		}
		return dataIN; 
	}
	
	
	
	/**
	 * Each ZFOClause element is one row with level fields and at most one category, title and
	 * text. Rows are grouped by level, where toString, library name and location id must all
	 * match, and by exactly equal category name. Example: rows member/Sale/A, member/Sale/B,
	 * member/Rent/C give one level with Sale [A, B] and Rent [C]. ZFOClauses must be non-null;
	 * both callers create a new list first.
	 */
	private void loadClauses(Node zfoClauseNode) {
		String nLevel="";
		// The empty path argument is passed as given to ClsXmlDocument.getNodeList.
		ArrayList<Node> clausules = ClsXmlDocument.getNodeList(zfoClauseNode, "", "ZFOClause");
		for (Node zfoNode : clausules) {
			Node libName = ClsXmlDocument.getSingleNode(zfoNode,"LibraryName");
			ClsLevel level = new ClsLevel();
			if (libName != null) {
				level._strLibraryName = libName.getTextContent();
			}

			Node suportId = ClsXmlDocument.getSingleNode(zfoNode,"SupportId");
			if (suportId != null) {
				level._strSupportId = suportId.getTextContent();
			}

			Node version = ClsXmlDocument.getSingleNode(zfoNode,"Version");
			if (version != null) {
				level._strVersion = version.getTextContent();
			}

			Node type = ClsXmlDocument.getSingleNode(zfoNode,"Type");
			if (type != null) {
				level._strType = type.getTextContent();
			}

			type = ClsXmlDocument.getSingleNode(zfoNode,"StatusId");
			if (type != null) {
				level._strStatusId = type.getTextContent();
			}

			type = ClsXmlDocument.getSingleNode(zfoNode,"StatusClass");
			if (type != null) {
				level._strStatusClass = type.getTextContent();
			}

			type = ClsXmlDocument.getSingleNode(zfoNode,"StatusName");
			if (type != null) {
				level._strStatusName = type.getTextContent();
				// nLevel is not reset per row, so a row without StatusName tags its category and
				// title with the previous row's status.
				nLevel = level._strStatusName;
			}

			type = ClsXmlDocument.getSingleNode(zfoNode,"ParentNode");
			if (type != null) {
				level._strParentNode = type.getTextContent();
			}

			type = ClsXmlDocument.getSingleNode(zfoNode,"LibraryId");
			if (type != null) {
				level._strLibraryId = type.getTextContent();
			}

			type = ClsXmlDocument.getSingleNode(zfoNode,"LocationId");
			if (type != null) {
				level._strLocationId = type.getTextContent();
			}

			type = ClsXmlDocument.getSingleNode(zfoNode,"MemberId");
			if (type != null) {
				level._strMemberId = type.getTextContent();
			}

			type = ClsXmlDocument.getSingleNode(zfoNode,"Description");
			if (type != null) {
				level._strDescription = type.getTextContent();
			}

			Node categoryNode = ClsXmlDocument.getSingleNode(zfoNode,"Category");
			if (categoryNode != null) {
		    	String strCategory = categoryNode.getTextContent();
		    	// Category, title and text are decoded here, so in-memory values hold plain
		    	// characters rather than entity text.
		    	strCategory = xmlDecode(strCategory); 
    			if (strCategory.length()>0) {
					ClsCategories category = new ClsCategories();
					category._strCategory = strCategory;
					category._strLevel = nLevel;
					ClsTitle oTitle = new ClsTitle();
					oTitle._strLevel = nLevel;
					oTitle._strCategory = strCategory;
					Node titleNode = ClsXmlDocument.getSingleNode(zfoNode,
							"Title");
					if (titleNode != null) {
						String strtitle = titleNode.getTextContent();
						strtitle = xmlDecode(strtitle);
						oTitle._strTitle = strtitle;
					}
					Node textNode = ClsXmlDocument.getSingleNode(zfoNode, "Text");
					if (textNode != null) {
						String strtext = textNode.getTextContent();
						strtext = xmlDecode(strtext);
						oTitle._strText = strtext;
					}
					// A title is added to an existing category even if an equal title is already
					// there; duplicates in the source rows stay duplicates.
					boolean foundLevel = false;
					for (Reportable reportable : ZFOClauses) {
						ClsLevel lv = (ClsLevel) reportable;
						// Location id is part of the key, so the same status at two locations
						// becomes two levels.
						if (lv.toString().equalsIgnoreCase(level.toString())
								&& lv._strLibraryName
										.equalsIgnoreCase(level._strLibraryName)
								&& lv._strLocationId
										.equalsIgnoreCase(level._strLocationId)) {
							foundLevel = true;
							ClsCategories selCategory = null;
							boolean foundCategory = false;
							for (int j = 0; j < lv.Categories.size(); j++) {
								selCategory = (ClsCategories) lv.Categories
										.get(j);
								// Category names are compared case-sensitively here, unlike the
								// merges during import.
								if (selCategory._strCategory
										.equals(category._strCategory)) {
									foundCategory = true;
									break;
								}
							}
							if (!foundCategory) {
								category.Titles.add(oTitle);
								lv.Categories.add(category);
							} else {
								selCategory.Titles.add(oTitle);
							}
							break;
						}
					}
					if (!foundLevel) {
						category.Titles.add(oTitle);
						level.Categories.add(category);
						ZFOClauses.add(level);
					}
				} else{
					// A row with an empty category adds a level with no categories, and it is not
					// grouped with existing levels; a row without a Category element adds nothing.
					ZFOClauses.add(level);
				}
	       }
		}
	}

	/**
	 * Fills the given list from ZFOClause rows, using the same grouping as loadClauses(Node) with
	 * three differences. Values are not passed through xmlDecode, levels are grouped without
	 * comparing location id, and rows whose category is empty are dropped.
	 */
	private void loadImportClauses(Node zfoClauseNode, ArrayList<Reportable> ImportClauses)
	throws IOException {
		try {
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");

			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(zfoClauseNode);
			trans.transform(source, result);
			
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		
		String nLevel="";
		// Rows are read from the node passed in, which AddJavaClauses takes from the first
		// "Object" element of the import file.
		ArrayList<Node> clausules = ClsXmlDocument.getNodeList(zfoClauseNode, "", "ZFOClause");
		
		for (Node zfoNode : clausules) {
						
			Node libName = ClsXmlDocument.getSingleNode(zfoNode,"LibraryName");
			
			ClsLevel level = new ClsLevel();
			if (libName != null) {
				level._strLibraryName = libName.getTextContent();
			}

			Node suportId = ClsXmlDocument.getSingleNode(zfoNode,"SupportId");
			if (suportId != null) {
				level._strSupportId = suportId.getTextContent();
			}

			Node version = ClsXmlDocument.getSingleNode(zfoNode,"Version");
			if (version != null) {
				level._strVersion = version.getTextContent();
			}

			Node type = ClsXmlDocument.getSingleNode(zfoNode,"Type");
			if (type != null) {
				
				level._strType = type.getTextContent();
			}

			type = ClsXmlDocument.getSingleNode(zfoNode,"StatusId");
			if (type != null) {
				level._strStatusId = type.getTextContent();
			}

			type = ClsXmlDocument.getSingleNode(zfoNode,"StatusClass");
			if (type != null) {
				level._strStatusClass = type.getTextContent();
			}

			type = ClsXmlDocument.getSingleNode(zfoNode,"StatusName");
			if (type != null) {
				level._strStatusName = type.getTextContent();
				nLevel = level._strStatusName;
			}

			type = ClsXmlDocument.getSingleNode(zfoNode,"ParentNode");
			if (type != null) {
				level._strParentNode = type.getTextContent();
			}

			type = ClsXmlDocument.getSingleNode(zfoNode,"LibraryId");
			if (type != null) {
				level._strLibraryId = type.getTextContent();
			}

			type = ClsXmlDocument.getSingleNode(zfoNode,"LocationId");
			if (type != null) {
				level._strLocationId = type.getTextContent();
			}

			type = ClsXmlDocument.getSingleNode(zfoNode,"MemberId");
			if (type != null) {
				level._strMemberId = type.getTextContent();
			}

			type = ClsXmlDocument.getSingleNode(zfoNode,"Description");
			if (type != null) {
				level._strDescription = type.getTextContent();
			}

			Node categoryNode = ClsXmlDocument.getSingleNode(zfoNode,"Category");
			if (categoryNode != null) {
		    	String strCategory = categoryNode.getTextContent();
    			// A level with no category is not added, so an import file made only of empty
    			// levels produces an empty list.
    			if (strCategory.length()>0) {
					ClsCategories category = new ClsCategories();
					category._strCategory = strCategory;
					category._strLevel = nLevel;
					ClsTitle oTitle = new ClsTitle();
					oTitle._strLevel = nLevel;
					oTitle._strCategory = strCategory;
					Node titleNode = ClsXmlDocument.getSingleNode(zfoNode,
							"Title");
					if (titleNode != null) {
						oTitle._strTitle = titleNode.getTextContent();
					}
					Node textNode = ClsXmlDocument.getSingleNode(zfoNode, "Text");
					if (textNode != null) {
						oTitle._strText = textNode.getTextContent();
					}
					boolean foundLevel = false;
					for (Reportable reportable : ImportClauses) {
						ClsLevel lv = (ClsLevel) reportable;
						// Grouping by toString and library name only, so import rows for the same
						// status at different locations merge into one level.
						if (lv.toString().equalsIgnoreCase(level.toString())
								&& lv._strLibraryName
										.equalsIgnoreCase(level._strLibraryName)) {
							foundLevel = true;
							ClsCategories selCategory = null;
							boolean foundCategory = false;
							for (int j = 0; j < lv.Categories.size(); j++) {
								selCategory = (ClsCategories) lv.Categories
										.get(j);
								if (selCategory._strCategory
										.equals(category._strCategory)) {
									foundCategory = true;
									break;
								}
							}
							if (!foundCategory) {
								category.Titles.add(oTitle);
								lv.Categories.add(category);
							} else {
								selCategory.Titles.add(oTitle);
							}
							break;
						}
					}
					if (!foundLevel) {
						category.Titles.add(oTitle);
						level.Categories.add(category);
						ImportClauses.add(level);
					}
				}
	       }
		}
	}

	/**
	 * Sorts detail rows in place by category and then by title, using the same leading-digit
	 * ordering as sort, and returns the same list.
	 */
	public static ArrayList<Reportable> sortDetails(ArrayList<Reportable> list) {
		Collections.sort(list, new Comparator() {

			private int stepCompare(String s1, String s2) {
				String[] integer1 = s1.split("[^0-9]");
				String[] integer2 = s2.split("[^0-9]");
				if (integer1.length > 0 && integer2.length > 0) {
					String strInt1 = integer1[0];
					String strInt2 = integer2[0];
					if (strInt1.trim().length() > 0
							&& strInt2.trim().length() > 0) {
						/*
						 * When both start with a number, the one with more
						 * leading digits is the bigger one; otherwise compare
						 * as text.
						 */
						if (integer1[0].trim().length() > integer2[0].trim()
								.length())
							return 1;
						else if (integer2[0].trim().length() > integer1[0]
								.trim().length()) {
							return -1;
						} else {
							return s1.compareTo(s2);
						}

					} else {
						return s1.compareTo(s2);
					}

				} else {
					return s1.compareTo(s2);
				}
			}

			public int compare(Object o1, Object o2) {
				ClsClausesDetail tmpCat = (ClsClausesDetail) o1;
				ClsClausesDetail tmpCat1 = (ClsClausesDetail) o2;
				int nRet = 0;
				nRet = stepCompare(tmpCat._strCategory.toLowerCase(),
						tmpCat1._strCategory.toLowerCase());
				// Title decides only between rows whose categories compare equal.
				if (nRet == 0) {
					nRet = stepCompare(tmpCat._strTitle.toLowerCase(),
							tmpCat1._strTitle.toLowerCase());
				}
				return nRet;
			}
		});
		return list;
	}

	/**
	 * Flattens every title of every level into a ClsClausesDetail row that copies the level's
	 * fields. The rows are sorted by category and title, then regrouped in status order member,
	 * global, location, library. Example: [global "1 A", member "2 B"] sort as "1 A", "2 B" and
	 * end as member "2 B", global "1 A". Rows with any other status name are left out of the final
	 * list.
	 */
	private void fillClausesList() {
		if (ZFOClauses != null) {
			this.clauses.clear();
			ClsLevel level = null;
			ClsCategories cat = null;
			ClsTitle title = null;
			for (Reportable reportable : ZFOClauses) {
				level = (ClsLevel) reportable;
				for (int i = 0; i < level.Categories.size(); i++) {
					cat = (ClsCategories) level.Categories.get(i);
					for (int j = 0; j < cat.Titles.size(); j++) {
						title = (ClsTitle) cat.Titles.get(j);
						ClsClausesDetail clauseDet = new ClsClausesDetail();
						clauseDet._strLibraryName = level._strLibraryName;
						clauseDet._strVersion = level._strVersion;
						clauseDet._strTitle = title._strTitle;
						clauseDet._strCategory = ((ClsCategories) level.Categories
								.get(i))._strCategory;
						clauseDet._strStatusId = level._strStatusId;
						clauseDet._strStatusClass = level._strStatusClass;
						clauseDet._strStatusName = level._strStatusName;
						clauseDet._strSupportId = level._strSupportId;
						clauseDet._strParentNode = level._strParentNode;
						clauseDet._strLibraryId = level._strLibraryId;
						clauseDet._strLocationId = level._strLocationId;
						clauseDet._strMemberId = level._strMemberId;
						clauseDet._strDescription = level._strDescription;
						this.clauses.add(clauseDet);
					}
				}
			}
			// Sorting first means the regrouping below, which keeps encounter order, leaves each
			// status block in category and title order.
			this.clauses = sortDetails(clauses);
			ArrayList<Reportable> tmpclauses = new ArrayList<Reportable>();
			String tmpClauseLevel="";
			// Four passes over the sorted rows, one per status, fix the block order.
			for (int kkk=0;kkk<4;kkk++){
				if (kkk==0)
				  tmpClauseLevel="memberclause";
				else if (kkk==1)
					tmpClauseLevel="globalclause";
				else if (kkk==2)
					tmpClauseLevel="locationclause";
				else if (kkk==3)
					tmpClauseLevel="libraryclause";
				
				for (Reportable reportable : clauses) {
					ClsClausesDetail ol = (ClsClausesDetail) reportable;
					if (ol != null) {
						if (ol._strStatusName.equalsIgnoreCase(tmpClauseLevel)) {
							tmpclauses.add(reportable);
						}
					}
				}
			}
			// The new list replaces the field, so references obtained earlier through
			// getClausesList stop changing.
			clauses = tmpclauses;
		}
	}

	/**
	 * The given list becomes the live list itself; later loads replace it rather than change it.
	 */
	public void setZFOClauses(ArrayList<Reportable> clauses) {
		this.ZFOClauses = clauses;
	}

	/**
	 * Loads when nothing is in memory yet or when Upload forces a refresh. The localized "ALL"
	 * level is then inserted at index 0 if no level carries that name yet. This entry stays in
	 * ZFOClauses, so later loops over the list also see a level with no categories.
	 */
	public ArrayList<Reportable> getZFOClauses(boolean Upload) {
		if (ZFOClauses == null || Upload) {
			this.loadClauses();
		}
		if (ZFOClauses != null) {
			boolean isAll = false;
			for (Reportable reportable : ZFOClauses) {
				ClsLevel level = (ClsLevel) reportable;
				// Matching is by the localized text, so the check relies on the same resource
				// string that is inserted below.
				if (level._strStatusName.equalsIgnoreCase(Resources.global
						.getString("ALL"))) {
					isAll = true;
					break;
				}
			}
			if (!isAll) {
				ClsLevel level = new ClsLevel();
				level._strStatusName = Resources.global.getString("ALL");
				ZFOClauses.add(0, level);
			}
		}
		return ZFOClauses;
	}

	/**
	 * Reads only the local status file on first use; the service is queried only through
	 * loadClauses.
	 */
	public ArrayList<Reportable> getClausesStatusList() {
		if (ClausesStatusList == null) {
			this.loadLocalClausesStatusList();
		}
		return ClausesStatusList;
	}

	public ArrayList<Reportable> getClausesList() {
		return clauses;
	}
	
	
	/**
	 * Accepts names ending in "cls", case-sensitively and without requiring a dot, e.g.
	 * "member.cls" but not "member.CLS".
	 */
	class Filter implements FileFilter{
        public boolean accept(File file){
        return file.getName().endsWith("cls");
        }
    }

}
