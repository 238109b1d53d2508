/*
 * Parses the modules of one MIB file into a tree of MibTreeNode under a MibRoot. The text is first
 * split into tokens with their offsets; each module is then read into type assignments and pending
 * value definitions, which are placed by their OID values once their parents exist. Fixed base
 * nodes from iso down to snmpModules are added before reading. Names not defined in the file are
 * taken from MIBs already in MibStore by grafting copies of their nodes and ancestors. The names,
 * oids and types tables index the result and are read by MibStore.
 */
package com.fenbetix.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The MIB parser: the SMIv1 and SMIv2 modules of one file as a tree. */
public class MibLoader {
    /** The nodes that MIBs import without defining them: name, parent, number. */
    private static final String BASE = "org iso 3 dod org 6 internet dod 1 directory internet 1 mgmt internet 2"
            + " mib-2 mgmt 1 transmission mib-2 10 experimental internet 3 private internet 4 enterprises private 1"
            + " security internet 5 snmpV2 internet 6 snmpDomains snmpV2 1 snmpProxys snmpV2 2 snmpModules snmpV2 3";

    /** Group 1 is a token; comments, from "--" to the end of the line or the next "--", and strings are not. */
    private static final Pattern TOKEN = Pattern.compile("--.*?(?:--|$)|\"[^\"]*\"|'[^']*'|(::=|\\w(?:\\w|-(?!-))*|\\S)",
            Pattern.MULTILINE);

    /**
     * Default for loads that take no resolve argument, such as MibStore.loadMib from a Reader.
     */
    static boolean resolveSyntax = true;

    private String fileName;
    private boolean resolve;
    private String text;
    /**
     * tokens and offsets are parallel: offsets holds each token's character position, from which
     * error line numbers are counted.
     */
    private Vector tokens = new Vector();
    private Vector offsets = new Vector();
    /**
     * Index of the next token to read.
     */
    private int pos;
    /**
     * Start of the token last returned by next, and the position that error reports.
     */
    private int offset;
    private MibRoot root = new MibRoot();
    private Vector traps = new Vector();
    /**
     * Each entry is {node, OID value tokens, start offset} for a definition of a kept module,
     * until it is placed.
     */
    private Vector pending = new Vector();
    /**
     * Names defined in this file that may not be placed yet; lookup does not search other MIBs for
     * them, so the local definition wins over an earlier loaded one.
     */
    private Hashtable waiting = new Hashtable();
    /**
     * name to node, and OID string to node with the root under "".
     */
    Hashtable names = new Hashtable();
    Hashtable oids = new Hashtable();
    /**
     * Type assignments by name, textual conventions included; resolve and other loaders read them.
     */
    Hashtable types = new Hashtable();

    MibLoader(Reader in, String fileName, boolean resolve, String moduleName) throws IOException, MibParseException {
        this.fileName = fileName;
        this.resolve = resolve;
        // The reader is always closed here, so callers hand over ownership of it.
        try {
            tokenize(in);
        } finally {
            in.close();
        }

        // The root is not added through add, so it is registered by hand under the empty OID that
        // its children build on.
        oids.put("", root);
        add(root, new MibTreeNode("iso", ".1", null));
        String[] base = ListParser.parse(BASE, ' ');
        // BASE comes in triples of name, parent name and number, and each parent appears earlier
        // in the list; for example, "org iso 3" gives .1.3 under iso.
        for (int i = 0; i < base.length; i += 3) {
            MibTreeNode parent = (MibTreeNode) names.get(base[i + 1]);
            add(parent, new MibTreeNode(base[i], parent.oid + "." + base[i + 2], null));
        }

        // Without a module name every module is kept; with one, every module is still parsed, but
        // only the match is placed.
        boolean found = moduleName == null;
        while (pos < tokens.size()) {
            // A module header is its name followed by words up to BEGIN, such as DEFINITIONS ::=.
            String module = next();
            skipTo("BEGIN");
            boolean keep = moduleName == null || module.equals(moduleName);
            found |= keep;
            readModule(module, keep);
        }

        if (!found) {
            throw error("no module " + moduleName);
        }

        // Placement waits until every module is read, so definitions may refer to parents that
        // appear later or in another module.
        placeAll();
    }

