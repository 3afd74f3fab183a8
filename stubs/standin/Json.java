// JSON for the stand-in servers: a lenient reader (the app builds some JSON by hand, with unquoted keys and
// unescaped values; numbers and booleans come back as text) and a writer of maps, lists, strings and numbers.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

class Json {
    private final String s;
    private int p;

    private Json(String s) {
        this.s = s;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(String s) {
        return (Map<String, Object>) new Json(s).val();
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String write(Object o) {
        if (o instanceof Map || o instanceof List) {
            boolean map = o instanceof Map;
            StringJoiner j = new StringJoiner(",", map ? "{" : "[", map ? "}" : "]");
            for (Object x : map ? ((Map<?, ?>) o).entrySet() : (List<?>) o)
                j.add(map ? write(((Map.Entry<?, ?>) x).getKey()) + ":" + write(((Map.Entry<?, ?>) x).getValue()) : write(x));
            return j.toString();
        }
        if (!(o instanceof String)) return String.valueOf(o);
        StringBuilder b = new StringBuilder("\"");
        for (char c : ((String) o).toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    private char peek() {
        while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
        return p < s.length() ? s.charAt(p) : 0;
    }

    private Object val() {
        char c = peek();
        if (c == '{' || c == '[') {
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            for (p++; p < s.length() && peek() != (c == '{' ? '}' : ']'); ) {
                if (c == '[') l.add(val());
                else {
                    String k = String.valueOf(val());
                    // Any one character after a key is taken as the separator; standard JSON needs
                    // a colon there.
                    peek();
                    p++;
                    m.put(k, val());
                }
                if (peek() == ',') p++;
            }
            p++;
            return c == '{' ? m : l;
        }
        StringBuilder b = new StringBuilder();
        if (c == '"') {
            for (p++; ; p++) {
                char d = s.charAt(p);
                if (d == '\\') {
                    d = s.charAt(++p);
                    int i = "bfnrt".indexOf(d);
                    b.append(d == 'u' ? (char) Integer.parseInt(s.substring(p + 1, (p += 4) + 1), 16) : i >= 0 ? "\b\f\n\r\t".charAt(i) : d);
                } else if (d == '"' && ends()) {
                    p++;
                    return b.toString();
                } else b.append(d);
            }
        }
        while (p < s.length() && ",:}] \t\r\n".indexOf(s.charAt(p)) < 0) b.append(s.charAt(p++));
        return b.toString().equals("null") ? null : b.toString();
    }

    // A quote closes a string only before , : } ] or the end, so the app's unescaped quotes stay in the value.
    private boolean ends() {
        int q = p + 1;
        while (q < s.length() && Character.isWhitespace(s.charAt(q))) q++;
        return q >= s.length() || ",:}]".indexOf(s.charAt(q)) >= 0;
    }
}
