/*
 * Checks the GreatSPN behavioural services. The reachability graph service binds the marking
 * count, dead-marking count and home-state flag to their own keys. The symbolic variants report
 * these only inside "Full output", and the LTL service echoes the formula and its options before
 * the figures. Every graph run must leave non-empty PDF, PNG and DOT files, which assertGraphFiles
 * checks.
 */
package org.belvinia.service.greatspn_behavioral;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;

import org.belvinia.alligator.service.ServiceRunner;
import org.junit.jupiter.api.Test;

class BehaviouralTest {

    /**
     * Resolved against the working directory, so the tests expect to run from the repository root.
     */
    private static final String PHILO = "Model=" + new File("007_greatspnbehavioral/src/main/resources/philo.grml").getAbsolutePath();

    private static void assertGraphFiles(Map<String, Object> out) {
        for (String kind : new String[] { "PDF", "PNG", "DOT" }) {
            // Each picture key is "Reachability graph (" plus the format name plus ")".
            File file = (File) out.get("Reachability graph (" + kind + ")");
            assertTrue(file.length() > 0, file + " is empty");
        }
    }

    @Test
    void rgBindsTheFiguresAndDrawsTheGraph() throws Exception {
        Map<String, Object> out = ServiceRunner.run(RG.class, null, PHILO);
        assertEquals(14, out.get("# markings"));
        assertEquals(1, out.get("# dead markings"));
        // The home-state flag is a Boolean, so comparing with false fails if the value is a
        // String.
        assertEquals(false, out.get("Home state"));
        // The full text starts with a line giving the size of the net: 12 places and 9
        // transitions.
        assertTrue(((String) out.get("Full output")).startsWith("WNRG graph of 12 places and 9 transitions\n"));
        assertGraphFiles(out);
    }

    @Test
    void symbolicGraphsKeepTheWholeOutput() throws Exception {
        for (Class<?> service : new Class<?>[] { SRG.class, ESRG.class }) {
            Map<String, Object> out = ServiceRunner.run(service, "example");
            String text = (String) out.get("Full output");
            // SRG and ESRG both report the figures as text lines in this order.
            assertTrue(text.contains("# markings: 14\n# dead markings: 1\nHome state: false\n"), text);
            assertGraphFiles(out);
        }
    }

    @Test
    void ltlPassesTheFormulaAndItsOptions() throws Exception {
        String out = (String) ServiceRunner.run(LTLRG.class, null, PHILO, "Formula=G F eat0", "Translation Algorithm=FM",
                "Emptiness Check Algorithm=Magic_Search", "Use 'dead' as property for marking dead states?=true").get("Output");
        assertTrue(out.contains("Formula: G F eat0\nEmptiness check: Magic_Search\nTranslation: FM\nDead as property: true\n"
                + "# markings: 14\n# dead markings: 1\n"), out);
        // When only the formula is given, the run throws NullPointerException, so the other three
        // options have to be supplied.
        assertThrows(NullPointerException.class, () -> ServiceRunner.run(LTLRG.class, null, PHILO, "Formula=G F eat0"));
    }
}
