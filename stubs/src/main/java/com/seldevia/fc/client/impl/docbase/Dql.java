/*
 * Stand-in for the platform's repository server: its DQL evaluator. A statement is split
 * into tokens, parsed by recursive descent into a small tree (select parts, conditions,
 * value expressions, update operations) whose names are resolved against the docbase's
 * types, and then run on the in-memory docbase.
 */
package com.seldevia.fc.client.impl.docbase;

import com.seldevia.fc.common.DfException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one DQL text at a time on an in-memory docbase, holding that docbase's lock for the whole
 * statement. The parser reads a SELECT, UPDATE, DELETE, CREATE ... OBJECT, CREATE TYPE or ALTER
 * ASPECT statement and collects the attribute names it meets. It resolves them once the FROM list
 * they belong to is known. It then returns a statement that runs against a new environment. SELECT
 * rows come from a nested-loop join of the FROM entries, then any grouping, UNION, ORDER BY and
 * RETURN_TOP. A sub query inside IN (...) or parentheses is run while the outer statement is still
 * being parsed, so it sees the docbase as it was at that moment.
 */
public final class Dql
{
    /**
     * Blanks, a string literal, a number, a word (alias.name too; in double quotes, a name), an operator or a
     * punctuation mark.
     */
    private static final Pattern TOKEN = Pattern.compile(
        "\\s+|'(?:[^']|'')*'|'|-?\\d+(?:\\.\\d+)?|[A-Za-z_][\\w$.]*|\"[^\"]+\"|<>|!=|<=|>=|[(),*=<>\\[\\];]");
    private static final Set<String> OPERATORS = Set.of("=", "<>", "!=", "<", "<=", ">", ">=");
    private static final Set<String> OPS = Set.of("set", "append", "insert", "remove", "truncate", "link", "unlink",
                                                  "move", "setfile");
    private static final Set<String> TYPES = Set.of("string", "char", "boolean", "integer", "int", "smallint", "double",
                                                    "float", "date", "time", "id");

    private Dql() { }

    /** Runs one DQL statement on the docbase; USER in the statement is the given user name. */
    public static Result execute(Docbase db, String user, String dql) throws DfException
    {
        synchronized (db) {
            try {
                return new Parser(db, user, dql).statement().run(new Env(db));
            } catch (RuntimeException e) {
                throw new DfException("DM_QUERY_E_FAILED: could not run the statement " + dql + ": " + e, e);
            }
        }
    }

    /** The rows of a statement: query result objects (no id) of a synthetic type with an attribute a column. */
    public static final class Result
    {
        public final TypeDef rowType;
        public final List<ObjectData> rows;

        public Result(TypeDef rowType, List<ObjectData> rows)
        {
            this.rowType = rowType;
            this.rows = rows;
        }
    }

    // Evaluation

    private interface Stmt
    {
        Result run(Env env) throws DfException;
    }

    /** The objects bound to the FROM entries, and the value index inside an ANY (...) group. */
    private static final class Env
    {
        final Docbase db;
        ObjectData[] bound;
        int index = -1;

        Env(Docbase db)
        {
            this.db = db;
        }
    }

    /** A row being built: the values of each column. */
    @SuppressWarnings("serial")
    private static final class Row extends ArrayList<List<Object>>
    {
    }

    private static Result single(String column, int dataType, Object value)
    {
        TypeDef t = new TypeDef("dm_query_result", null, null);
        t.addAttr(column, dataType, false);
        ObjectData row = new ObjectData(null, t);
        row.set(column, value);
        return new Result(t, new ArrayList<>(List.of(row)));
    }

    private static int compare(Object a, Object b, int dataType)
    {
        Object x = ObjectData.convert(a, dataType), y = ObjectData.convert(b, dataType);
        switch (dataType) {
            case TypeDef.TIME:
                return x == null ? (y == null ? 0 : -1) : y == null ? 1 : ((Date) x).compareTo((Date) y);
            case TypeDef.BOOLEAN:
                return Boolean.compare((Boolean) x, (Boolean) y);
            case TypeDef.INTEGER: case TypeDef.DOUBLE:
                return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
            case TypeDef.ID:
                return x.toString().toLowerCase().compareTo(y.toString().toLowerCase());
            default:
                return x.toString().compareTo(y.toString());
        }
    }

    /** A value in a form whose equality is that of {@link #compare}. */
    private static Object key(Object value, int dataType)
    {
        Object x = ObjectData.convert(value, dataType);
        return dataType == TypeDef.ID ? x.toString().toLowerCase() : x instanceof Number ? ((Number) x).doubleValue() : x;
    }

    /** The values of an expression, those of a literal converted to the data type of the comparison. */
    private static List<Object> values(Expr e, Env env, int dataType)
    {
        return e instanceof Lit ? Collections.singletonList(((Lit) e).as(dataType)) : e.values(env);
    }

    private static <T> List<T> distinct(List<T> list)
    {
        return new ArrayList<>(new LinkedHashSet<>(list));
    }

    private static DfException notAttribute(String name)
    {
        return new DfException("DM_QUERY_E_NOT_ATTRIBUTE: You have specified an invalid attribute name (" + name + ")");
    }

    /** False for a non-current version of a sysobject. */
    private static boolean current(ObjectData o)
    {
        if (!o.type.isSubTypeOf("dm_sysobject"))
            return true;
        List<Object> labels = o.values("r_version_label");
        return labels.isEmpty() || labels.contains("CURRENT");
    }

    private static void flatten(Cond c, List<Cond> out)
    {
        if (c instanceof Logic && ((Logic) c).and())
            for (Cond p : ((Logic) c).parts())
                flatten(p, out);
        else if (c != null)
            out.add(c);
    }

    private record Index(Map<Object, List<ObjectData>> map, Expr probe, int type) { }

