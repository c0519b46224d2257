package com.ixvino.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Plain Java string, stream and number helpers shared by the apps and the dictionary library.
 */
public class Utils {

	private static final Random random = new Random();

	/**
	 * Upper-cases the first character, so "water => mai" gives "Water => mai". Null and "" are
	 * returned as they are.
	 */
	public static String capitalizeFirst(String s) {
		if (s == null || s.length() == 0)
			return s;
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	/**
	 * Makes fetched XML parseable: drops what comes before the first "<" (a byte order mark, blank
	 * lines), removes characters that XML 1.0 forbids and escapes an "&" that starts no entity.
	 */
	public static String cleanXmlString(String xml) {
		int start = xml.indexOf('<');
		if (start > 0)
			xml = xml.substring(start);
		xml = xml.replaceAll("[^\\x09\\x0A\\x0D\\x20-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]", "");
		return xml.replaceAll("&(?!(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z][a-zA-Z0-9]*);)", "&amp;");
	}

	public static String exception2string(Exception e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * Reads the stream to its end as UTF-8; the stream is left open.
	 */
	public static String inputStream2string(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * A random integer from min to max, both included: randInt(0, 3) gives 0, 1, 2 or 3.
	 */
	public static int randInt(int min, int max) {
		return random.nextInt(max - min + 1) + min;
	}

	/**
	 * Lower-cases the text and replaces every character other than a letter or a digit with "_",
	 * so "Thank you!" gives "thank_you_".
	 */
	public static String string2assetFileName(String s) {
		return s.toLowerCase().replaceAll("[^\\p{L}\\p{Nd}]", "_");
	}
}
