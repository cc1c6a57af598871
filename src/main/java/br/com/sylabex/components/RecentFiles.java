/*
 * Keeps a most-recent-first list of at most MAX_RECENT_FILE files and stores it as one absolute
 * path per line in ZipFormRecentFiles.txt under MainPanel._strZipForm. load() appends saved paths,
 * addPath() inserts new ones at the front, and save() rewrites the whole file.
 */
package br.com.sylabex.components;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.Scanner;

public class RecentFiles {
	private LinkedList<File> _recentPathFiles;
	public static int MAX_RECENT_FILE = 6;
	private MainPanel _mainPanel;
	

	public RecentFiles(MainPanel mainPanel) {
		_recentPathFiles = new LinkedList<File>();
		_mainPanel = mainPanel;
	}
	

	/**
	 * A path already in the list stays where it is and is not moved to the front. A new path goes
	 * first, and once the list grows past the limit (7 entries with the default 6) the oldest is
	 * dropped.
	 */
	public void addPath(File path) {
		if (_recentPathFiles.contains(path) == false) {
			_recentPathFiles.addFirst(path);
		
			if (_recentPathFiles.size() > MAX_RECENT_FILE) {
				_recentPathFiles.removeLast();
			}
		}
	}
	
	public void save() {
		File file = new File(MainPanel._strZipForm + File.separator
				+ "ZipFormRecentFiles.txt");
		
		try {
			PrintStream ps = new PrintStream(file);
			for (File p : _recentPathFiles) {
				ps.println(p.getAbsolutePath());
			}
			ps.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void load() {
		File file = new File(MainPanel._strZipForm + File.separator
				+ "ZipFormRecentFiles.txt");
		
		if (file.exists()) {
			try {
				Scanner scan = new Scanner(file);
			
				while (scan.hasNextLine()) {
					String path = scan.nextLine();
					// Appends in file order with no duplicate check or size limit, so loading into
					// a non-empty list adds entries after the existing ones.
					_recentPathFiles.add(new File(path));
				}
				
				scan.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		file = null;
	}



	public Object[] getRecentFiles() {
		return _recentPathFiles.toArray();
	}


	/**
	 * Returns null for i at or beyond the size; a negative i reaches LinkedList.get, which throws
	 * IndexOutOfBoundsException.
	 */
	public File getAt(int i) {
		if (i < _recentPathFiles.size()) {
			return _recentPathFiles.get(i);
		}
		
		return null;
	}
}
