/*
 * Parses an XML file with the platform DOM parser and keeps the version attribute of its root
 * element until getVersion reads it.
 */
package cn.uc.paysdk.config;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an entry.xml: its root element carries the SDK version in the attribute "version".
 */
public class ConfigReader {

	private String version;

	/**
	 * Must run before getVersion, which gives null until then; any parse or I/O failure is thrown
	 * to the caller, and FileHelper.readVersion turns that into null.
	 */
	public void parse(String xmlPath) throws Exception {
		version = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xmlPath))
				.getDocumentElement().getAttribute("version");
	}

	/**
	 * The version of the parsed file; empty when it has none.
	 */
	public String getVersion() {
		return version;
	}
}
