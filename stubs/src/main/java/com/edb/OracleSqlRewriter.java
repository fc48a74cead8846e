/*
 * Stand-in for the Oracle-compatible SQL parser of the EnterpriseDB (EDB Postgres Advanced Server)
 * database and its JDBC driver: rewrites, by general rules, the Oracle forms in the code's SQL that
 * plain PostgreSQL rejects and that no database object can supply (see oracle-compat.sql for the
 * rest). Used by com.edb.Driver on every statement.
 */
package com.edb;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OracleSqlRewriter {

    private static final Pattern TRIGGER = Pattern.compile(
            "(?i)rownum|sysdate|minus|\\(\\+\\)|update|\\w\\.\\w+\\.\\w+\\s*\\(|(from|join)\\s*\\(\\s*select");

    /** String literals and quoted identifiers, which no rule may touch */
    private static final Pattern QUOTED = Pattern.compile("'(?:[^']|'')*'|\"(?:[^\"]|\"\")*\"");
    private static final char MARK = '\u0001';
    private static final Pattern MARKED = Pattern.compile(MARK + "(\\d+)" + MARK);

    private static final Pattern ROWNUM_LIMIT = Pattern.compile("(?i)\\bwhere\\s+rownum\\s*(<=|<)\\s*(\\?|\\d+)");
    private static final Pattern ROWNUM = Pattern.compile("(?i)(?<![\\w.])rownum(?!\\w)");
    private static final Pattern SYSDATE = Pattern.compile("(?i)(?<![\\w.])sysdate(?![\\w(])");
    private static final Pattern MINUS = Pattern.compile("(?i)(?<![\\w.])minus(?!\\w)");
    private static final Pattern PACKAGE_CALL = Pattern.compile("(?<![\\w.])(\\w+)\\.(\\w+)\\.(\\w+)(\\s*\\()");
    private static final Pattern UPDATE = Pattern.compile("(?i)^\\s*update\\s");
    private static final Pattern QUALIFIED_TARGET = Pattern.compile("^(\\s*)\\w+\\.(\\w+\\s*=)");
    private static final Pattern DERIVED_TABLE = Pattern.compile("(?i)\\b(from|join)\\s*\\(\\s*select\\b");
    private static final Pattern AFTER_DERIVED_TABLE = Pattern.compile(
            "(?i)\\s*($|[),;]|(where|group|order|union|except|intersect|limit|offset|having|window|join|left|right"
            + "|inner|full|cross|natural|on|using)\\b)");
    private static final Pattern OUTER_JOIN_CONDITION = Pattern.compile("(?s)\\s*(\\w+)\\.(\\w+)\\s*\\(\\+\\)\\s*");

    private OracleSqlRewriter() {
    }

    public static String rewrite(String sql) {
        if (sql == null || !TRIGGER.matcher(sql).find()) {
            return sql;
        }
        List<String> quoted = new ArrayList<String>();
        StringBuffer masked = new StringBuffer();
        Matcher m = QUOTED.matcher(sql);
        while (m.find()) {
            quoted.add(m.group());
            m.appendReplacement(masked, Matcher.quoteReplacement(MARK + String.valueOf(quoted.size() - 1) + MARK));
        }
        m.appendTail(masked);
        String s = masked.toString();

        // rownum: "where rownum <= n" ends the numbered block as "limit n"; rownum itself is the
        // row's number in the order of the (ordered) inline view it is read from
        m = ROWNUM_LIMIT.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String bound = m.group(2);
            if (m.group(1).equals("<")) {
                bound = bound.equals("?") ? "? - 1" : String.valueOf(Long.parseLong(bound) - 1);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement("limit " + bound));
        }
        m.appendTail(sb);
        s = ROWNUM.matcher(sb.toString()).replaceAll("row_number() over ()");

        s = SYSDATE.matcher(s).replaceAll("current_timestamp");
        s = MINUS.matcher(s).replaceAll("except");
        // a package procedure schema.package.procedure( is kept as package.procedure(: each
        // package is a schema of its own name
        s = PACKAGE_CALL.matcher(s).replaceAll("$2.$3$4");
        if (UPDATE.matcher(s).find()) {
            s = unqualifySetTargets(s);
        }
        if (s.contains("(+)")) {
            s = outerJoins(s);
        }
        s = aliasDerivedTables(s);

        m = MARKED.matcher(s);
        sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(quoted.get(Integer.parseInt(m.group(1)))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** update t set t.a = x, t.b = y from/where ...: the target columns lose their qualifier */
    private static String unqualifySetTargets(String s) {
        int set = keyword(s, "set", 0, s.length());
        if (set < 0) {
            return s;
        }
        int start = set + 3;
        int end = Math.min(keywordOrEnd(s, "from", start), keywordOrEnd(s, "where", start));
        StringBuilder out = new StringBuilder(s.substring(0, start));
        for (String assignment : splitTopLevel(s.substring(start, end), ",")) {
            if (out.length() > start) {
                out.append(',');
            }
            out.append(QUALIFIED_TARGET.matcher(assignment).replaceFirst("$1$2"));
        }
        return out.append(s.substring(end)).toString();
    }

    /**
     * select ... from a x, b y where x.c = y.d(+) and ...: the table whose column carries (+)
     * is left joined on those conditions after the other tables of its query block.
     */
    private static String outerJoins(String s) {
        int plus = s.indexOf("(+)");
        while (plus >= 0) {
            int[] block = enclosingBlock(s, plus);
            String rewritten = outerJoinBlock(s.substring(block[0], block[1]));
            if (rewritten == null) {
                return s;
            }
            s = s.substring(0, block[0]) + rewritten + s.substring(block[1]);
            plus = s.indexOf("(+)");
        }
        return s;
    }

    private static String outerJoinBlock(String b) {
        int from = keyword(b, "from", 0, b.length());
        int where = from < 0 ? -1 : keyword(b, "where", from, b.length());
        if (where < 0) {
            return null;
        }
        int whereEnd = b.length();
        for (String k : new String[] {"group", "order", "union", "except", "intersect", "limit"}) {
            whereEnd = Math.min(whereEnd, keywordOrEnd(b, k, where, b.length()));
        }
        List<String> tables = splitTopLevel(b.substring(from + 4, where), ",");
        List<String> conditions = splitTopLevel(b.substring(where + 5, whereEnd), "and");
        List<String> kept = new ArrayList<String>();
        List<String> optional = new ArrayList<String>();
        List<List<String>> on = new ArrayList<List<String>>();
        for (String condition : conditions) {
            Matcher m = OUTER_JOIN_CONDITION.matcher(condition);
            if (!m.find()) {
                kept.add(condition.trim());
                continue;
            }
            String alias = m.group(1);
            int i = optional.indexOf(alias);
            if (i < 0) {
                optional.add(alias);
                on.add(new ArrayList<String>());
                i = optional.size() - 1;
            }
            on.get(i).add(m.replaceFirst(" " + alias + "." + m.group(2) + " ").trim());
        }
        StringBuilder joined = new StringBuilder();
        List<String> optionalTables = new ArrayList<String>();
        for (String alias : optional) {
            optionalTables.add(null);
        }
        for (String table : tables) {
            String t = table.trim();
            int i = optional.indexOf(t.substring(t.lastIndexOf(' ') + 1));
            if (i >= 0) {
                optionalTables.set(i, t);
            } else {
                joined.append(joined.length() == 0 ? "" : " cross join ").append(t);
            }
        }
        for (int i = 0; i < optional.size(); i++) {
            if (optionalTables.get(i) == null) {
                return null;
            }
            joined.append(" left join ").append(optionalTables.get(i)).append(" on ")
                    .append(String.join(" and ", on.get(i)));
        }
        return b.substring(0, from + 4) + " " + joined + " "
                + (kept.isEmpty() ? "" : "where " + String.join(" and ", kept) + " ")
                + b.substring(whereEnd);
    }

    /** from (select ...) without an alias, which Oracle allows, gets one */
    private static String aliasDerivedTables(String s) {
        List<Integer> ends = new ArrayList<Integer>();
        Matcher m = DERIVED_TABLE.matcher(s);
        while (m.find()) {
            int close = closingParenthesis(s, s.indexOf('(', m.start()));
            if (close > 0 && AFTER_DERIVED_TABLE.matcher(s).region(close + 1, s.length()).lookingAt()) {
                ends.add(close + 1);
            }
        }
        java.util.Collections.sort(ends);
        StringBuilder out = new StringBuilder();
        int copied = 0;
        for (int i = 0; i < ends.size(); i++) {
            out.append(s, copied, ends.get(i)).append(" as derived_").append(i + 1);
            copied = ends.get(i);
        }
        return out.append(s.substring(copied)).toString();
    }

    /** the position of the parenthesis closing the one at open, or -1 */
    private static int closingParenthesis(String s, int open) {
        int depth = 0;
        for (int i = open; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0) {
                return i;
            }
        }
        return -1;
    }

    /** the bounds of the innermost parenthesised block (or whole statement) around pos */
    private static int[] enclosingBlock(String s, int pos) {
        int depth = 0;
        int start = 0;
        for (int i = pos - 1; i >= 0; i--) {
            char c = s.charAt(i);
            if (c == ')') {
                depth++;
            } else if (c == '(') {
                if (depth == 0) {
                    start = i + 1;
                    break;
                }
                depth--;
            }
        }
        depth = 0;
        int end = s.length();
        for (int i = pos + 3; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                if (depth == 0) {
                    end = i;
                    break;
                }
                depth--;
            }
        }
        return new int[] {start, end};
    }

    /** position of the keyword outside parentheses in s[from, to), or -1 */
    private static int keyword(String s, String word, int from, int to) {
        int depth = 0;
        for (int i = from; i < to; i++) {
            char c = s.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (depth == 0 && s.regionMatches(true, i, word, 0, word.length())
                    && (i == 0 || !Character.isLetterOrDigit(s.charAt(i - 1)) && s.charAt(i - 1) != '_')
                    && (i + word.length() >= s.length()
                        || !Character.isLetterOrDigit(s.charAt(i + word.length())) && s.charAt(i + word.length()) != '_')) {
                return i;
            }
        }
        return -1;
    }

    private static int keywordOrEnd(String s, String word, int from) {
        return keywordOrEnd(s, word, from, s.length());
    }

    private static int keywordOrEnd(String s, String word, int from, int to) {
        int i = keyword(s, word, from, to);
        return i < 0 ? to : i;
    }

    /** s split at the separator (a character or a keyword) outside parentheses */
    private static List<String> splitTopLevel(String s, String separator) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        while (true) {
            int i;
            if (separator.equals(",")) {
                i = -1;
                int depth = 0;
                for (int j = start; j < s.length(); j++) {
                    char c = s.charAt(j);
                    if (c == '(') {
                        depth++;
                    } else if (c == ')') {
                        depth--;
                    } else if (c == ',' && depth == 0) {
                        i = j;
                        break;
                    }
                }
            } else {
                i = keyword(s, separator, start, s.length());
            }
            if (i < 0) {
                parts.add(s.substring(start));
                return parts;
            }
            parts.add(s.substring(start, i));
            start = i + separator.length();
        }
    }
}
