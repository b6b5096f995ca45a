/*
 * Part of the stand-in replacement for the Eatz backend (see EatzBackend.java): lenient parsing of
 * the app's query strings.
 *
 * The app builds most query strings by plain concatenation, so values arrive raw: spaces (or %20),
 * commas, braces, quotes, '@', ':' and the cart JSON. A raw '&' inside a value is kept when the text
 * after it does not look like "name=". '+' always stays a literal '+' (no call site of the app uses
 * '+' for a space). Percent-escapes are decoded as UTF-8; text that does not decode is kept raw.
 */
package com.pelralin.eatz.backend;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class Query {

	private static final Pattern NAME_EQ = Pattern.compile("^[A-Za-z_][A-Za-z0-9_.\\-\\[\\]]*=");
	private static final Pattern BARE_NAME = Pattern.compile("^[A-Za-z_][A-Za-z0-9_]*$");

	private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();

	static Query parse(String rawQuery) {
		Query q = new Query();
		if (rawQuery == null || rawQuery.isEmpty()) {
			return q;
		}
		List<String[]> pairs = new ArrayList<String[]>();
		String[] current = null;
		for (String segment : rawQuery.split("&", -1)) {
			if (NAME_EQ.matcher(segment).find()) {
				int eq = segment.indexOf('=');
				current = new String[] {segment.substring(0, eq), segment.substring(eq + 1)};
				pairs.add(current);
			} else if (segment.isEmpty()) {
				continue;
			} else if (current != null) {
				current[1] = current[1] + "&" + segment;
			} else if (BARE_NAME.matcher(segment).matches()) {
				current = new String[] {segment, ""};
				pairs.add(current);
			}
		}
		for (String[] pair : pairs) {
			String name = decode(pair[0]);
			List<String> values = q.params.get(name);
			if (values == null) {
				values = new ArrayList<String>();
				q.params.put(name, values);
			}
			values.add(decode(pair[1]));
		}
		return q;
	}

	/** Percent-decodes as UTF-8; '+' is left alone; malformed escapes or bytes give the raw text back. */
	static String decode(String s) {
		if (s == null || s.indexOf('%') < 0) {
			return s;
		}
		byte[] in = s.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream(in.length);
		for (int i = 0; i < in.length; i++) {
			if (in[i] == '%' && i + 2 < in.length && hex(in[i + 1]) >= 0 && hex(in[i + 2]) >= 0) {
				out.write(hex(in[i + 1]) * 16 + hex(in[i + 2]));
				i += 2;
			} else {
				out.write(in[i]);
			}
		}
		CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT);
		try {
			return decoder.decode(ByteBuffer.wrap(out.toByteArray())).toString();
		} catch (CharacterCodingException e) {
			return s;
		}
	}

	private static int hex(byte b) {
		if (b >= '0' && b <= '9') return b - '0';
		if (b >= 'a' && b <= 'f') return b - 'a' + 10;
		if (b >= 'A' && b <= 'F') return b - 'A' + 10;
		return -1;
	}

	boolean has(String name) {
		return params.containsKey(name);
	}

	/** First value as sent (decoded), or null when the parameter is absent. */
	String get(String name) {
		List<String> values = params.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	List<String> all(String name) {
		List<String> values = params.get(name);
		return values == null ? Collections.<String>emptyList() : values;
	}

	/** Trimmed value; "" when absent or when the app sent the literal text "null". */
	String text(String name) {
		String v = get(name);
		if (v == null) {
			return "";
		}
		v = v.trim();
		return v.equalsIgnoreCase("null") ? "" : v;
	}

	int integer(String name, int def) {
		String v = text(name);
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			try {
				double d = Double.parseDouble(v);
				return (int) d;
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	double number(String name, double def) {
		try {
			return Double.parseDouble(text(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	Map<String, List<String>> asMap() {
		return Collections.unmodifiableMap(params);
	}

	@Override
	public String toString() {
		return params.toString();
	}
}
