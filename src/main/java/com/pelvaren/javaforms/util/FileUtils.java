/*
 * Reads and writes whole text files through static helpers. Each String overload wraps the path in
 * a File and delegates to the File overload, so the two behave alike.
 */
package com.pelvaren.javaforms.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class FileUtils {

	public static String ReadAllText(String fileName) throws IOException
	{
		File file = new File(fileName);
		return ReadAllText(file);
	}
	
	/**
	 * Puts the platform line separator only between lines, so a trailing line break is dropped:
	 * "a\nb\n" comes back as "a" + separator + "b", and an empty file gives "". The file is
	 * decoded with the default charset, and an error on close is printed rather than thrown.
	 */
	public static String ReadAllText(File file) throws IOException
	{
		StringBuilder contents = new StringBuilder();
		BufferedReader input =  new BufferedReader(new FileReader(file));
		try {
			String line = null;
			String newline = System.getProperty("line.separator");
			String pre = "";
			while (( line = input.readLine()) != null){
				contents.append(pre);
				contents.append(line);
				pre = newline;
			}
		}
		finally {
			try {
				input.close();
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return contents.toString();
	}	


	public static void WriteAllText(String fileName, String text) throws IOException
	{
		File file = new File(fileName);
		WriteAllText(file, text);
	}
	
	/**
	 * Replaces any existing content and uses the default charset; the writer is closed even when
	 * the write fails.
	 */
	public static void WriteAllText(File file, String text) throws IOException
	{
		Writer output = new BufferedWriter(new FileWriter(file));
		try {
			output.write( text );
		}
		finally {
			output.close();
		}
	}
	
}