    /**
     * The bindings of FROM entries that satisfy a condition, by nested loops: a conjunct on one entry filters its
     * objects first, the others are tested as soon as the entries they refer to are bound, and an equality between a
     * value of an entry and the entries bound before it is looked up in an index of that entry's objects (the most
     * selective such index).
     */
    private static final class Join
    {
        private final Env env;
        private final List<List<ObjectData>> candidates = new ArrayList<>();
        private final List<List<Cond>> checks = new ArrayList<>();
        private final List<Index> indexes = new ArrayList<>();
        private final List<ObjectData[]> out = new ArrayList<>();

        Join(List<From> from, Cond where, Env env)
        {
            this.env = env;
            env.bound = new ObjectData[from.size()];
            for (From f : from) {
                List<ObjectData> objects = env.db.objectsOf(f.type().name);
                if (!f.all())
                    objects.removeIf(o -> !current(o));
                candidates.add(objects);
                checks.add(new ArrayList<>());
                indexes.add(null);
            }
            List<Cond> conjuncts = new ArrayList<>();
            flatten(where, conjuncts);
            for (Cond c : conjuncts) {
                int refs = c.refs(), k = refs == 0 ? 0 : 31 - Integer.numberOfLeadingZeros(refs);
                if (Integer.bitCount(refs) > 1) {
                    checks.get(k).add(c);
                } else {
                    List<ObjectData> kept = new ArrayList<>();
                    for (ObjectData o : candidates.get(k)) {
                        env.bound[k] = o;
                        if (c.test(env))
                            kept.add(o);
                    }
                    candidates.set(k, kept);
                }
            }
            for (int k = 0; k < from.size(); k++)
                for (Cond c : checks.get(k)) {
                    Index index = index(k, c);
                    if (index != null && (indexes.get(k) == null || index.map().size() > indexes.get(k).map().size()))
                        indexes.set(k, index);
                }
        }

        /** An index of entry k's objects for an equality of one of its values with entries bound before, or null. */
        private Index index(int k, Cond c)
        {
            if (!(c instanceof Cmp) || !((Cmp) c).op().equals("="))
                return null;
            Cmp e = (Cmp) c;
            Expr own = e.left().refs() == 1 << k ? e.left() : e.right().refs() == 1 << k ? e.right() : null;
            Expr other = own == e.left() ? e.right() : e.left();
            if (own == null || other.refs() >> k != 0)
                return null;
            Map<Object, List<ObjectData>> map = new HashMap<>();
            for (ObjectData o : candidates.get(k)) {
                env.bound[k] = o;
                for (Object v : own.values(env))
                    map.computeIfAbsent(key(v, e.type()), x -> new ArrayList<>()).add(o);
            }
            return new Index(map, other, e.type());
        }

        List<ObjectData[]> run()
        {
            bind(0);
            return out;
        }

        private void bind(int k)
        {
            if (k == candidates.size()) {
                out.add(env.bound.clone());
                return;
            }
            Collection<ObjectData> objects = candidates.get(k);
            Index index = indexes.get(k);
            if (index != null) {
                objects = new LinkedHashSet<>();
                for (Object v : index.probe().values(env))
                    objects.addAll(index.map().getOrDefault(key(v, index.type()), List.of()));
            }
            next:
            for (ObjectData o : objects) {
                env.bound[k] = o;
                for (Cond c : checks.get(k))
                    if (!c.test(env))
                        continue next;
                bind(k + 1);
            }
        }
    }

    private static ObjectData folder(Docbase db, String path) throws DfException
    {
        ObjectData f = db.objectByPath(path);
        if (f == null || !f.type.isSubTypeOf("dm_folder"))
            throw new DfException("DM_FOLDER_E_PATH_NOT_FOUND: the folder " + path + " does not exist");
        return f;
    }

    private static void apply(List<Op> ops, ObjectData o, Docbase db) throws DfException
    {
        for (Op op : ops) {
            List<Object> values = o.values(op.attr() == null ? "i_folder_id" : op.attr());
            switch (op.kind()) {
                case "set":
                    if (op.attr().equals("r_object_id"))
                        break;
                    if (op.index() >= 0 || o.type.attr(op.attr()).repeating)
                        o.setAt(op.attr(), Math.max(op.index(), 0), op.value());
                    else
                        o.set(op.attr(), op.value());
                    break;
                case "append":
                    values.add(o.coerce(op.attr(), op.value()));
                    break;
                case "insert":
                    values.add(Math.min(op.index(), values.size()), o.coerce(op.attr(), op.value()));
                    break;
                case "remove":
                    if (op.index() < values.size())
                        values.remove(op.index());
                    break;
                case "truncate":
                    values.subList(Math.min(Math.max(op.index(), 0), values.size()), values.size()).clear();
                    break;
                case "unlink":
                    values.remove(folder(db, op.path()).id);
                    break;
                case "setfile":
                    // A relative path not found in the seed folder is a class-path resource (from its root).
                    File file = new File(op.path());
                    boolean relative = !file.isAbsolute();
                    if (relative)
                        file = new File(System.getProperty(Docbase.SEED_DIR_PROPERTY, "."), op.path());
                    try (InputStream in = relative && !file.isFile()
                            ? Dql.class.getClassLoader().getResourceAsStream(op.path())
                            : Files.newInputStream(file.toPath())) {
                        if (in == null)
                            throw new IOException(op.path());
                        ObjectData.Content c = (ObjectData.Content) op.value();
                        o.putContent(new ObjectData.Content(c.id(), c.format(), c.page(), c.pageModifier(),
                                                            c.rendition(), c.setFile(), in.readAllBytes()));
                    } catch (IOException e) {
                        throw new DfException("DM_SYSOBJECT_E_CANT_ACCESS_FILE: cannot read {0}", new Object[] {file});
                    }
                    break;
                default: // link, move
                    String id = folder(db, op.path()).id;
                    if (op.kind().equals("move"))
                        values.clear();
                    if (!values.contains(id))
                        values.add(id);
            }
        }
    }

    // The tree: value expressions

    private interface Expr
    {
        List<Object> values(Env env);

        default int type()
        {
            return TypeDef.STRING;
        }

        default boolean repeating()
        {
            return false;
        }

        /** A bit for each FROM entry the expression refers to. */
        default int refs()
        {
            return 0;
        }
    }