    static MibLoader load(String fileName, boolean resolve, String moduleName) throws IOException, MibParseException {
        // ISO-8859-1 reads each byte as one char, so no input byte fails to decode.
        return new MibLoader(new InputStreamReader(new FileInputStream(fileName), StandardCharsets.ISO_8859_1), fileName,
                resolve, moduleName);
    }

    public static void setResolveSyntax(boolean resolve) {
        resolveSyntax = resolve;
    }

    public static boolean isMibFileLoaded() {
        return MibStore.mibs().length > 0;
    }

    public static MibLoader loadMib(String fileName, boolean resolve) throws IOException, MibParseException {
        return load(fileName, resolve, null);
    }

    public CTreeNode getRoot() {
        return root;
    }

    public Vector getTraps() {
        return traps;
    }

    public void addOtherSubTree(MibTreeNode other) {
        // Copies the node and then each descendant depth first; graft reuses any node whose OID
        // already exists here.
        graft(other);
        for (CTreeNode child = other.getFirstChild(); child != null; child = child.getNextSibling()) {
            addOtherSubTree((MibTreeNode) child);
        }
    }

    private void tokenize(Reader in) throws IOException {
        StringBuffer buffer = new StringBuffer();
        char[] chars = new char[4096];
        for (int n = in.read(chars); n > 0; n = in.read(chars)) {
            buffer.append(chars, 0, n);
        }

        text = buffer.toString();
        for (Matcher m = TOKEN.matcher(text); m.find(); ) {
            // Only group 1 is kept, and its start offset is recorded next to it.
            if (m.group(1) != null) {
                tokens.addElement(m.group(1));
                offsets.addElement(m.start());
            }
        }
    }

    private String next() throws MibParseException {
        // Reaching the end throws, so every reader loop fails on truncated input instead of
        // spinning.
        if (pos == tokens.size()) {
            throw error("unexpected end of file");
        }

        offset = (Integer) offsets.elementAt(pos);
        return (String) tokens.elementAt(pos++);
    }

    private String peek() {
        // Returns "" at the end so lookahead comparisons simply fail there.
        return pos < tokens.size() ? (String) tokens.elementAt(pos) : "";
    }

    private void skipTo(String token) throws MibParseException {
        // Consumes up to and including the token, and throws if the file ends first.
        while (!next().equals(token)) {
        }
    }

    private void skipGroup() throws MibParseException {
        // Starts at the opening bracket and counts ( and { together; "(SIZE (0..8))" ends at the
        // second ")", when depth is back to 0. A first token that is not a bracket is consumed
        // alone.
        int depth = 0;
        do {
            String token = next();
            if (token.equals("{") || token.equals("(")) {
                depth++;
            } else if (token.equals("}") || token.equals(")")) {
                depth--;
            }
        } while (depth > 0);
    }

    private MibParseException error(String message) {
        return new MibParseException(fileName, text.substring(0, offset).split("\n", -1).length, message);
    }

