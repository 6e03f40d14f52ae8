// Stand-in SAP system (not SAP code): the dynamic WHERE condition of an Open SQL SELECT, as RFC_READ_TABLE gets
// it in OPTIONS, read against one table's fields and tested on its rows. Conditions: = EQ, <> >< NE, < LT, > GT,
// <= =< LE, >= => GE, [NOT] LIKE (% and _, ESCAPE), [NOT] IN ( ... ), [NOT] BETWEEN .. AND .., IS [NOT] NULL,
// IS [NOT] INITIAL, joined by AND, OR, NOT and parentheses. Operands: field names (also TABLE~FIELD, LOWER( f ),
// UPPER( f )), literals in single quotes or backquotes (a doubled quote stands for one) and numbers. A literal
// is converted to the type of the field it is compared with, as Open SQL does.
package standin.sap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

final class WhereCondition {
    private record Token(char kind, String text) {
        // kind: L literal, N number, W word, S symbol (parenthesis, comma, operator)
        boolean is(String s) {
            return (kind == 'W' || kind == 'S') && text.equalsIgnoreCase(s);
        }
    }

    // A field (with LOWER / UPPER applied) or a literal.
    private record Operand(DdicField field, int index, String function, String literal) {
        boolean isField() {
            return field != null;
        }
    }

    private final DdicStructure table;
    private final List<Token> tokens;
    private int pos;

    private WhereCondition(DdicStructure table, List<Token> tokens) {
        this.table = table;
        this.tokens = tokens;
    }