    private static final class Lit implements Expr
    {
        final Object value;
        final int type;
        private Object converted;
        private int convertedType = -1;

        Lit(Object value, int type)
        {
            this.value = value;
            this.type = type;
        }

        public List<Object> values(Env env)
        {
            return Collections.singletonList(value);
        }

        public int type()
        {
            return type;
        }

        Object as(int dataType)
        {
            if (dataType != convertedType) {
                converted = ObjectData.convert(value, dataType);
                convertedType = dataType;
            }
            return converted;
        }
    }

    private static final class Attr implements Expr
    {
        /** i_position, named where no type has it: the position of a row's values, -1 for index 0 (see Select). */
        static final TypeDef.AttrDef POSITION = new TypeDef.AttrDef("i_position", TypeDef.INTEGER, false, 0);
        final String qualifier, name;
        int src;
        TypeDef.AttrDef def;

        Attr(String qualifier, String name)
        {
            this.qualifier = qualifier;
            this.name = name;
        }

        /**
         * Binds the name to the first FROM entry (of that alias, when qualified) whose type has the attribute; an
         * unqualified r_object_type to the first sysobject entry, if there is one (the server keeps the type name
         * with the sysobject).
         */
        void resolve(List<From> from) throws DfException
        {
            if (qualifier == null && name.equals("r_object_type"))
                for (int i = 0; i < from.size() && def == null; i++)
                    if (from.get(i).type().isSubTypeOf("dm_sysobject")) {
                        def = from.get(i).type().attr(name);
                        src = i;
                    }
            for (int i = 0; i < from.size() && def == null; i++) {
                From f = from.get(i);
                if (qualifier == null || qualifier.equals(f.alias()) || qualifier.equals(f.type().name)) {
                    def = f.type().attr(name);
                    src = i;
                    if (qualifier != null)
                        break;
                }
            }
            if (def == null && name.equals("i_position"))
                def = POSITION;
            if (def == null)
                throw notAttribute(qualifier == null ? name : qualifier + "." + name);
        }

        public List<Object> values(Env env)
        {
            if (def == POSITION)
                return Collections.singletonList(-(env.index + 1));
            ObjectData o = env.bound[src];
            if (!def.repeating)
                return Collections.singletonList(o.get(name));
            List<Object> all = o.values(name);
            if (env.index < 0)
                return all;
            return env.index < all.size() ? Collections.singletonList(all.get(env.index)) : List.of();
        }

        public int type()
        {
            return def.dataType;
        }

        public boolean repeating()
        {
            return def.repeating;
        }

        public int refs()
        {
            return 1 << src;
        }
    }

    /** The values of a sub query's first column, worked out when it is parsed (none: nothing compares to them). */
    private record Values(List<Object> values, int type) implements Expr
    {
        public List<Object> values(Env env)
        {
            return values;
        }
    }

    /** UPPER(x) or LOWER(x). */
    private record Func(boolean upper, Expr arg) implements Expr
    {
        public List<Object> values(Env env)
        {
            List<Object> out = new ArrayList<>();
            for (Object v : arg.values(env)) {
                String s = (String) ObjectData.convert(v, TypeDef.STRING);
                out.add(upper ? s.toUpperCase() : s.toLowerCase());
            }
            return out;
        }

        public boolean repeating()
        {
            return arg.repeating();
        }

        public int refs()
        {
            return arg.refs();
        }
    }

    /** COUNT(*) (no argument), COUNT([DISTINCT] x), MAX(x), MIN(x); only in a select list. */
    private record Agg(String kind, boolean distinct, Expr arg) implements Expr
    {
        public List<Object> values(Env env)
        {
            return arg == null ? List.of() : arg.values(env);
        }

        public int type()
        {
            return kind.equals("count") ? TypeDef.INTEGER : arg.type();
        }

        List<Object> aggregate(List<ObjectData[]> group, Env env)
        {
            if (arg == null)
                return List.of(group.size());
            List<Object> all = new ArrayList<>();
            for (ObjectData[] b : group) {
                env.bound = b;
                all.addAll(arg.values(env));
            }
            if (distinct)
                all = Dql.distinct(all);
            if (kind.equals("count"))
                return List.of(all.size());
            List<Object> best = new ArrayList<>();
            for (Object v : all)
                if (best.isEmpty() || compare(v, best.get(0), type()) * (kind.equals("max") ? 1 : -1) > 0)
                    best = Collections.singletonList(v);
            return best;
        }
    }

    // The tree: conditions

    private interface Cond
    {
        boolean test(Env env);

        /** A bit for each FROM entry the condition refers to; FOLDER(...) and TYPE(...) refer to the first. */
        default int refs()
        {
            return 1;
        }
    }

    /** AND or OR. */
    private record Logic(boolean and, List<Cond> parts) implements Cond
    {
        public boolean test(Env env)
        {
            for (Cond c : parts)
                if (c.test(env) != and)
                    return !and;
            return and;
        }

        public int refs()
        {
            int r = 0;
            for (Cond c : parts)
                r |= c.refs();
            return r;
        }
    }

    private record Not(Cond cond) implements Cond
    {
        public boolean test(Env env)
        {
            return !cond.test(env);
        }

        public int refs()
        {
            return cond.refs();
        }
    }

    /** A comparison: true when a value on the left compares so with a value on the right. */
    private record Cmp(Expr left, String op, Expr right) implements Cond
    {
        int type()
        {
            return left instanceof Lit ? right.type() : left.type();
        }

        public boolean test(Env env)
        {
            int t = type();
            for (Object a : values(left, env, t))
                for (Object b : values(right, env, t)) {
                    int c = compare(a, b, t);
                    if (op.equals("=") ? c == 0 : op.equals("<") ? c < 0 : op.equals("<=") ? c <= 0
                        : op.equals(">") ? c > 0 : op.equals(">=") ? c >= 0 : c != 0)
                        return true;
                }
            return false;
        }

        public int refs()
        {
            return left.refs() | right.refs();
        }
    }

