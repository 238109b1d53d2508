/*
 * Static helpers over the shared MibStore and MibLoader: they load and unload MIB files into the
 * store, turn symbolic, numeric or mixed names into SnmpOID values, and turn OIDs and raw values
 * back into names and enumeration labels. Every load and unload overload ends in a MibStore call,
 * with resolve defaulting to true and moduleName to null. Lookups and translations read whatever
 * the store holds, so a MIB must be loaded before they can find its names. The parseMib variants
 * build trees through MibLoader and return their roots without any MibStore call.
 */
package com.fenbetix.protocol.snmp;

import com.fenbetix.util.CTreeNode;
import com.fenbetix.util.ListParser;
import com.fenbetix.util.Logger;
import com.fenbetix.util.MibLoader;
import com.fenbetix.util.MibParseException;
import com.fenbetix.util.MibRoot;
import com.fenbetix.util.MibStore;
import com.fenbetix.util.MibTreeNode;
import com.fenbetix.util.Resources;
import com.fenbetix.util.StringUtil;
import com.fenbetix.util.Syntax;

import java.io.IOException;
import java.util.Vector;

public final class MibUtil {
    private MibUtil() {
    }

    /**
     * This is a static setting on MibLoader, not tied to any single load made through this class.
     */
    public static void setResolveSyntax(boolean resolve) {
        MibLoader.setResolveSyntax(resolve);
    }

    /**
     * Overloads without a resolve flag pass true.
     */
    public static void loadMibs(String[] fileNames) throws IOException, MibParseException {
        loadMibs(fileNames, true);
    }

    public static void loadMibs(String[] fileNames, boolean resolve) throws IOException, MibParseException {
        MibStore.loadMibs(fileNames, resolve);
    }

    public static void loadMibs(String[] fileNames, String moduleName) throws IOException, MibParseException {
        loadMibs(fileNames, true, moduleName);
    }

    public static void loadMibs(String[] fileNames, boolean resolve, String moduleName) throws IOException, MibParseException {
        MibStore.loadMibs(fileNames, resolve, moduleName);
    }

    /**
     * Each loadMib overload fills in resolve=true and moduleName=null as needed before reaching
     * MibStore.loadMib.
     */
    public static void loadMib(String fileName) throws IOException, MibParseException {
        loadMib(fileName, null);
    }

    public static void loadMib(String fileName, String moduleName) throws IOException, MibParseException {
        loadMib(fileName, true, moduleName);
    }

    public static void loadMib(String fileName, boolean resolve) throws IOException, MibParseException {
        loadMib(fileName, resolve, null);
    }

    public static void loadMib(String fileName, boolean resolve, String moduleName) throws IOException, MibParseException {
        MibStore.loadMib(fileName, resolve, moduleName);
    }

