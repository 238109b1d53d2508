/*
 * JUnit tests of MibUtil against test MIB files. They cover loading and unloading, module
 * selection, lookup by plain, dotted, qualified and indexed names, OID and value translation,
 * textual convention resolution, parsing without the store, and MIB-2. Every MIB is unloaded and
 * resolution restored after each test, because the store and the flag are static and would
 * otherwise carry over between tests.
 */
package com.fenbetix.protocol.snmp;

import com.fenbetix.util.CTreeNode;
import com.fenbetix.util.MibParseException;
import com.fenbetix.util.MibRoot;
import com.fenbetix.util.MibStore;
import com.fenbetix.util.MibTreeNode;
import com.fenbetix.util.Resources;
import org.junit.After;
import org.junit.Test;

import static com.fenbetix.protocol.snmp.MibUtil.*;
import static org.junit.Assert.*;

public class MibUtilTest {
    private static final String TEST = "src/test/resources/test.mib";
    private static final String OTHER = "src/test/resources/other.mib";
    /**
     * The trailing dot lets tests append suffixes, as in TEST_OID + "1.0".
     */
    private static final String TEST_OID = ".1.3.6.1.4.1.9999.";

    @After
    public void unload() {
        unloadAllMibs();
        setResolveSyntax(true);
    }

    private static String oid(String name) {
        // String.valueOf turns a null lookup into "null", so misses compare as text.
        return String.valueOf(lookupOID(name));
    }

    private static MibTreeNode find(CTreeNode node, String name) {
        MibTreeNode found = null;
        // Depth-first search that returns the first node with the name.
        for (CTreeNode child = node.getFirstChild(); found == null && child != null; child = child.getNextSibling()) {
            found = name.equals(((MibTreeNode) child).getName()) ? (MibTreeNode) child : find(child, name);
        }
        return found;
    }

    @Test
    public void loadsAndUnloads() throws Exception {
        loadMibs(new String[] {TEST, OTHER});
        unloadMib(TEST);
        // With TEST unloaded, testName is gone while OTHER's scalar otherFlag still resolves, with
        // .0.
        assertEquals("null .1.3.6.1.4.1.9998.1.0", oid("testName") + " " + oid("otherFlag"));
        unloadAllMibs();
        assertFalse(isMibFileLoaded());
        loadMib(OTHER, "SPARE-MIB");
        // Only SPARE-MIB of OTHER was kept, so other is unknown and spare is placed.
        assertEquals("null .1.3.6.1.4.1.9997", oid("other") + " " + oid("spare"));
    }

    @Test(expected = MibParseException.class)
    public void refusesAMissingModule() throws Exception {
        loadMib(OTHER, "NONE-MIB");
    }

    @Test(expected = MibParseException.class)
    public void refusesAnUnknownParent() throws Exception {
        loadMib("src/test/resources/bad.mib");
    }

    @Test
    public void looksUpOids() throws Exception {
        loadMib(TEST);
        // Plain, explicit .0, parent-prefixed and module-qualified forms all name the same scalar.
        for (String name : new String[] {"testName", "testName.0", "test.testName", "testName:TEST-MIB"}) {
            assertEquals(TEST_OID + "1.0", oid(name));
        }
        // A column followed by an index appends the index and no .0.
        assertEquals(TEST_OID + "4.1.2.7", oid("testState.7"));
        assertEquals(TEST_OID + "4.1.2.7", oid("test.testTable.testEntry.testState.7"));
        // Paths that don't follow the tree give null.
        assertEquals("null", oid("testTable.testName"));
        assertEquals("null", oid("testName.testTable.testEntry.testState.7"));
        assertEquals(TEST_OID + "1.0", lookupOID("testName.0", "TEST-MIB").toString());
        assertNull(lookupOID("testName", "OTHER-MIB"));
        // Numeric input comes back with a leading dot even though it is not defined.
        assertEquals(".1.3.6.99", oid("1.3.6.99"));
    }

    @Test
    public void translatesOidsAndValues() throws Exception {
        loadMib(TEST);
        // A column OID without an index gives the bare name; true asks for the full dotted path.
        assertEquals("testState", translateOID(TEST_OID + "4.1.2", false));
        assertEquals("iso.org.dod.internet.private.enterprises.test.testName.0",
                translateOID(TEST_OID.substring(1) + "1.0", true));
        assertNull(translateOID(".2.1", false));
        // Value 2 of testState maps to its label, while 5 has none and comes back unchanged.
        assertEquals("down 5", translateValue(TEST_OID + "4.1.2", "2") + " " + translateValue(TEST_OID + "4.1.2", "5"));
        assertEquals("{a, c}", translateValue(TEST_OID + "3", "{0, 2}"));
        // Hex "c0" sets bits 0 and 1, the same as "{0, 1}".
        assertEquals("{a, b}", translateValue(TEST_OID + "3", "c0"));
        NameValue mode = translate(TEST_OID + "2", "1", false);
        assertEquals("testMode=on", mode.getName() + "=" + mode.getValue());
        assertNull(translate(".2.1", "1", false));
    }

    @Test
    public void resolvesTextualConventionsWhenAsked() throws Exception {
        loadMib(TEST, false);
        // With resolve false, testMode keeps its convention's name, so its value stays numeric.
        assertEquals("Status", MibStore.get(TEST_OID + "2").getSyntaxType());
        assertEquals("1", translateValue(TEST_OID + "2", "1"));
        setResolveSyntax(false);
        loadMib2();
        // The cleared flag also governs the built-in MIB-2 load.
        assertEquals("DisplayString", MibStore.get(".1.3.6.1.2.1.1.1").getSyntaxType());
    }

    @Test
    public void parsesTreesWithoutTheStore() throws Exception {
        MibRoot root = (MibRoot) parseMibs(new String[] {TEST, OTHER}, false);
        assertFalse(isMibFileLoaded());
        // The trees merge without touching the store; otherFlag keeps its unresolved type, and the
        // root carries two traps.
        assertEquals("Flag .1.3.6.1.4.1.9998.1", find(root, "otherFlag").getSyntaxType() + " " + find(root, "otherFlag").getOID());
        assertEquals(2, root.getTrapNodes().size());
        MibTreeNode[] roots = parseMibsWithoutMerge(new String[] {TEST, OTHER});
        // Parsed separately, otherFlag's type shows as INTEGER.
        assertEquals("INTEGER", find(roots[1], "otherFlag").getSyntaxType());
        MibTreeNode trap = (MibTreeNode) ((MibRoot) roots[0]).getTrapNodes().get(0);
        // A trap's OID puts .0 before the trap number.
        assertEquals("testTrap " + TEST_OID + "0.1", trap.getName() + " " + trap.getOID());
    }

    @Test
    public void loadsMib2() {
        loadMib2();
        // ifDescr is a column, so index 3 is appended with no .0.
        assertEquals(".1.3.6.1.2.1.1.1.0 .1.3.6.1.2.1.2.2.1.2.3", oid("sysDescr") + " " + oid("ifDescr.3"));
        // Index components past the column stay numeric in the translation.
        assertEquals("ipRouteDest.0.0.0.0", translateOID(".1.3.6.1.2.1.4.21.1.1.0.0.0.0", false));
        NameValue status = translate(".1.3.6.1.2.1.2.2.1.7", "2", false);
        assertEquals("ifAdminStatus=down", status.getName() + "=" + status.getValue());
        // The built-in MIB is stored under its resource URL, so unloading that name empties the
        // store.
        unloadMib(Resources.getResource("RFC1213.MIB").toString());
        assertFalse(isMibFileLoaded());
    }
}