    private void readModule(String module, boolean keep) throws MibParseException {
        // Reads assignments until the module's END; each starts with a name, or with IMPORTS or
        // EXPORTS, whose lists end at ";".
        for (String name = next(); !name.equals("END"); name = next()) {
            if (name.equals("IMPORTS") || name.equals("EXPORTS")) {
                skipTo(";");
                continue;
            }

            // Keeps the name's offset so that an unplaceable definition is reported at its line.
            int start = offset;
            String what = next();
            MibTreeNode node = new MibTreeNode(name, null, module);
            if (what.equals("MACRO")) {
                // A MACRO body contains its own END, which must be skipped here or it would end
                // the module.
                skipTo("END");
            } else if (what.equals("::=")) {
                readType(node);
                // Types are recorded even for modules that are not kept, so their textual
                // conventions still resolve.
                types.put(name, node);
            } else {
                // The word after the name becomes the macro, e.g. OBJECT-TYPE, TRAP-TYPE, or
                // "OBJECT" for OBJECT IDENTIFIER.
                node.macro = what;
                Vector value = new Vector();
                for (String clause = next(); !clause.equals("::="); clause = next()) {
                    if (clause.equals("SYNTAX") && what.equals("OBJECT-TYPE")) {
                        readType(node);
                    } else if (clause.equals("ENTERPRISE")) {
                        // ENTERPRISE names a trap's parent and becomes the first value token.
                        value.addElement(next());
                    }
                }

                // A TRAP-TYPE value is a bare number, giving {enterprise, number}; other values
                // are the tokens inside braces. The else branch consumes one token even when it is
                // not a brace.
                if (what.equals("TRAP-TYPE")) {
                    value.addElement(next());
                } else if (next().equals("{")) {
                    for (String token = next(); !token.equals("}"); token = next()) {
                        value.addElement(token);
                    }
                }

                // Definitions of skipped modules are parsed only to advance the tokens; they are
                // never placed or put in waiting.
                if (keep) {
                    pending.addElement(new Object[] {node, value, start});
                    waiting.put(name, node);
                }
            }
        }
    }

    /**
     * Reads one type after ::= or SYNTAX into syntaxType and, for a braced enumeration, into
     * syntax; tags, IMPLICIT or EXPLICIT, and trailing constraints are skipped.
     */
    private void readType(MibTreeNode node) throws MibParseException {
        String type = next();
        if (type.equals("[")) {
            // Skips a tag such as "[APPLICATION 4]".
            skipTo("]");
            type = next();
        }

        if (type.equals("IMPLICIT") || type.equals("EXPLICIT")) {
            type = next();
        }

        if (type.equals("TEXTUAL-CONVENTION")) {
            // A convention's clauses are skipped up to SYNTAX, whose type becomes the convention's
            // type.
            skipTo("SYNTAX");
            readType(node);
            return;
        }

        if (type.equals("OCTET") || type.equals("OBJECT")) {
            // Two-word types such as "OCTET STRING" and "OBJECT IDENTIFIER", and "SEQUENCE OF
            // Entry", are kept whole; isTable relies on the "SEQUENCE OF" prefix.
            type += " " + next();
        } else if (type.equals("SEQUENCE") && peek().equals("OF")) {
            type += " " + next() + " " + next();
        }

        node.syntaxType = type;
        if (peek().equals("{") && (type.equals("SEQUENCE") || type.equals("CHOICE"))) {
            // SEQUENCE and CHOICE member lists are skipped.
            skipGroup();
        } else if (peek().equals("{")) {
            // For "{ up(1), down(2) }" the label is the last token before "(", so "1" maps to up
            // and "2" to down; commas become the label until the next name replaces them.
            next();
            node.syntax = new Syntax();
            String label = null;
            for (String token = next(); !token.equals("}"); token = next()) {
                if (token.equals("(")) {
                    node.syntax.put(next(), label);
                    next();
                } else {
                    label = token;
                }
            }
        }

        if (peek().equals("(")) {
            // Skips a constraint such as "(0..255)" or "(SIZE (0..8))".
            skipGroup();
        }
    }

    private void placeAll() throws MibParseException {
        // Repeats passes until one places nothing more, so a child listed before its parent is
        // placed on a later pass.
        for (int size = -1; size != pending.size(); ) {
            size = pending.size();
            for (int i = 0; i < pending.size(); i++) {
                Object[] definition = (Object[]) pending.elementAt(i);
                if (place((MibTreeNode) definition[0], (Vector) definition[1]) == null) {
                    // i-- keeps the index on the element that shifted into the removed slot.
                    pending.removeElementAt(i--);
                }
            }
        }

        if (pending.size() > 0) {
            // The definition's offset is restored so the error points at its line.
            Object[] definition = (Object[]) pending.elementAt(0);
            offset = (Integer) definition[2];
            throw error("unknown parent " + place((MibTreeNode) definition[0], (Vector) definition[1]));
        }
    }