    private record Like(Expr expr, Pattern pattern, boolean not) implements Cond
    {
        static Like of(Expr expr, String pattern, String escape, boolean not)
        {
            StringBuilder re = new StringBuilder();
            for (int i = 0; i < pattern.length(); i++) {
                char c = pattern.charAt(i);
                if (escape != null && !escape.isEmpty() && c == escape.charAt(0) && i + 1 < pattern.length())
                    re.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
                else
                    re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            }
            return new Like(expr, Pattern.compile(re.toString(), Pattern.DOTALL), not);
        }

        public boolean test(Env env)
        {
            for (Object v : expr.values(env))
                if (pattern.matcher((String) ObjectData.convert(v, TypeDef.STRING)).matches())
                    return !not;
            return not;
        }

        public int refs()
        {
            return expr.refs();
        }
    }

    /** [NOT] IN (values); the values of a sub query are its first column's, worked out when it is parsed. */
    private record In(Expr expr, List<Expr> list, boolean not) implements Cond
    {
        public boolean test(Env env)
        {
            int t = expr instanceof Lit && !list.isEmpty() ? list.get(0).type() : expr.type();
            for (Object a : values(expr, env, t))
                for (Expr e : list)
                    for (Object b : values(e, env, t))
                        if (compare(a, b, t) == 0)
                            return !not;
            return not;
        }

        public int refs()
        {
            int r = expr.refs();
            for (Expr e : list)
                r |= e.refs();
            return r;
        }
    }

    /** IS [NOT] NULL / NULLSTRING / NULLDATE / NULLINT: no value, or the unset value of the data type. */
    private record IsNull(Expr expr, boolean not) implements Cond
    {
        public boolean test(Env env)
        {
            List<Object> values = expr.values(env);
            boolean isNull = values.isEmpty();
            for (Object v : values)
                isNull |= compare(v, ObjectData.unset(expr.type()), expr.type()) == 0;
            return isNull != not;
        }

        public int refs()
        {
            return expr.refs();
        }
    }

    /** ANY (...): true when the condition holds for the values at some index of the repeating attributes. */
    private record Any(Cond cond, List<Attr> attrs) implements Cond
    {
        public boolean test(Env env)
        {
            int n = 0;
            for (Attr a : attrs)
                if (a.def.repeating)
                    n = Math.max(n, env.bound[a.src].values(a.name).size());
            try {
                for (env.index = 0; env.index < n; env.index++)
                    if (cond.test(env))
                        return true;
                return false;
            } finally {
                env.index = -1;
            }
        }

        public int refs()
        {
            return cond.refs();
        }
    }

    /** FOLDER(...) or CABINET(...) on the object of the first FROM entry; false when there is no such folder. */
    private record InFolder(ObjectData folder, boolean descend) implements Cond
    {
        public boolean test(Env env)
        {
            ObjectData o = env.bound[0];
            if (folder == null || o.type.attr("i_folder_id") == null)
                return false;
            for (Object parent : o.values("i_folder_id")) {
                if (folder.id.equalsIgnoreCase(parent.toString()))
                    return true;
                ObjectData p = descend ? env.db.object(parent.toString()) : null;
                if (p != null)
                    for (Object path : p.values("r_folder_path"))
                        for (Object root : folder.values("r_folder_path"))
                            if (path.toString().startsWith(root + "/"))
                                return true;
            }
            return false;
        }
    }

    /** TYPE(name) on the object of the first FROM entry. */
    private record IsType(String name) implements Cond
    {
        public boolean test(Env env)
        {
            return env.bound[0].type.isSubTypeOf(name);
        }
    }

    // The tree: queries and update operations

    private record From(TypeDef type, boolean all, String alias) { }

    /** A select list item; its expression is null for *. */
    private record Item(Expr expr, String name, String text) { }

    private record OrderBy(Expr expr, String text, boolean desc) { }

    private record Op(String kind, String attr, int index, Object value, String path) { }

    /** One SELECT part of a query. */
    private static final class Select
    {
        boolean distinct;
        final List<Item> items = new ArrayList<>();
        final List<From> from = new ArrayList<>();
        Cond where;
        final List<Expr> groupBy = new ArrayList<>();

        List<Row> rows(Env env)
        {
            List<ObjectData[]> matches = new Join(from, where, env).run();
            List<Row> rows = new ArrayList<>();
            if (groupBy.isEmpty() && items.stream().noneMatch(i -> i.expr() instanceof Agg)) {
                for (ObjectData[] m : matches)
                    if (!perValue())
                        rows.add(row(m, null, env));
                    else
                        for (env.index = 0; env.index < valueCount(m); env.index++)
                            rows.add(row(m, null, env));
                env.index = -1;
            } else {
                Map<List<Object>, List<ObjectData[]>> groups = new LinkedHashMap<>();
                if (groupBy.isEmpty())
                    groups.put(List.of(), matches);
                else
                    for (ObjectData[] m : matches) {
                        env.bound = m;
                        List<Object> key = new ArrayList<>();
                        for (Expr g : groupBy)
                            key.add(new ArrayList<>(g.values(env)));
                        groups.computeIfAbsent(key, k -> new ArrayList<>()).add(m);
                    }
                for (List<ObjectData[]> g : groups.values())
                    rows.add(row(g.isEmpty() ? null : g.get(0), g, env));
            }
            return distinct ? distinct(rows) : rows;
        }

        /**
         * Whether the part selects i_position: then the bound objects give a row a value index of the repeating
         * attributes it selects, each holding the values at that index (as the server reads a type's attributes).
         */
        boolean perValue()
        {
            return items.stream().anyMatch(i -> i.expr() instanceof Attr && ((Attr) i.expr()).def == Attr.POSITION);
        }

        /** The most values of a repeating attribute the part selects, in the bound objects. */
        private int valueCount(ObjectData[] bound)
        {
            int n = 0;
            for (Item it : items)
                if (it.expr() instanceof Attr && it.expr().repeating())
                    n = Math.max(n, bound[((Attr) it.expr()).src].values(((Attr) it.expr()).name).size());
            return n;
        }

