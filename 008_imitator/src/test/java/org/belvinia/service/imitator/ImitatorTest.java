/*
 * Tests the IMITATOR services through ServiceRunner and InverseMethod.fillOptions directly.
 * Service runs must produce non-empty trace-set or 2D cartography files. A malformed valuation or
 * parameter domain comes back as an "Error:" line in Result with no file. fillOptions turns fields
 * into imitator arguments, always with "-fromGrML" and a verbosity, and otherwise only for options
 * that are set.
 */
package org.belvinia.service.imitator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;

import org.apache.commons.exec.CommandLine;
import org.belvinia.alligator.service.ServiceRunner;
import org.junit.jupiter.api.Test;

class ImitatorTest {

    @Test
    void inverseMethodReturnsTheTraceSet() throws Exception {
        // Each of the three bundled examples must give a non-empty trace set and a Result with the
        // same fixed last line.
        for (String example : new String[] { "exampleBasic", "exampleWithOptions", "exampleWithGraphics" }) {
            Map<String, Object> out = ServiceRunner.run(InverseMethod.class, example);
            assertTrue(((File) out.get("Trace set")).length() > 0, example);
            assertTrue(((String) out.get("Result")).endsWith(" (the reference valuation; no synthesis by this stand-in)\n"));
        }
        // exampleWithOptions also adds a statistics line: 3 states, 3 transitions, depth 2.
        assertTrue(((String) ServiceRunner.run(InverseMethod.class, "exampleWithOptions").get("Result"))
                .contains("Statistics: 3 states, 3 transitions, depth 2\n"));
        // The valuation sets p1 twice and never sets p2. Both faults share one Error line,
        // separated by "; ", and no trace set is returned.
        Map<String, Object> twice = ServiceRunner.run(InverseMethod.class, "exampleBasic", "Reference valuation=p1 = 1 & p1 = 2");
        assertEquals("Error: parameter p1 given twice; no value for parameter p2\n", twice.get("Result"));
        assertNull(twice.get("Trace set"));
    }

    @Test
    void cartographyReturnsThe2dImage() throws Exception {
        for (String example : new String[] { "exampleBasic", "exampleWithGraphics" }) {
            assertTrue(((File) ServiceRunner.run(Cartography.class, example).get("Cartography in 2D")).length() > 0, example);
        }
        // In "5..1" the lower bound is above the upper bound, so Result starts with a bad-range
        // error for p1.
        assertTrue(((String) ServiceRunner.run(Cartography.class, "exampleBasic", "Parameter domain=p1 = 5..1 & p2 = 0..3")
                .get("Result")).startsWith("Error: bad range for parameter p1"));
    }

    @Test
    void efSynthChecksThePropertyAndDraws() throws Exception {
        // With depth limit 2, exploration covers 3 of the 5 locations, and no location of the
        // property is reached in the untimed graph, so the list reads "none".
        Map<String, Object> out = ServiceRunner.run(EFSynth.class, null, "Model=" + new File("008_imitator/src/main/resources/Train1PTA.grml")
                .getAbsolutePath(), "Property=unreachable loc = crossing", "Depth limit=2");
        assertEquals("Model with 5 locations, 5 transitions and parameters dApproach, dStartDown, dGetDown\nLocations explored: 3 of 5\n"
                + "Locations of the property reachable in the untimed graph: none\n", out.get("Result"));
        assertTrue(((File) out.get("Trace set")).length() > 0);
        // The EFSynth picture name ends with "_cart_ef.png".
        assertTrue(((File) out.get("Cartography in 2D")).getName().endsWith("_cart_ef.png"));
    }

    @Test
    void fillOptionsAddsOnlyWhatIsSet() {
        InverseMethod im = new InverseMethod();
        // With every field at its default, only the GrML flag and "-verbose standard" are emitted.
        assertArrayEquals(new String[] { "-fromGrML", "-verbose", "standard" }, im.fillOptions(new CommandLine("imitator")).getArguments());
        // A depth limit of 0 is still emitted as "-depth-limit 0", so zero counts as set.
        im.depthLimit = 0;
        im.timeLimit = 5;
        im.statistics = true;
        im.timed = true;
        im.verboseMode = Imitator.VerboseMode.MUTE;
        // The flags follow a fixed order: verbosity, depth limit, time limit, statistics, timed.
        // MUTE is written in lower case as "mute".
        assertArrayEquals(new String[] { "-fromGrML", "-verbose", "mute", "-depth-limit", "0", "-time-limit", "5", "-statistics", "-timed" },
                im.fillOptions(new CommandLine("imitator")).getArguments());
    }
}
