package com.ixvino.android.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtils {

	private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|amp|lt|gt|quot|apos|nbsp);");

	/**
	 * Replaces numeric entities and the named ones amp, lt, gt, quot, apos and nbsp by their
	 * characters, so "caf&#233; &amp; th&eacute;" gives "café & th&eacute;": other names are
	 * left as they are. Each entity is decoded once, so "&amp;lt;" gives "&lt;".
	 */
	public static String decodeHtmlEntities(String html) {
		if (html == null)
			return null;
		Matcher m = ENTITY.matcher(html);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			String c;
			if (name.startsWith("#x") || name.startsWith("#X"))
				c = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
			else if (name.startsWith("#"))
				c = new String(Character.toChars(Integer.parseInt(name.substring(1))));
			else
				c = name.equals("amp") ? "&" : name.equals("lt") ? "<" : name.equals("gt") ? ">"
						: name.equals("quot") ? "\"" : name.equals("apos") ? "'" : "\u00A0";
			m.appendReplacement(out, Matcher.quoteReplacement(c));
		}
		m.appendTail(out);
		return out.toString();
	}
}
