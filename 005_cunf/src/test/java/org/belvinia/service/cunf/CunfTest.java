/*
 * Exercises the Cunf Deadlock and Coverability services through ServiceRunner, checking the answer
 * message, the event and condition counts and the firing trace. A small hand-written net gives a
 * reachable deadlock, and unknown place names are reported in the answer. The last test calls
 * parseResult directly to check how key/value lines from the tool are folded into the fields and
 * the full result text.
 */
package org.belvinia.service.cunf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.belvinia.alligator.service.ServiceRunner;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CunfTest {

    @Test
    void dekkerIsDeadlockFree() throws Exception {
        // The counts are BigInteger, so expected values are built with BigInteger.valueOf; an
        // Integer 44 would not be equal.
        Map<String, Object> out = ServiceRunner.run(Deadlock.class, "example");
        assertEquals("NO, the net is deadlock-free", out.get("Answer Message"));
        assertEquals(BigInteger.valueOf(44), out.get("# Events"));
        assertEquals(BigInteger.valueOf(26), out.get("# Conditions"));
        // A deadlock-free answer comes with no trace.
        assertNull(out.get("Trace"));
    }

    @Test
    void aDeadlockComesWithItsTrace(@TempDir Path dir) throws Exception {
        // A holds one token and go moves it to B, and nothing consumes B. After go fires, nothing
        // can fire, so the deadlock trace is the single transition go.
        Path model = Files.writeString(dir.resolve("line.grml"), "<model>"
                + "<node id=\"1\" nodeType=\"place\"><attribute name=\"name\">A</attribute><attribute name=\"marking\">1</attribute></node>"
                + "<node id=\"2\" nodeType=\"place\"><attribute name=\"name\">B</attribute><attribute name=\"marking\">0</attribute></node>"
                + "<node id=\"3\" nodeType=\"transition\"><attribute name=\"name\">go</attribute></node>"
                + "<arc id=\"4\" arcType=\"arc\" source=\"1\" target=\"3\"/><arc id=\"5\" arcType=\"arc\" source=\"3\" target=\"2\"/></model>");
        Map<String, Object> out = ServiceRunner.run(Deadlock.class, null, "Model=" + model);
        assertEquals("YES, a deadlock is reachable", out.get("Answer Message"));
        assertEquals("go", out.get("Trace"));
    }

    @Test
    void coverabilityFindsATraceAndNamesAnUnknownPlace() throws Exception {
        // Places=cs1 asks whether a marking with cs1 marked is coverable; the trace is the
        // space-separated sequence of transition names that reaches it.
        Map<String, Object> out = ServiceRunner.run(Coverability.class, "example", "Places=cs1");
        assertEquals("YES, the marking is coverable", out.get("Answer Message"));
        assertEquals("set1 enter1", out.get("Trace"));
        // Place lists may contain a space after the comma; cs0 and cs1 together are not coverable.
        assertEquals("NO, the marking is not coverable", ServiceRunner.run(Coverability.class, "example", "Places=cs0, cs1").get("Answer Message"));
        out = ServiceRunner.run(Coverability.class, "example", "Places=cs9");
        // An unknown place is named in the answer message, and no event count is set.
        assertEquals("unknown place cs9", out.get("Answer Message"));
        assertNull(out.get("# Events"));
    }

    @Test
    void parseResultRules() {
        Deadlock d = new Deadlock();
        // After an Answer line, a later "Error text" line leaves answerMessage at "YES".
        d.parseResult("Error text", "broken");
        d.parseResult("Answer", "YES");
        d.parseResult("Error text", "later");
        assertEquals("YES", d.answerMessage);
        // The Statistics value is split on commas. "12 events" and "30 conditions" set the counts,
        // and the unreadable part "bogus" is skipped without an error.
        d.parseResult("Statistics", "12 events, bogus, 30 conditions");
        assertEquals(BigInteger.valueOf(12), d.events);
        assertEquals(BigInteger.valueOf(30), d.conditions);
        // The result text keeps every pair as "key: value\n" in call order, including error lines
        // and the unreadable statistics part.
        assertEquals("Error text: broken\nAnswer: YES\nError text: later\nStatistics: 12 events, bogus, 30 conditions\n", d.result);
    }
}
