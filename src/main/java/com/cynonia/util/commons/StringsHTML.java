/*
 * Holds one string helper that decodes a fixed set of named HTML entities.
 */
package com.cynonia.util.commons;

public class StringsHTML {
	
	/**
	 * Reemplaza las entidades HTML de vocales acentuadas y e\u00f1es por sus caracteres.
	 */
	public String replaceAcutesHTML(String str) {
		// replaceAll treats its first argument as a regex, but these entity names contain no
		// special characters and so match literally; a null str throws NullPointerException.
		str = str.replaceAll("&aacute;", "\u00E1");
		str = str.replaceAll("&eacute;", "\u00E9");
		str = str.replaceAll("&iacute;", "\u00ED");
		str = str.replaceAll("&oacute;", "\u00F3");
		str = str.replaceAll("&uacute;", "\u00FA");
		str = str.replaceAll("&Aacute;", "\u00C1");
		str = str.replaceAll("&Eacute;", "\u00C9");
		str = str.replaceAll("&Iacute;", "\u00CD");
		str = str.replaceAll("&Oacute;", "\u00D3");
		str = str.replaceAll("&Uacute;", "\u00DA");
		str = str.replaceAll("&ntilde;", "\u00F1");
		str = str.replaceAll("&Ntilde;", "\u00D1");
		return str;
	}

}
