/*
 * Tests the GreatSPN structural services for P-invariants, T-invariants, syphons and traps, and
 * the converter they use to build the GreatSPN net text. Each service runs either on its bundled
 * example or on a GrML net written by write, usually a textual variant of WEIGHTED made with
 * String.replace. Results come back as strings in which numeric indices are replaced by place and
 * transition names. The converter tests call create, placeTransitionIsOk, initializeMapping and
 * apply in that order, then read the name maps.
 */
package org.belvinia.service.greatspn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.belvinia.alligator.XML;
import org.belvinia.alligator.service.ServiceRunner;
import org.belvinia.model.Model;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StructuralTest {

    /** A (2) --t--> 2 B, B --u--> A; the weighted arc makes 2A + B the invariant. */
    private static final String WEIGHTED = "<model>"
            + "<node id=\"1\" nodeType=\"place\"><attribute name=\"name\">A</attribute><attribute name=\"marking\">2</attribute></node>"
            + "<node id=\"2\" nodeType=\"place\"><attribute name=\"name\">B</attribute><attribute name=\"marking\">1</attribute></node>"
            + "<node id=\"3\" nodeType=\"transition\"><attribute name=\"name\">t</attribute></node>"
            + "<node id=\"4\" nodeType=\"transition\"><attribute name=\"name\">u</attribute></node>"
            + "<arc id=\"5\" arcType=\"arc\" source=\"1\" target=\"3\"><attribute name=\"valuation\">1</attribute></arc>"
            + "<arc id=\"6\" arcType=\"arc\" source=\"3\" target=\"2\"><attribute name=\"valuation\">2</attribute></arc>"
            + "<arc id=\"7\" arcType=\"arc\" source=\"2\" target=\"4\"><attribute name=\"valuation\">2</attribute></arc>"
            + "<arc id=\"8\" arcType=\"arc\" source=\"4\" target=\"1\"><attribute name=\"valuation\">1</attribute></arc></model>";

    /**
     * Every call writes the same file net.grml, so a later write in one test replaces the earlier
     * model; the return value is the "Model parameter=" assignment naming that file.
     */
    private static String write(Path dir, String grml) throws Exception {
        return "Model parameter=" + Files.writeString(dir.resolve("net.grml"), grml);
    }

    @Test
    void pinvarGivesEachInvariantWithItsConstant(@TempDir Path dir) throws Exception {
        Map<String, Object> out = ServiceRunner.run(Pinvar.class, "example");
        assertEquals(3, out.get("Number of invariants"));
        assertEquals("Invariant 1 : Ready + Done = 1\nInvariant 2 : Empty + Full = 2\nInvariant 3 : Wait + Got = 1\n",
                out.get("List invariants"));
        // The constant is the invariant evaluated at the initial marking: 2*2 (A) + 1 (B) = 5.
        assertEquals("Invariant 1 : 2*A + B = 5\n", ServiceRunner.run(Pinvar.class, null, write(dir, WEIGHTED)).get("List invariants"));
        // Only B has marking 1, so this drops B's marking attribute. B then counts as zero and the
        // constant becomes 2*2 + 0 = 4.
        String unmarked = WEIGHTED.replace("<attribute name=\"marking\">1</attribute>", "");
        assertEquals("Invariant 1 : 2*A + B = 4\n", ServiceRunner.run(Pinvar.class, null, write(dir, unmarked)).get("List invariants"));
    }

    @Test
    void tinvarNamesTheTransitions(@TempDir Path dir) throws Exception {
        assertEquals("Invariant 1 : produce + reset + consume + use\n", ServiceRunner.run(Tinvar.class, "example").get("List invariants"));
        // Firing t takes 1 A and gives 2 B, and u takes 2 B and gives 1 A. Firing each once
        // restores the marking, which gives t + u.
        assertEquals("Invariant 1 : t + u\n", ServiceRunner.run(Tinvar.class, null, write(dir, WEIGHTED)).get("List invariants"));
    }

    @Test
    void syphonsAndTrapsByPlaceName(@TempDir Path dir) throws Exception {
        assertEquals("Set 1 : Ready , Done\nSet 2 : Empty , Full\nSet 3 : Wait , Got\n",
                ServiceRunner.run(Syphon.class, "example").get("List invariants"));
        // Removing arc 8 means nothing feeds A. A's set of input transitions is then empty, so {A}
        // alone is a syphon.
        String chain = WEIGHTED.replace("<arc id=\"8\" arcType=\"arc\" source=\"4\" target=\"1\"><attribute name=\"valuation\">1</attribute></arc>", "");
        assertEquals("Set 1 : A\n", ServiceRunner.run(Syphon.class, null, write(dir, chain)).get("List invariants"));
        // Reversing arc 7 turns u into a second producer of B, and B has no consumer left. {B} is
        // therefore a trap; this service returns its sets under "List of invariants".
        Map<String, Object> traps = ServiceRunner.run(Trap.class, null, write(dir, chain.replace("source=\"2\" target=\"4\"", "source=\"4\" target=\"2\"")));
        assertEquals("Set 1 : B\n", traps.get("List of invariants"));
    }

    @Test
    void anUnnamedPlaceStopsTheService(@TempDir Path dir) throws Exception {
        // Replacing ">A<" with "><" leaves place A with an empty name. The service then returns
        // the name error message in place of the invariant list.
        String unnamed = write(dir, WEIGHTED.replace(">A<", "><"));
        assertEquals("Please give correctly all the names of places and transitions",
                ServiceRunner.run(Pinvar.class, null, unnamed).get("List invariants"));
    }

    @Test
    void converterWritesCountsArcsAndWeights(@TempDir File dir) throws Exception {
        GreatSPNConverter converter = GreatSPNConverter.create(
                XML.read(new ByteArrayInputStream(WEIGHTED.getBytes(StandardCharsets.UTF_8))));
        assertTrue(converter.placeTransitionIsOk());
        converter.initializeMapping();
        // The header shows 2 places and 2 transitions, and the place lines carry markings 2 and 1.
        // For T0 (t), "1 1 0 0" is its weight-1 arc from place 1 (A), then "1", then "2 2 0 0",
        // its weight-2 arc to place 2 (B). T1 (u) has the mirror image.
        assertEquals("|0|\n|\nf 0 2 0 2 0 0\nP0 2 0.0 0.0 0.0 0.0 0\nP1 1 0.0 0.0 0.0 0.0 0\n"
                + "T0 1.000000 1 0 1 0 0.0 0.0 0.0 0.0 0.0 0.0 0\n1 1 0 0\n1\n2 2 0 0\n0\n"
                + "T1 1.000000 1 0 1 0 0.0 0.0 0.0 0.0 0.0 0.0 0\n2 2 0 0\n1\n1 1 0 0\n0\n", converter.apply(dir, "n.net"));
        // Both name maps are keyed by 1-based index strings: "2" is the second place, B, and the
        // second transition, u.
        assertEquals("B", converter.mapPlaceName().get("2"));
        assertEquals("u", converter.mapTransition().get("2"));
    }

    @Test
    void converterChecksTheNames() {
        Model doubled = XML.read(new ByteArrayInputStream(WEIGHTED.replace(">u<", ">t<").getBytes(StandardCharsets.UTF_8)));
        // Renaming u to t gives two transitions the same name, and the check then fails.
        assertFalse(GreatSPNConverter.create(doubled).placeTransitionIsOk());
    }
}
