/*
 * Stand-in for the app's backend (test support, not app code): parses and evaluates the
 * list queries of the backend stand-in, e.g.
 * bikeId.id == id("abc") and startDate <= date(1700000000000) offset 2 limit 1.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Parses a query as a run of words. "and" is skipped, "offset" and "limit" each need an integer
 * literal, and any other word is a path followed by an operator and a literal, kept as one
 * condition. In a literal, id(...) turns its inner value into a string and date(...) keeps it as
 * it is. matches needs every condition to hold for at least one value the Resolver gives for its
 * path. A path with no values counts as a single null, which only "!=" accepts.
 */
final class Query {

    /** Gives the values a (possibly dotted) path has on an object; several through references. */
    interface Resolver {
        List<Object> values(Object object, String path);
    }

    private final List<Object[]> conds = new ArrayList<>(); // {path, op, value}
    int offset = 0;
    int limit = -1;

    private final String s;
    private int i;

    private Query(String s) {
        this.s = s == null ? "" : s;
    }

    /** Parses q; throws IllegalArgumentException on a malformed query. */
    static Query parse(String q) {
        Query p = new Query(q);
        while (p.skip() < p.s.length()) {
            String word = p.word();
            String low = word.toLowerCase(Locale.ROOT);
            if (low.equals("and")) {
                continue;
            }
            if (low.equals("offset") || low.equals("limit")) {
                Object n = p.literal();
                if (!(n instanceof Long)) {
                    throw new IllegalArgumentException(low + " needs a number");
                }
                if (low.equals("offset")) {
                    p.offset = ((Long) n).intValue();
                } else {
                    p.limit = ((Long) n).intValue();
                }
                continue;
            }
            p.conds.add(new Object[] {word, p.op(), p.literal()});
        }
        return p;
    }

    boolean matches(Object object, Resolver resolver) {
        for (Object[] c : conds) {
            List<Object> values = resolver.values(object, (String) c[0]);
            if (values.isEmpty()) {
                values = Collections.singletonList(null);
            }
            boolean any = false;
            for (Object v : values) {
                any |= test(v, (String) c[1], c[2]);
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    private static boolean test(Object field, String op, Object value) {
        if (field == null) {
            return op.equals("!=");
        }
        if (op.equals("like")) {
            String[] parts = String.valueOf(value).split("[*%]", -1);
            StringBuilder regex = new StringBuilder(Pattern.quote(parts[0]));
            for (int k = 1; k < parts.length; k++) {
                regex.append(".*").append(Pattern.quote(parts[k]));
            }
            return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL)
                    .matcher(String.valueOf(field)).matches();
        }
        int c;
        if (field instanceof Number && value instanceof Number) {
            c = Double.compare(((Number) field).doubleValue(), ((Number) value).doubleValue());
        } else if (field instanceof String && value instanceof String) {
            c = ((String) field).compareTo((String) value);
        } else {
            return op.equals("!=");
        }
        switch (op) {
            case "==": return c == 0;
            case "!=": return c != 0;
            case "<": return c < 0;
            case "<=": return c <= 0;
            case ">": return c > 0;
            default: return c >= 0;
        }
    }

    private int skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i;
    }

    private String word() {
        int start = skip();
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_.$-".indexOf(s.charAt(i)) >= 0)) {
            i++;
        }
        if (start == i) {
            throw new IllegalArgumentException("name expected at " + i);
        }
        return s.substring(start, i);
    }

    private String op() {
        skip();
        for (String op : new String[] {"==", "!=", "<=", ">=", "<", ">"}) {
            if (s.startsWith(op, i)) {
                i += op.length();
                return op;
            }
        }
        if (s.regionMatches(true, i, "like", 0, 4)) {
            i += 4;
            return "like";
        }
        throw new IllegalArgumentException("operator expected at " + i);
    }

    private Object literal() {
        skip();
        if (i < s.length() && s.charAt(i) == '"') {
            i++;
            StringBuilder b = new StringBuilder();
            while (i < s.length() && s.charAt(i) != '"') {
                char c = s.charAt(i++);
                b.append(c == '\\' && i < s.length() ? s.charAt(i++) : c);
            }
            if (i++ >= s.length()) {
                throw new IllegalArgumentException("unterminated string");
            }
            return b.toString();
        }
        String w = word();
        String low = w.toLowerCase(Locale.ROOT);
        if (low.equals("id") || low.equals("date")) {
            skip();
            if (i >= s.length() || s.charAt(i++) != '(') {
                throw new IllegalArgumentException("( expected after " + w);
            }
            Object inner = literal();
            skip();
            if (i >= s.length() || s.charAt(i++) != ')') {
                throw new IllegalArgumentException(") expected");
            }
            return low.equals("id") ? String.valueOf(inner) : inner;
        }
        try {
            return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("value expected, got " + w);
        }
    }
}