        /** A row of the bound objects (the first of a group), with the aggregates over the group. */
        private Row row(ObjectData[] bound, List<ObjectData[]> group, Env env)
        {
            Row row = new Row();
            for (Item it : items) {
                if (it.expr() instanceof Agg) {
                    row.add(((Agg) it.expr()).aggregate(group, env));
                } else if (bound == null) {
                    row.add(new ArrayList<>());
                } else {
                    env.bound = bound;
                    row.add(new ArrayList<>(it.expr().values(env)));
                }
            }
            return row;
        }
    }

    /** SELECT parts joined by UNION [ALL], ordered and cut by RETURN_TOP; hidden columns follow the first width. */
    private static final class Query
    {
        final List<Select> parts = new ArrayList<>();
        final List<Boolean> unionAll = new ArrayList<>();
        final List<int[]> order = new ArrayList<>(); // {column, 1 when descending}
        int top = -1, width;

        List<Row> rows(Env env)
        {
            List<Row> rows = parts.get(0).rows(env);
            for (int i = 1; i < parts.size(); i++) {
                rows.addAll(parts.get(i).rows(env));
                if (!unionAll.get(i))
                    rows = distinct(rows);
            }
            rows.sort(this::compareRows);
            return top >= 0 && rows.size() > top ? new ArrayList<>(rows.subList(0, top)) : rows;
        }

        private int compareRows(Row a, Row b)
        {
            for (int[] o : order) {
                List<Object> x = a.get(o[0]), y = b.get(o[0]);
                int c;
                if (x.isEmpty() || y.isEmpty())
                    c = Boolean.compare(!x.isEmpty(), !y.isEmpty());
                else
                    try {
                        c = compare(x.get(0), y.get(0), parts.get(0).items.get(o[0]).expr().type());
                    } catch (RuntimeException e) {
                        c = String.valueOf(x.get(0)).compareTo(String.valueOf(y.get(0)));
                    }
                if (c != 0)
                    return o[1] == 1 ? -c : c;
            }
            return 0;
        }

        Result result(Env env)
        {
            TypeDef rowType = new TypeDef("dm_query_result", null, null);
            List<Item> items = parts.get(0).items.subList(0, width);
            for (Item it : items)
                rowType.addAttr(it.name(), it.expr().type(), it.expr().repeating() && !parts.get(0).perValue());
            List<ObjectData> out = new ArrayList<>();
            for (Row r : rows(env)) {
                ObjectData row = new ObjectData(null, rowType);
                for (int c = 0; c < width; c++) {
                    List<Object> values = row.values(items.get(c).name());
                    values.clear();
                    for (Object v : r.get(c))
                        if (v != null)
                            values.add(v);
                }
                out.add(row);
            }
            return new Result(rowType, out);
        }
    }

    // Tokens and parser

    /** A token: kind w word, s string, n number, p punctuation, e end. */
    private record Tok(char kind, String text) { }

    private static final class Parser
    {
        private final Docbase db;
        private final String user, dql;
        private final List<Tok> toks = new ArrayList<>();
        private int pos;
        /** The attribute names of the current SELECT part (or WHERE clause), resolved once its FROM is known. */
        private List<Attr> pending = new ArrayList<>();

        Parser(Docbase db, String user, String dql) throws DfException
        {
            this.db = db;
            this.user = user;
            this.dql = dql;
            Matcher m = TOKEN.matcher(dql);
            for (int i = 0; i < dql.length(); i = m.end()) {
                if (!m.find(i) || m.start() != i)
                    throw syntax(dql.substring(i));
                String t = m.group();
                if (t.equals("'"))
                    throw syntax("unterminated string");
                char c = t.charAt(0);
                if (c == '\'')
                    toks.add(new Tok('s', t.substring(1, t.length() - 1).replace("''", "'")));
                else if (c == '-' || Character.isDigit(c))
                    toks.add(new Tok('n', t));
                else if (Character.isLetter(c) || c == '_')
                    toks.add(new Tok('w', t));
                else if (c == '"')
                    toks.add(new Tok('w', t.substring(1, t.length() - 1)));
                else if (!Character.isWhitespace(c))
                    toks.add(new Tok('p', t));
            }
            toks.add(new Tok('e', ""));
        }

        // Token helpers

        private Tok peek()
        {
            return toks.get(pos);
        }

        private boolean is(String text)
        {
            return is(0, text);
        }

        private boolean is(int ahead, String text)
        {
            Tok t = toks.get(Math.min(pos + ahead, toks.size() - 1));
            return t.kind() != 's' && t.text().equalsIgnoreCase(text);
        }

        private boolean accept(String text)
        {
            if (!is(text))
                return false;
            pos++;
            return true;
        }

        private void expect(String text) throws DfException
        {
            if (!accept(text))
                throw syntax();
        }

        private String next(char kind) throws DfException
        {
            if (peek().kind() != kind)
                throw syntax();
            return toks.get(pos++).text();
        }

        private String word() throws DfException
        {
            return next('w').toLowerCase();
        }

        private DfException syntax()
        {
            StringBuilder near = new StringBuilder();
            for (int i = pos; i < Math.min(pos + 4, toks.size()); i++)
                near.append(' ').append(toks.get(i).kind() == 's' ? "'" + toks.get(i).text() + "'" : toks.get(i).text());
            return syntax(near.toString().trim().isEmpty() ? "the end" : near.toString().trim());
        }

        private DfException syntax(String near)
        {
            String statement = dql.trim().split("\\s+", 2)[0].toUpperCase();
            return new DfException("DM_QUERY_E_SYNTAX: A Parser Error (syntax error) has occurred in the vicinity of: "
                + near + " (" + statement + " statement: " + dql + ")");
        }

        /** The text of the tokens from start (inclusive) to end, lower case except string literals. */
        private String text(int start, int end)
        {
            StringBuilder sb = new StringBuilder();
            for (int i = start; i < end; i++) {
                Tok t = toks.get(i);
                if (i > start && t.kind() != 'p' && toks.get(i - 1).kind() != 'p')
                    sb.append(' ');
                sb.append(t.kind() == 's' ? "'" + t.text().replace("'", "''") + "'" : t.text().toLowerCase());
            }
            return sb.toString();
        }