    // The lines of OPTIONS as one text. A line ends a token, except inside a literal, which goes on with the
    // rest of the line's 72 characters.
    static String join(List<Record> lines) {
        StringBuilder b = new StringBuilder();
        char quote = 0;
        for (Record line : lines) {
            String text = line.get("TEXT");
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (quote == 0 && (c == '\'' || c == '`')) {
                    quote = c;
                } else if (quote != 0 && c == quote) {
                    if (i + 1 < text.length() && text.charAt(i + 1) == quote) {
                        i++;
                    } else {
                        quote = 0;
                    }
                }
            }
            b.append(text);
            int width = line.type().field("TEXT").length();
            b.append(quote != 0 ? " ".repeat(Math.max(0, width - text.length())) : " ");
        }
        return b.toString().strip();
    }

    // The rows the condition selects; an empty condition selects all. OPTION_NOT_VALID if it can't be read.
    static Predicate<Record> parse(String text, DdicStructure table) throws SapError {
        if (text.isBlank()) {
            return r -> true;
        }
        try {
            WhereCondition w = new WhereCondition(table, tokenize(text));
            Predicate<Record> p = w.or();
            if (w.pos < w.tokens.size()) {
                throw w.error("unexpected '" + w.tokens.get(w.pos).text() + "'");
            }
            return p;
        } catch (IllegalArgumentException e) {
            throw SapError.abap("OPTION_NOT_VALID", "Invalid WHERE condition \"" + text + "\": " + e.getMessage());
        }
    }

    private static List<Token> tokenize(String s) {
        List<Token> out = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'' || c == '`') {
                StringBuilder b = new StringBuilder();
                int j = i + 1;
                while (true) {
                    if (j >= s.length()) {
                        throw new IllegalArgumentException("literal without closing quote");
                    }
                    char d = s.charAt(j++);
                    if (d == c) {
                        if (j < s.length() && s.charAt(j) == c) {
                            j++;
                        } else {
                            break;
                        }
                    }
                    b.append(d);
                }
                out.add(new Token('L', b.toString()));
                i = j;
            } else if (c == '(' || c == ')' || c == ',') {
                out.add(new Token('S', String.valueOf(c)));
                i++;
            } else if (c == '<' || c == '>' || c == '=') {
                String two = i + 1 < s.length() ? s.substring(i, i + 2) : "";
                String op = List.of("<>", "><", "<=", "=<", ">=", "=>").contains(two) ? two : String.valueOf(c);
                out.add(new Token('S', op));
                i += op.length();
            } else {
                int j = i;
                while (j < s.length() && !Character.isWhitespace(s.charAt(j)) && "()',<>=`".indexOf(s.charAt(j)) < 0) {
                    j++;
                }
                String w = s.substring(i, j);
                out.add(new Token(w.matches("[+-]?\\d+(\\.\\d+)?") ? 'N' : 'W', w));
                i = j;
            }
        }
        return out;
    }

    private Predicate<Record> or() {
        Predicate<Record> p = and();
        while (accept("OR")) {
            p = p.or(and());
        }
        return p;
    }

    private Predicate<Record> and() {
        Predicate<Record> p = not();
        while (accept("AND")) {
            p = p.and(not());
        }
        return p;
    }

    private Predicate<Record> not() {
        if (accept("NOT")) {
            return not().negate();
        }
        if (accept("(")) {
            Predicate<Record> p = or();
            expect(")");
            return p;
        }
        return predicate();
    }

    private Predicate<Record> predicate() {
        Operand left = operand();
        if (accept("IS")) {
            boolean negate = accept("NOT");
            Predicate<Record> p;
            if (accept("NULL")) {
                p = r -> false; // the stand-in's tables hold no null values
            } else if (accept("INITIAL")) {
                p = compare(left, "=", new Operand(null, -1, null, initial(field(left))));
            } else {
                throw error("NULL or INITIAL expected after IS");
            }
            return negate ? p.negate() : p;
        }
        boolean negate = accept("NOT");
        Predicate<Record> p;
        if (accept("LIKE")) {
            p = like(left, literal());
        } else if (accept("IN")) {
            expect("(");
            p = compare(left, "=", literal());
            while (accept(",")) {
                p = p.or(compare(left, "=", literal()));
            }
            expect(")");
        } else if (accept("BETWEEN")) {
            Operand low = operand();
            expect("AND");
            p = compare(left, ">=", low).and(compare(left, "<=", operand()));
        } else if (negate) {
            throw error("LIKE, IN or BETWEEN expected after NOT");
        } else {
            p = compare(left, operator(), operand());
        }
        return negate ? p.negate() : p;
    }

    private String operator() {
        Token t = next("a comparison operator");
        String op = switch (t.text().toUpperCase()) {
            case "=", "EQ" -> "=";
            case "<>", "><", "NE" -> "<>";
            case "<", "LT" -> "<";
            case ">", "GT" -> ">";
            case "<=", "=<", "LE" -> "<=";
            case ">=", "=>", "GE" -> ">=";
            default -> null;
        };
        if (op == null) {
            throw error("comparison operator expected instead of '" + t.text() + "'");
        }
        return op;
    }

    private Operand operand() {
        Token t = next("a field or a value");
        if (t.kind() == 'L' || t.kind() == 'N') {
            return new Operand(null, -1, null, t.text());
        }
        if (t.kind() == 'W' && (t.is("LOWER") || t.is("UPPER")) && accept("(")) {
            Operand f = operand();
            expect(")");
            if (!f.isField() || !RfcType.isCharLike(f.field().rfcType())) {
                throw error(t.text().toUpperCase() + " needs a character field");
            }
            return new Operand(f.field(), f.index(), t.text().toUpperCase(), null);
        }
        if (t.kind() != 'W') {
            throw error("field or value expected instead of '" + t.text() + "'");
        }
        String name = t.text().toUpperCase();
        int tilde = name.indexOf('~');
        if (tilde >= 0) {
            if (!name.substring(0, tilde).equals(table.name())) {
                throw error("table " + name.substring(0, tilde) + " is not in the SELECT");
            }
            name = name.substring(tilde + 1);
        }
        int i = table.indexOf(name);
        if (i < 0) {
            throw error("field " + name + " is not in table " + table.name());
        }
        return new Operand(table.fields().get(i), i, null, null);
    }

    private Operand literal() {
        Token t = next("a value");
        if (t.kind() != 'L' && t.kind() != 'N') {
            throw error("value expected instead of '" + t.text() + "'");
        }
        return new Operand(null, -1, null, t.text());
    }

    // A comparison in the type of the field operand (numbers for P, I, F ...; characters else).
    private Predicate<Record> compare(Operand left, String op, Operand right) {
        if (!left.isField() && right.isField()) {
            return compare(right, mirror(op), left);
        }
        DdicField type = field(left);
        boolean numeric = left.function() == null && !RfcType.isCharLike(type.rfcType()) && type.rfcType() != RfcType.BYTE
                && type.rfcType() != RfcType.STRING;
        Function<Record, Comparable<?>> l = key(left, type, numeric);
        Function<Record, Comparable<?>> r = key(right, type, numeric);
        return rec -> {
            @SuppressWarnings({"unchecked", "rawtypes"})
            int c = ((Comparable) l.apply(rec)).compareTo(r.apply(rec));
            return switch (op) {
                case "=" -> c == 0;
                case "<>" -> c != 0;
                case "<" -> c < 0;
                case ">" -> c > 0;
                case "<=" -> c <= 0;
                default -> c >= 0;
            };
        };
    }

    private Function<Record, Comparable<?>> key(Operand o, DdicField type, boolean numeric) {
        if (o.isField()) {
            return rec -> numeric ? decimal(rec.get(o.index())) : text(o, rec);
        }
        if (numeric) {
            BigDecimal d = decimal(o.literal());
            return rec -> d;
        }
        String s = rtrim(o.literal());
        if (type.rfcType() == RfcType.NUM && s.matches("\\d+") && s.length() < type.length()) {
            s = "0".repeat(type.length() - s.length()) + s;
        }
        String v = s;
        return rec -> v;
    }

    private Predicate<Record> like(Operand left, Operand pattern) {
        DdicField f = field(left);
        if (f.rfcType() != RfcType.STRING && !RfcType.isCharLike(f.rfcType())) {
            throw error("LIKE needs a character field, " + f.name() + " is " + f.dataType());
        }
        String escape = null;
        if (accept("ESCAPE")) {
            escape = literal().literal();
            if (escape.length() != 1) {
                throw error("ESCAPE needs one character");
            }
        }
        StringBuilder regex = new StringBuilder();
        String p = pattern.literal();
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            if (escape != null && c == escape.charAt(0) && i + 1 < p.length()) {
                regex.append(Pattern.quote(String.valueOf(p.charAt(++i))));
            } else if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        Pattern compiled = Pattern.compile(regex.toString(), Pattern.DOTALL);
        return rec -> compiled.matcher(text(left, rec)).matches();
    }

    private DdicField field(Operand o) {
        if (!o.isField()) {
            throw error("a comparison needs a field on one side");
        }
        return o.field();
    }

    private static String initial(DdicField f) {
        return f.normalize(null);
    }

    private static String text(Operand o, Record rec) {
        String v = rtrim(rec.get(o.index()));
        if ("LOWER".equals(o.function())) {
            return v.toLowerCase();
        }
        return "UPPER".equals(o.function()) ? v.toUpperCase() : v;
    }

    private BigDecimal decimal(String v) {
        try {
            return v.isBlank() ? BigDecimal.ZERO : new BigDecimal(v.trim());
        } catch (NumberFormatException e) {
            throw error("'" + v + "' is not a number");
        }
    }

    private static String mirror(String op) {
        return switch (op) {
            case "<" -> ">";
            case ">" -> "<";
            case "<=" -> ">=";
            case ">=" -> "<=";
            default -> op;
        };
    }

    private static String rtrim(String v) {
        int end = v.length();
        while (end > 0 && v.charAt(end - 1) == ' ') {
            end--;
        }
        return v.substring(0, end);
    }

    private boolean accept(String word) {
        if (pos < tokens.size() && tokens.get(pos).is(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String word) {
        if (!accept(word)) {
            throw error("'" + word + "' expected" + (pos < tokens.size() ? " instead of '" + tokens.get(pos).text() + "'" : " at the end"));
        }
    }

    private Token next(String what) {
        if (pos >= tokens.size()) {
            throw error(what + " expected at the end");
        }
        return tokens.get(pos++);
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message);
    }
}
