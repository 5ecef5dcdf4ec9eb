// Stand-in for the app's HTTP/JSON server (used by the tests and the start command):
// the smallest JSON writer and reader it needs, so that it runs on the plain JDK alone.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Writes Map / List / String / Number / Boolean / null as JSON, and reads JSON back into those. */
public final class Json {
	private Json() {
	}

	public static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Boolean || v instanceof Integer || v instanceof Long) {
			sb.append(v);
		} else if (v instanceof Number) {
			sb.append(((Number) v).longValue());
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				string(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<?>) v) {
				if (!first) sb.append(',');
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else {
			string(sb, v.toString());
		}
	}

	private static void string(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
		}
		sb.append('"');
	}

	/** Parses a JSON text: objects become LinkedHashMap, arrays ArrayList, numbers Long or Double. */
	public static Object parse(String text) {
		Reader r = new Reader(text);
		Object v = r.value();
		r.skipSpace();
		if (r.pos != text.length()) throw r.error("trailing text");
		return v;
	}

	private static final class Reader {
		final String s;
		int pos;

		Reader(String s) {
			this.s = s;
		}

		Object value() {
			skipSpace();
			if (pos >= s.length()) throw error("unexpected end");
			char c = s.charAt(pos);
			if (c == '{') {
				pos++;
				Map<String, Object> m = new LinkedHashMap<>();
				if (peek('}')) return m;
				do {
					skipSpace();
					String k = str();
					skipSpace();
					expect(':');
					m.put(k, value());
					skipSpace();
				} while (peek(','));
				expect('}');
				return m;
			}
			if (c == '[') {
				pos++;
				List<Object> l = new ArrayList<>();
				if (peek(']')) return l;
				do {
					l.add(value());
					skipSpace();
				} while (peek(','));
				expect(']');
				return l;
			}
			if (c == '"') return str();
			if (s.startsWith("true", pos)) { pos += 4; return Boolean.TRUE; }
			if (s.startsWith("false", pos)) { pos += 5; return Boolean.FALSE; }
			if (s.startsWith("null", pos)) { pos += 4; return null; }
			int start = pos;
			while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) pos++;
			String num = s.substring(start, pos);
			if (num.isEmpty()) throw error("unexpected character");
			if (num.matches("-?\\d+")) return Long.valueOf(num);
			return Double.valueOf(num);
		}

		String str() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				if (pos >= s.length()) throw error("unterminated string");
				char c = s.charAt(pos++);
				if (c == '"') return sb.toString();
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				char e = s.charAt(pos++);
				switch (e) {
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u': sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16)); pos += 4; break;
				default: sb.append(e);
				}
			}
		}

		void skipSpace() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
		}

		boolean peek(char c) {
			skipSpace();
			if (pos < s.length() && s.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}

		void expect(char c) {
			if (!peek(c)) throw error("expected '" + c + "'");
		}

		IllegalArgumentException error(String what) {
			return new IllegalArgumentException("JSON: " + what + " at " + pos);
		}
	}
}