        private TypeDef type(String name) throws DfException
        {
            TypeDef t = db.type(name);
            if (t == null)
                throw new DfException("DM_QUERY_E_REG_TABLE_QUAL: Bad attribute qualification, unknown type or"
                    + " registered table " + name + " (" + dql + ")");
            return t;
        }

        // Statements

        Stmt statement() throws DfException
        {
            Stmt s;
            if (is("select")) {
                s = query()::result;
            } else if (accept("update")) {
                s = dml(true, false);
            } else if (accept("delete")) {
                s = dml(false, false);
            } else if (accept("create")) {
                s = accept("type") ? createType() : dml(true, true);
            } else if (accept("alter")) {
                expect("aspect");
                s = alterAspect();
            } else {
                // Any other statement, such as DROP TYPE, ALTER TYPE, GRANT, REGISTER or EXECUTE,
                // fails here with a syntax error; the server runs these statements.
                throw new DfException("DM_QUERY_E_SYNTAX: unsupported statement: " + dql);
            }
            accept(";");
            if (peek().kind() != 'e')
                throw syntax();
            return s;
        }

        private Query query() throws DfException
        {
            Query q = new Query();
            List<OrderBy> order = new ArrayList<>();
            boolean all = false;
            while (true) {
                q.parts.add(select());
                q.unionAll.add(all);
                if (accept("order")) {
                    expect("by");
                    order.clear();
                    do
                        order.add(orderBy());
                    while (accept(","));
                }
                if (!accept("union"))
                    break;
                all = accept("all");
            }
            if (accept("enable")) {
                expect("(");
                do {
                    String hint = word();
                    List<Tok> args = new ArrayList<>();
                    while (!is(",") && !is(")") && peek().kind() != 'e')
                        args.add(toks.get(pos++));
                    if (hint.equals("return_top") && !args.isEmpty())
                        q.top = Integer.parseInt(args.get(0).text());
                } while (accept(","));
                expect(")");
            }
            q.width = q.parts.get(0).items.size();
            for (Select s : q.parts)
                if (s.items.size() != q.width)
                    throw new DfException("DM_QUERY_E_UNION: the parts of the union differ in their columns: " + dql);
            for (OrderBy o : order)
                q.order.add(new int[] {column(q, o), o.desc() ? 1 : 0});
            return q;
        }

        private OrderBy orderBy() throws DfException
        {
            List<Attr> saved = pending;
            pending = new ArrayList<>();
            int start = pos;
            Expr e = valueExpr(false);
            String text = text(start, pos);
            pending = saved;
            boolean desc = accept("desc");
            if (!desc)
                accept("asc");
            return new OrderBy(e, text, desc);
        }

        /** The column an ORDER BY item names; an attribute outside the select list becomes a hidden column. */
        private int column(Query q, OrderBy o) throws DfException
        {
            if (o.expr() instanceof Lit && ((Lit) o.expr()).value instanceof Integer) {
                int n = (Integer) ((Lit) o.expr()).value;
                if (n < 1 || n > q.width)
                    throw syntax("ORDER BY " + n);
                return n - 1;
            }
            List<Item> items = q.parts.get(0).items;
            for (int c = 0; c < q.width; c++)
                if (items.get(c).text().equals(o.text()) || items.get(c).name().equals(o.text()))
                    return c;
            if (!(o.expr() instanceof Attr))
                throw syntax("ORDER BY " + o.text());
            for (Select s : q.parts) {
                Attr a = new Attr(((Attr) o.expr()).qualifier, ((Attr) o.expr()).name);
                a.resolve(s.from);
                s.items.add(new Item(a, a.name, o.text()));
            }
            return items.size() - 1;
        }

        private Select select() throws DfException
        {
            List<Attr> saved = pending;
            pending = new ArrayList<>();
            expect("select");
            Select s = new Select();
            s.distinct = accept("distinct");
            if (!s.distinct)
                accept("all");
            List<Item> items = new ArrayList<>();
            do
                items.add(item());
            while (accept(","));
            expect("from");
            do
                s.from.add(from(true));
            while (accept(","));
            if (accept("where"))
                s.where = condition();
            // No HAVING clause is read after GROUP BY, so one ends in a syntax error here; the
            // server filters the groups by it.
            if (accept("group")) {
                expect("by");
                do
                    s.groupBy.add(valueExpr(false));
                while (accept(","));
            }
            for (Attr a : pending)
                a.resolve(s.from);
            pending = saved;
            for (Item it : items) {
                if (it.expr() != null) {
                    s.items.add(it);
                    continue;
                }
                for (TypeDef.AttrDef d : s.from.get(0).type().allAttrs()) {
                    Attr a = new Attr(null, d.name);
                    a.resolve(s.from);
                    s.items.add(new Item(a, d.name, d.name));
                }
            }
            return s;
        }

        private Item item() throws DfException
        {
            if (accept("*"))
                return new Item(null, null, "*");
            int start = pos;
            Expr e = valueExpr(true);
            String text = text(start, pos);
            String name = pos - start == 1 && toks.get(start).kind() != 'w' ? toks.get(start).text()
                : e instanceof Attr ? ((Attr) e).name : text;
            if (accept("as") || peek().kind() == 'w' && !is("from"))
                name = word();
            return new Item(e, name, text);
        }

        private From from(boolean aliasAllowed) throws DfException
        {
            TypeDef t = type(word());
            boolean all = is("(") && is(1, "all") && is(2, ")");
            if (all)
                pos += 3;
            boolean alias = aliasAllowed && peek().kind() == 'w' && !is("where") && !is("group") && !is("order")
                && !is("union") && !is("enable");
            return new From(t, all, alias ? word() : null);
        }

