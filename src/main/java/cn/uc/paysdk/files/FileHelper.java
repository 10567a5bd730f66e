/*
 * Reads the version of an entry.xml through ConfigReader, turning any failure into null, and
 * deletes a single file or a whole folder tree.
 */
package cn.uc.paysdk.files;

import cn.uc.paysdk.config.ConfigReader;

import java.io.File;

public class FileHelper {

	/**
	 * The version in the entry.xml at xmlPath, or null when the file is missing or cannot be read.
	 */
	public static String readVersion(String xmlPath) {
		try {
			ConfigReader reader = new ConfigReader();
			reader.parse(xmlPath);
			return reader.getVersion();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public static void delete(String path) {
		delete(new File(path));
	}

	/**
	 * Works depth first, so the children go before their folder, because a folder that still holds
	 * files cannot be deleted. listFiles gives null for a plain file, which ends the recursion. A
	 * failed delete is ignored.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
