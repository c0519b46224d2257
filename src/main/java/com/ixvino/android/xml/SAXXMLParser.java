package com.ixvino.android.xml;

import android.util.Log;

import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

public class SAXXMLParser {

	/**
	 * Feeds the stream to the handler; a malformed document stops the parse where it breaks, with
	 * what the handler took before kept, and is logged.
	 */
	public static void parse(InputStream is, DefaultHandler handler) {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(is, handler);
		} catch (Exception e) {
			Log.e(SAXXMLParser.class.getName(), "Error while parsing XML", e);
		}
	}
}