        /** UPDATE / DELETE / CREATE: the type, OBJECT[S], the update operations, the WHERE clause (not for CREATE). */
        private Stmt dml(boolean update, boolean create) throws DfException
        {
            From f = from(false);
            if (!accept("object") && !accept("objects"))
                throw syntax();
            List<Op> ops = update ? ops(f.type()) : List.of();
            List<Attr> saved = pending;
            pending = new ArrayList<>();
            Cond where = !create && accept("where") ? condition() : null;
            for (Attr a : pending)
                a.resolve(List.of(f));
            pending = saved;
            if (create)
                return env -> {
                    Op set = ops.stream().filter(op -> op.kind().equals("set") && op.attr().equals("r_object_id"))
                        .findFirst().orElse(null);
                    ObjectData o = set != null ? new ObjectData(set.value().toString(), f.type())
                        : env.db.newObject(f.type().name);
                    apply(ops, o, env.db);
                    env.db.store(o);
                    return single("object_created", TypeDef.ID, o.id);
                };
            return env -> {
                List<ObjectData[]> matches = new Join(List.of(f), where, env).run();
                for (ObjectData[] m : matches) {
                    if (!update) {
                        env.db.remove(m[0].id);
                        continue;
                    }
                    ObjectData copy = m[0].copy();
                    apply(ops, copy, env.db);
                    env.db.store(copy);
                }
                return single(update ? "objects_updated" : "objects_deleted", TypeDef.INTEGER, matches.size());
            };
        }

        private Stmt createType() throws DfException
        {
            String name = word();
            List<String[]> attrs = new ArrayList<>();
            if (accept("(") && !accept(")")) {
                do
                    attrs.add(attrDef());
                while (accept(","));
                expect(")");
            }
            accept("with");
            String superName = accept("supertype") && !accept("null") ? word() : null;
            return env -> {
                env.db.defineType(name, superName, null, attrs);
                return single("type_name", TypeDef.STRING, name);
            };
        }

        /** ALTER ASPECT name ADD attribute definitions (as CREATE TYPE's), separated by commas. */
        private Stmt alterAspect() throws DfException
        {
            String name = word();
            expect("add");
            List<String[]> attrs = new ArrayList<>();
            do
                attrs.add(attrDef());
            while (accept(","));
            return env -> {
                env.db.alterAspect(name, attrs);
                return single("aspect_name", TypeDef.STRING, name);
            };
        }

        /** name type[(length)] [REPEATING]: {name, type, "R" when repeating, length (255 when none)}. */
        private String[] attrDef() throws DfException
        {
            String attr = word(), dataType = word(), length = "255";
            if (!TYPES.contains(dataType))
                throw syntax(dataType);
            if (accept("(")) {
                length = next('n');
                expect(")");
            }
            return new String[] {attr, dataType, accept("repeating") ? "R" : "", length};
        }

        /** SET / APPEND / INSERT / REMOVE / TRUNCATE / LINK / UNLINK / MOVE TO, a comma before each optional. */
        private List<Op> ops(TypeDef t) throws DfException
        {
            List<Op> ops = new ArrayList<>();
            while (true) {
                int mark = pos;
                accept(",");
                String kind = peek().kind() == 'w' ? peek().text().toLowerCase() : "";
                if (!OPS.contains(kind)) {
                    pos = mark;
                    return ops;
                }
                pos++;
                if (kind.equals("setfile")) {
                    // SETFILE 'path' WITH CONTENT_FORMAT = 'format' [, PAGE_NO = n] [, PAGE_MODIFIER = 'm']
                    // [, RENDITION = 1] [, SET_FILE = 'name'] [, CONTENT_ID = 'id']: a content read from the file (a
                    // relative path is taken from the seed folder, else from the class path's root); by default page 0
                    // of the primary content
                    String path = next('s');
                    expect("with");
                    expect("content_format");
                    expect("=");
                    String format = next('s'), modifier = "", setFile = "", id = null;
                    int page = 0;
                    boolean rendition = false;
                    while (is(",") && List.of("page_no", "page_modifier", "rendition", "set_file", "content_id")
                        .contains(toks.get(pos + 1).text().toLowerCase())) {
                        pos++;
                        String option = word();
                        expect("=");
                        if (option.equals("page_no"))
                            page = Integer.parseInt(next('n'));
                        else if (option.equals("rendition"))
                            rendition = Integer.parseInt(next('n')) != 0;
                        else if (option.equals("page_modifier"))
                            modifier = next('s');
                        else if (option.equals("set_file"))
                            setFile = next('s');
                        else
                            id = next('s').toLowerCase();
                    }
                    ops.add(new Op(kind, null, -1,
                                   new ObjectData.Content(id, format, page, modifier, rendition, setFile, null), path));
                    continue;
                }
                if (kind.endsWith("link") || kind.equals("move")) {
                    if (kind.equals("move"))
                        accept("to");
                    if (t.attr("i_folder_id") == null)
                        throw notAttribute("i_folder_id");
                    ops.add(new Op(kind, null, -1, null, next('s')));
                    continue;
                }
                String attr = word();
                int index = -1;
                Object value = null;
                if (t.attr(attr) == null)
                    throw notAttribute(attr);
                if (accept("[")) {
                    index = Integer.parseInt(next('n'));
                    expect("]");
                } else if (kind.equals("insert") || kind.equals("remove")) {
                    throw syntax();
                }
                if (!kind.equals("remove") && !kind.equals("truncate")) {
                    expect("=");
                    Expr e = valueExpr(false);
                    if (!(e instanceof Lit))
                        throw syntax(attr + " = ...");
                    value = ((Lit) e).value;
                }
                ops.add(new Op(kind, attr, index, value, null));
            }
        }

        // Conditions

        private Cond condition() throws DfException
        {
            List<Cond> parts = new ArrayList<>(List.of(conjunction()));
            while (accept("or"))
                parts.add(conjunction());
            return parts.size() == 1 ? parts.get(0) : new Logic(false, parts);
        }

        private Cond conjunction() throws DfException
        {
            List<Cond> parts = new ArrayList<>(List.of(negation()));
            while (accept("and"))
                parts.add(negation());
            return parts.size() == 1 ? parts.get(0) : new Logic(true, parts);
        }