    /** Places node by its OID value; gives a parent name not known yet, or null. */
    private String place(MibTreeNode node, Vector value) {
        MibTreeNode parent = root;
        for (int i = 0; i < value.size(); i++) {
            String name = (String) value.elementAt(i);
            String number = name;
            // A name(number) pair that is not last names an intermediate node; for "{ iso org(3)
            // dod(6) 1 }", org gives .1.3 and dod gives .1.3.6.
            if (i + 3 < value.size() && value.elementAt(i + 1).equals("(")) {
                number = (String) value.elementAt(i + 2);
                i += 3;
            } else if (!StringUtil.isDigit(name)) {
                parent = lookup(name);
                if (parent == null) {
                    return name;
                }
                continue;
            }

            // For value {enterprises 9999}, the parent is .1.3.6.1.4.1 and the result is
            // .1.3.6.1.4.1.9999.
            String oid = parent.oid + "." + number;
            MibTreeNode child = (MibTreeNode) oids.get(oid);
            if (i < value.size() - 1) {
                // Intermediate components reuse the node at that OID or create one named after the
                // token.
                parent = child != null ? child : add(parent, new MibTreeNode(name, oid, node.module));
            } else if ("TRAP-TYPE".equals(node.macro)) {
                // A trap takes the enterprise OID, then 0, then its number, and goes to the trap
                // list rather than the tree; enterprise .1.3.6.1.4.1.9999 with number 1 gives
                // .1.3.6.1.4.1.9999.0.1.
                node.oid = parent.oid + ".0." + number;
                traps.addElement(node);
            } else {
                if (resolve) {
                    // Resolution runs before the node is stored, so it keeps its base type.
                    resolve(node);
                }

                node.oid = oid;
                if (child == null) {
                    add(parent, node);
                } else {
                    // An existing node at this OID, such as a base node, an intermediate or a
                    // graft, takes over the definition, and names then points the new name at it.
                    child.define(node);
                    names.put(node.name, child);
                }
            }
        }

        return null;
    }

    private MibTreeNode lookup(String name) {
        // Local names come first; a name not defined in this file is grafted from the loaded MIBs
        // in load order.
        MibTreeNode node = (MibTreeNode) names.get(name);
        if (node == null && !waiting.containsKey(name)) {
            MibTreeNode other = MibStore.find(name);
            if (other != null) {
                node = graft(other);
            }
        }

        return node;
    }

    /** The node of this tree with another tree's OID, copied with its ancestors when missing. */
    private MibTreeNode graft(MibTreeNode other) {
        // Recursion climbs parents until an OID already exists here; the other tree's root has OID
        // "", which always matches the local root.
        MibTreeNode node = (MibTreeNode) oids.get(other.oid);
        if (node == null) {
            node = new MibTreeNode(null, other.oid, null);
            // define copies the name, module, macro and syntax, but no children.
            node.define(other);
            add(graft((MibTreeNode) other.getParent()), node);
        }

        return node;
    }

    private MibTreeNode add(MibTreeNode parent, MibTreeNode node) {
        parent.add(node);
        // Registers the node in both indexes; a later node with the same name replaces the names
        // entry.
        oids.put(node.oid, node);
        names.put(node.name, node);
        return node;
    }

    /** Replaces a type name by its base, step by step. */
    private void resolve(MibTreeNode node) {
        // A node of type Status, where Status is a textual convention with SYNTAX INTEGER { on(1),
        // off(2) }, becomes INTEGER with those labels. A label set already on the node is kept,
        // and the loop ends at a name with no type entry, such as INTEGER.
        for (MibTreeNode type = type(node.syntaxType); type != null; type = type(node.syntaxType)) {
            node.syntaxType = type.syntaxType;
            if (node.syntax == null) {
                node.syntax = type.syntax;
            }
        }
    }

    private MibTreeNode type(String name) {
        // Looks in this file's types first, then in each loaded MIB in load order.
        MibTreeNode type = (MibTreeNode) types.get(name);
        Object[] mibs = MibStore.mibs();
        for (int i = 0; type == null && i < mibs.length; i++) {
            type = (MibTreeNode) ((MibLoader) mibs[i]).types.get(name);
        }

        return type;
    }
}