    /**
     * The bundled RFC1213.MIB is read as a resource, and its URL string serves as the file name.
     * Any exception is logged and swallowed, so the caller never sees a load failure.
     */
    public static void loadMib2() {
        try {
            MibStore.loadMib(Resources.getResourceAsReader("RFC1213.MIB"), Resources.getResource("RFC1213.MIB").toString());
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    public static void unloadMib(String fileName) {
        MibStore.unloadMib(fileName);
    }

    public static void unloadAllMibs() {
        MibStore.unloadAllMibs();
    }

    public static boolean isMibFileLoaded() {
        return MibLoader.isMibFileLoaded();
    }

    public static SnmpOID lookupOID(String name) {
        return lookupOID(name, null);
    }

    /**
     * Four cases: a name with no dot is looked up directly; a first component that passes
     * StringUtil.isDigit is taken as a literal OID; a path whose second component is also symbolic
     * is resolved through the tree; anything else resolves the first name and appends the rest
     * unchanged. A leading dot is dropped first.
     */
    public static SnmpOID lookupOID(String name, String moduleName) {
        if (name.startsWith(".")) {
            name = name.substring(1);
        }

        int dot = name.indexOf(".");
        if (dot < 0) {
            // A module qualifier is sent to the store as "name:module".
            if (moduleName == null) {
                return MibStore.lookupOID(name);
            }
            return MibStore.lookupOID(name + ":" + moduleName);
        }

        // head is the first component and rest is everything after the first dot.
        String head = name.substring(0, dot);
        String rest = name.substring(dot + 1);
        // If the first component passes StringUtil.isDigit, the whole string is handed to SnmpOID
        // unchanged, and no tree lookup or ".0" handling happens.
        if (StringUtil.isDigit(head)) {
            return new SnmpOID(name);
        }

        // The tree branch below runs only when rest fails StringUtil.isDigit and the second
        // component also fails it. Otherwise control falls through to the head lookup further
        // down.
        if (!StringUtil.isDigit(rest)) {
            int nextDot = name.indexOf(".", dot + 1);
            if (nextDot < 0) {
                nextDot = name.length();
            }

            String second = name.substring(dot + 1, nextDot);
            if (!StringUtil.isDigit(second)) {
                // Mixed path such as "parent.child.1.2": keep the part starting at the
                // second-to-last symbolic name and verify the rest against the tree.
                String[] parts = ListParser.parse(name, '.');
                // allParts keeps the untrimmed list for the ancestor check after the search.
                String[] allParts = parts;
                boolean trimmed = false;
                int nameCount = 0;
                // Symbolic components are counted from the end, and the array is cut at the second
                // one. For example, ["a","b","c","1"] stops at "b" (i=1) and keeps ["b","c","1"]
                // with trimmed=true. If that second name is already at index 0, nothing is cut.
                for (int i = parts.length - 1; i >= 0; i--) {
                    if (StringUtil.isDigit(parts[i])) {
                        continue;
                    }

                    nameCount++;
                    if (nameCount == 2) {
                        if (i != 0) {
                            String[] tail = new String[parts.length - i];
                            int index = 0;
                            for (int j = i; j < parts.length; j++) {
                                tail[index++] = parts[j];
                            }

                            parts = tail;
                            trimmed = true;
                        }
                        break;
                    }
                }

                MibTreeNode node;
                // With a symbolic parts[1], the search is for parts[1] with parts[0] as its second
                // argument, so ["b","c","1"] calls searchIgnoreCase("c", "b").
                if (parts.length == 1 || StringUtil.isDigit(parts[1])) {
                    node = MibStore.searchIgnoreCase(parts[0]);
                } else {
                    node = MibStore.searchIgnoreCase(parts[1], parts[0]);
                }

                if (node == null) {
                    return null;
                }

                // Only a cut path needs this check: the names dropped by the cut must match the
                // found node's ancestors.
                if (trimmed && !matchesParentNames(node, allParts)) {
                    return null;
                }

                SnmpOID oid = node.getOID();
                // Trailing components that pass StringUtil.isDigit become the instance suffix. For
                // example, ["x","y","1","2"] appends ".1.2".
                int last = parts.length - 1;
                // last ends on the final symbolic component, and everything after it is numeric.
                while (last >= 0 && StringUtil.isDigit(parts[last])) {
                    last--;
                }

                if (last != parts.length - 1) {
                    String suffix = "";
                    for (int i = last + 1; i < parts.length; i++) {
                        suffix += "." + parts[i];
                    }

                    oid.append(suffix);
                }

                // Only scalar nodes get a ".0" instance. Other nodes are returned with whatever
                // suffix the caller gave.
                if (!node.isScalarNode()) {
                    return oid;
                }

                if (!oid.endsWith(".0")) {
                    oid.append(".0");
                }

                return oid;
            }
        }

        // Here the suffix is appended as given. For example, "ifDescr.3" becomes the OID of
        // ifDescr followed by ".3", and unlike the tree branch no ".0" is added to a scalar.
        SnmpOID oid;
        if (moduleName == null) {
            oid = MibStore.lookupOID(head);
        } else {
            oid = MibStore.lookupOID(head + ":" + moduleName);
        }

        // result is null when the head name is not in the store.
        SnmpOID result = oid == null ? null : oid.append(rest);
        if (result == null || !MibStore.isScalarNode(head)) {
            return result;
        }

        // A scalar already given with its instance suffix must not end up with ".0.0".
        if (result.endsWith(".0.0")) {
            // Dropping the last component turns x.0.0 into x.0.
            result = result.suboid(0, result.getLength() - 1);
        }

        return result;
    }

    /**
     * This finds the last entry equal, ignoring case, to the node's name, then walks up the
     * parents: each earlier entry must equal the next ancestor's name. For example, names
     * ["a","b","c","1"] with node "c" require the parent to be "b" and the grandparent "a". It
     * returns true when the node's name is not in the list, and false when the parents run out
     * first.
     */
    private static boolean matchesParentNames(MibTreeNode node, String[] names) {
        String nodeName = node.getName();
        int i = names.length - 1;
        while (i >= 0 && !nodeName.equalsIgnoreCase(names[i])) {
            i--;
        }

        if (i < 0) {
            return true;
        }

        for (int j = i - 1; j >= 0; j--) {
            node = (MibTreeNode) node.getParent();
            if (node == null) {
                return false;
            }

            if (!node.getName().equalsIgnoreCase(names[j])) {
                return false;
            }
        }

        return true;
    }

    /**
     * The returned name carries any components of oid beyond the matched node's OID. It returns
     * null when neither lookup finds a node.
     */
    public static String translateOID(String oid, boolean fullName) {
        // An exact lookup comes first. MibStore.searchOther is tried only when that returns null.
        MibTreeNode node = MibStore.get(oid);
        if (node != null) {
            return translateName(oid, node, fullName);
        }

        node = MibStore.searchOther(new SnmpOID(oid));
        if (node == null) {
            return null;
        }

        return translateName(oid, node, fullName);
    }

    public static String translateOID(SnmpOID oid, boolean fullName) {
        return translateOID(oid.toString(), fullName);
    }

    /**
     * translateSyntaxValue yields null only when no node exists for oid, and then the raw value is
     * returned unchanged.
     */
    public static String translateValue(String oid, String value) {
        String translated = translateSyntaxValue(value, MibStore.get(oid));
        if (translated == null) {
            translated = value;
        }

        return translated;
    }

    public static String translateValue(SnmpOID oid, String value) {
        return translateValue(oid.toString(), value);
    }

    /**
     * Unlike translateOID, there is no searchOther fallback here, so an OID that is not an exact
     * store entry gives null.
     */
    public static NameValue translate(String oid, String value, boolean fullName) {
        MibTreeNode node = MibStore.get(oid);
        if (node == null) {
            return null;
        } else {
            String name = translateName(oid, node, fullName);
            String translatedValue = translateSyntaxValue(value, node);
            return new NameValue(name, translatedValue);
        }
    }

    public static NameValue translate(SnmpOID oid, String value, boolean fullName) {
        return translate(oid.toString(), value, fullName);
    }

    public static MibTreeNode parseMib(String fileName) throws IOException, MibParseException {
        return parseMib(fileName, true);
    }

    /**
     * The loader's trap list is attached to the root so that the returned tree carries its traps.
     * The root is cast to MibRoot.
     */
    public static MibTreeNode parseMib(String fileName, boolean resolve) throws IOException, MibParseException {
        MibLoader loader = MibLoader.loadMib(fileName, resolve);
        MibRoot root = (MibRoot) loader.getRoot();
        if (root != null) {
            root.setTrapNodes(loader.getTraps());
        }

        return root;
    }

    public static MibTreeNode parseMibs(String[] fileNames) throws IOException, MibParseException {
        return parseMibs(fileNames, true);
    }

    /**
     * The first file's loader is the merge target. From each later file, the node under its root's
     * first child is grafted on with addOtherSubTree. Traps from every file are collected into one
     * list, and a later file whose loader or root is null adds nothing to the tree.
     */
    public static MibTreeNode parseMibs(String[] fileNames, boolean resolve) throws IOException, MibParseException {
        // fileNames must be non-empty.
        MibLoader first = MibLoader.loadMib(fileNames[0], resolve);
        Vector traps = new Vector();
        traps.addAll(first.getTraps());

        for (int i = 1; i < fileNames.length; i++) {
            MibLoader other = MibLoader.loadMib(fileNames[i], resolve);
            if (other == null) {
                continue;
            }

            traps.addAll(other.getTraps());
            CTreeNode otherRoot = other.getRoot();
            if (otherRoot == null) {
                continue;
            }

            CTreeNode child = otherRoot.getFirstChild();
            if (child != null) {
                first.addOtherSubTree((MibTreeNode) child.getFirstChild());
            }
        }

        MibRoot root = (MibRoot) first.getRoot();
        if (root != null) {
            root.setTrapNodes(traps);
        }

        return root;
    }

    public static MibTreeNode[] parseMibsWithoutMerge(String[] fileNames) throws IOException, MibParseException {
        return parseMibsWithoutMerge(fileNames, true);
    }

    /**
     * Each file is parsed on its own, and nodes[i] holds the root for fileNames[i]. An exception
     * from any file stops the loop and returns no array.
     */
    public static MibTreeNode[] parseMibsWithoutMerge(String[] fileNames, boolean resolve) throws IOException, MibParseException {
        MibTreeNode[] nodes = new MibTreeNode[fileNames.length];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = parseMib(fileNames[i], resolve);
        }

        return nodes;
    }

    /**
     * BITS and FcPortFCClass types go to translateBits before the null-syntax check, so bit values
     * are reformatted even without a Syntax. For other types, Syntax.get maps the raw value to a
     * label, and an unmapped value comes back unchanged.
     */
    private static String translateSyntaxValue(String value, MibTreeNode node) {
        if (node == null) {
            return null;
        }

        Syntax syntax = node.getSyntax();
        String syntaxType = node.getSyntaxType();
        if (syntaxType.equals("BITS") || syntaxType.equals("FcPortFCClass")) {
            return translateBits(value, node);
        }

        if (syntax == null) {
            return value;
        }

        String translated = syntax.get(value);
        if (translated != null) {
            value = translated;
        }

        return value;
    }

    /**
     * The input is either "{...}" text or a raw octet value that SnmpBits first renders as
     * "{...}". The items between the first "{" and the first "}" are each replaced by their Syntax
     * label when one exists and are rejoined with ", ". For example, "{0,2}" with only 0 mapped to
     * "a" gives "{a, 2}".
     */
    private static String translateBits(String value, MibTreeNode node) {
        int open = value.indexOf("{");
        SnmpBits bits = new SnmpBits();
        if (open < 0) {
            // Raw octet value: let SnmpBits render it as "{...}" first.
            bits.setValue(SnmpOctetString.getBytes(value));
            value = bits.toString();
            open = value.indexOf("{");
        }

        int close = value.indexOf("}");
        String[] items = ListParser.parse(value.substring(open + 1, close), ',', true);
        Syntax syntax = node.getSyntax();
        String result = "{";
        boolean first = true;
        for (int i = 0; i < items.length; i++) {
            String label = null;
            if (syntax != null) {
                label = syntax.get(items[i]);
            }

            if (!first) {
                result += ", ";
            }
            first = false;

            if (label != null) {
                result += label;
            } else {
                result += items[i];
            }
        }

        return result + "}";
    }

    /**
     * The suffix is the part of oid beyond the node's own OID. For example, with a node OID of
     * length 10 and an oid of length 11, suboid(10, 11) keeps the one extra component. fullName
     * chooses between getFullName and getName for the prefix.
     */
    private static String translateName(String oid, MibTreeNode node, boolean fullName) {
        if (node == null) {
            return null;
        }

        SnmpOID nodeOid = node.getOID();
        // The suffix is the components of oid beyond the node's own OID, and it is empty when oid
        // is no longer than the node's OID.
        SnmpOID fullOid = new SnmpOID(oid);
        String suffix = "";
        if (nodeOid.getLength() < fullOid.getLength()) {
            suffix = fullOid.suboid(nodeOid.getLength(), fullOid.getLength()).toString();
        }

        if (fullName) {
            return node.getFullName() + suffix;
        } else {
            return node.getName() + suffix;
        }
    }
}