        private Cond negation() throws DfException
        {
            if (accept("not"))
                return new Not(negation());
            if (accept("(")) {
                Cond c = condition();
                expect(")");
                return c;
            }
            if (accept("any")) {
                if (!accept("("))
                    return predicate();
                int first = pending.size();
                Cond c = condition();
                expect(")");
                return new Any(c, new ArrayList<>(pending.subList(first, pending.size())));
            }
            if ((is("folder") || is("cabinet")) && is(1, "(")) {
                pos += 2;
                Expr target = valueExpr(false);
                if (!(target instanceof Lit))
                    throw syntax();
                String path = String.valueOf(((Lit) target).value);
                boolean descend = accept(",");
                if (descend)
                    expect("descend");
                expect(")");
                ObjectData folder = path.startsWith("/") ? db.objectByPath(path) : db.object(path);
                return new InFolder(folder, descend);
            }
            if (is("type") && is(1, "(")) {
                pos += 2;
                String name = word();
                expect(")");
                return new IsType(name);
            }
            return predicate();
        }

        private Cond predicate() throws DfException
        {
            Expr left = valueExpr(false);
            if (accept("is")) {
                boolean not = accept("not");
                if (!word().matches("null|nullstring|nulldate|nullint"))
                    throw syntax();
                return new IsNull(left, not);
            }
            boolean not = accept("not");
            if (accept("like")) {
                String pattern = next('s');
                return Like.of(left, pattern, accept("escape") ? next('s') : null, not);
            }
            if (accept("in")) {
                expect("(");
                List<Expr> list = new ArrayList<>();
                if (is("select")) {
                    Query sub = query();
                    int t = sub.parts.get(0).items.get(0).expr().type();
                    for (Row row : sub.rows(new Env(db)))
                        for (Object v : row.get(0))
                            list.add(new Lit(v, t));
                } else {
                    do
                        list.add(valueExpr(false));
                    while (accept(","));
                }
                expect(")");
                return new In(left, list, not);
            }
            String op = peek().text();
            if (not || peek().kind() != 'p' || !OPERATORS.contains(op))
                throw syntax();
            pos++;
            return new Cmp(left, op, valueExpr(false));
        }

        // Value expressions

        private Expr valueExpr(boolean aggregates) throws DfException
        {
            Tok t = peek();
            if (t.kind() == 's' || t.kind() == 'n') {
                pos++;
                if (t.kind() == 's')
                    return new Lit(t.text(), TypeDef.STRING);
                return t.text().contains(".") ? new Lit(Double.parseDouble(t.text()), TypeDef.DOUBLE)
                    : new Lit(Integer.parseInt(t.text()), TypeDef.INTEGER);
            }
            if (accept("(")) {
                Expr e;
                if (is("select")) {
                    Query sub = query();
                    List<Object> values = new ArrayList<>();
                    for (Row row : sub.rows(new Env(db)))
                        values.addAll(row.get(0));
                    e = new Values(values, sub.parts.get(0).items.get(0).expr().type());
                } else {
                    e = valueExpr(aggregates);
                }
                expect(")");
                return e;
            }
            String w = word();
            if (accept("(")) {
                Expr e = function(w, aggregates);
                expect(")");
                return e;
            }
            switch (w) {
                case "user": return new Lit(user, TypeDef.STRING);
                case "true": case "false": return new Lit(w.equals("true"), TypeDef.BOOLEAN);
                case "nullstring": return new Lit("", TypeDef.STRING);
                case "nulldate": return new Lit(null, TypeDef.TIME);
                case "nullint": return new Lit(0, TypeDef.INTEGER);
                // the data-dictionary locale of the session: the language of the client's default locale
                case "dm_session_dd_locale": return new Lit(Locale.getDefault().getLanguage(), TypeDef.STRING);
                default:
                    int dot = w.indexOf('.');
                    Attr a = dot < 0 ? new Attr(null, w) : new Attr(w.substring(0, dot), w.substring(dot + 1));
                    pending.add(a);
                    return a;
            }
        }

        private Expr function(String name, boolean aggregates) throws DfException
        {
            switch (name) {
                case "upper": case "lower":
                    return new Func(name.equals("upper"), valueExpr(false));
                case "id":
                    return new Lit(next('s'), TypeDef.ID);
                case "date":
                    return date();
                case "count": case "max": case "min":
                    if (!aggregates)
                        throw syntax(name + "(");
                    if (name.equals("count") && accept("*"))
                        return new Agg(name, false, null);
                    boolean distinct = accept("distinct");
                    return new Agg(name, distinct, valueExpr(false));
                // Any other function name ends in a syntax error here. The server also accepts,
                // among others, SUM, AVG, SUBSTR, DATEADD, DATEDIFF, DATETOSTRING and MFILE_URL.
                default:
                    throw syntax(name + "(");
            }
        }

        /** The argument(s) of DATE(...): TODAY, NOW, YESTERDAY, TOMORROW, or a text with an optional format. */
        private Lit date() throws DfException
        {
            if (peek().kind() == 'w') {
                String w = word();
                if (w.equals("now"))
                    return new Lit(new Date(), TypeDef.TIME);
                int shift = List.of("yesterday", "today", "tomorrow").indexOf(w) - 1;
                if (shift < -1)
                    throw syntax(w);
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                c.add(Calendar.DAY_OF_MONTH, shift);
                return new Lit(c.getTime(), TypeDef.TIME);
            }
            String text = next('s');
            Date d = null;
            if (accept(",")) {
                String format = next('s').toLowerCase().replace("month", "MMMM").replace("mon", "MMM")
                    .replace("mm", "MM").replace("mi", "mm").replace("hh", "HH");
                try {
                    SimpleDateFormat f = new SimpleDateFormat(format);
                    f.setLenient(false);
                    d = f.parse(text);
                } catch (ParseException | IllegalArgumentException e) {
                    // read it in the usual forms
                }
            }
            return new Lit(d != null ? d : Times.parse(text), TypeDef.TIME);
        }
    }
}
