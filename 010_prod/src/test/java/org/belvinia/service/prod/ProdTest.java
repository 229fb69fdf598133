/*
 * Runs each prod service through ServiceRunner.run, mostly starting from a named example and
 * sometimes overriding inputs with "Name=value" strings, then checks the outputs in the returned
 * map by their names. The expected texts all describe one four-state graph with four arcs, in
 * which state 3 (only P4 marked) is the single dead state and 0 -t1-> 1 -t3-> 2 -t4-> 3 is the
 * path to it. One test builds its own net in a temporary folder, and the cleaning test runs the
 * watch service first so that there are files to remove.
 */
package org.belvinia.service.prod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.belvinia.alligator.service.ServiceRunner;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProdTest {

    /**
     * The listing line expected for the initial state, where only P1 holds a token; the eval and
     * display checks share it.
     */
    private static final String STATE_0 = "State 0: P1=1, P2=0, P3=0, P4=0\n";

    @Test
    void generateBindsTheFourCounts() throws Exception {
        Map<String, Object> out = ServiceRunner.run(GenerateStateSpace.class, "example");
        assertEquals(4, out.get("Number of nodes"));
        assertEquals(1, out.get("Number of terminal nodes"));
        assertEquals(4, out.get("Number of processed nodes"));
        assertEquals(4, out.get("Number of arcs"));
        // The test expects this service to leave its Result output unset.
        assertEquals(null, out.get("Result"));
    }

    @Test
    void watchBindsTheThreeFiles() throws Exception {
        Map<String, Object> out = ServiceRunner.run(WatchReachabilityGraph.class, "example");
        for (String name : new String[] { "Reachability Graph (png)", "Reachability Graph (pdf)", "Reachability Graph (GraphViz)" }) {
            // Each graph output must be a non-empty File; the name passed as the message tells
            // which one failed.
            assertTrue(((File) out.get(name)).length() > 0, name);
        }
        assertTrue(((String) out.get("Statistics")).startsWith("Number of nodes: 4\nNumber of terminal nodes: 1\n"));
    }

    @Test
    void evalRunsTheQueryCommands() throws Exception {
        assertTrue(((String) ServiceRunner.run(EvalCTLFormula.class, "example1").get("prod_formula_result")).startsWith("Number of nodes: 4\n"));
        // With example2 the formula output is only the state 0 line, not the statistics that
        // example1 prints.
        assertEquals(STATE_0, ServiceRunner.run(EvalCTLFormula.class, "example2").get("prod_formula_result"));
        // The expected text requires that a newline and ';' both separate commands, that show
        // prints the state reached by goto, and that an unknown command adds a line instead of
        // ending the run.
        assertEquals("State 3: P1=0, P2=0, P3=0, P4=1\nUnknown command: jump\n",
                ServiceRunner.run(EvalCTLFormula.class, "example1", "Formula=goto 3\nshow;jump").get("prod_formula_result"));
    }

    @Test
    void displayShowsTheListedStates() throws Exception {
        String two = STATE_0 + "State 1: P1=0, P2=1, P3=0, P4=0\n";
        assertEquals(two, ServiceRunner.run(DisplayStates.class, "example1").get("States from PROD"));
        assertEquals(two, ServiceRunner.run(DisplayStates.class, "example2").get("States from PROD"));
        // An index beyond the four states must give a message naming the state count rather than
        // an error.
        assertEquals("State 9 does not exist (the graph has 4 states)\n",
                ServiceRunner.run(DisplayStates.class, "example1", "State list=9").get("States from PROD"));
        assertEquals("No state file given\n", ServiceRunner.run(DisplayStates.class, "example1", "State list=").get("States from PROD"));
    }

    @Test
    void findPathGivesAShortestPath() throws Exception {
        // Each step of the path shows the fired transition between the two state numbers.
        assertEquals("Path from 0 to 1: 0 -t1-> 1\n", ServiceRunner.run(FindPath.class, "example2").get("Path between the two nodes"));
        assertEquals("Path from 0 to 3: 0 -t1-> 1 -t3-> 2 -t4-> 3\n",
                ServiceRunner.run(FindPath.class, "example1", "Start and ending state=0 3").get("Path between the two nodes"));
        // State 3 is the dead state, so nothing can be reached from it.
        assertEquals("No path from 3 to 0\n", ServiceRunner.run(FindPath.class, "example1", "Start and ending state=3 0").get("Path between the two nodes"));
    }

    @Test
    void showDeadlocksListsTheDeadStates() throws Exception {
        assertEquals("State 3: P1=0, P2=0, P3=0, P4=1\n1 deadlock states\n", ServiceRunner.run(ShowDeadlocks.class, "example").get("Result"));
    }

    @Test
    void aGraphCutAtTheStateCapHasNoFalseDeadlock(@TempDir Path dir) throws Exception {
        Path net = dir.resolve("gen.grml");
        // Firing gen takes Src's token, puts it back and adds one to Out, so gen stays enabled and
        // Out grows without end; generation can only stop at its cap, and the last state kept
        // still has an enabled transition.
        Files.writeString(net, "<model><attribute name=\"name\">gen</attribute>"
                + "<node id=\"1\" nodeType=\"place\"><attribute name=\"name\">Src</attribute><attribute name=\"marking\">1</attribute></node>"
                + "<node id=\"2\" nodeType=\"place\"><attribute name=\"name\">Out</attribute><attribute name=\"marking\">0</attribute></node>"
                + "<node id=\"3\" nodeType=\"transition\"><attribute name=\"name\">gen</attribute></node>"
                + "<arc id=\"4\" arcType=\"arc\" source=\"1\" target=\"3\"><attribute name=\"valuation\">1</attribute></arc>"
                + "<arc id=\"5\" arcType=\"arc\" source=\"3\" target=\"1\"><attribute name=\"valuation\">1</attribute></arc>"
                + "<arc id=\"6\" arcType=\"arc\" source=\"3\" target=\"2\"><attribute name=\"valuation\">1</attribute></arc></model>");
        // No example is passed, so only Model is filled, read from the file written above.
        assertEquals("No deadlock\n", ServiceRunner.run(ShowDeadlocks.class, null, "Model=" + net).get("Result"));
    }

    @Test
    void cleanRemovesWhatWatchLeft() throws Exception {
        Map<String, Object> watched = ServiceRunner.run(WatchReachabilityGraph.class, "example");
        // The watch run comes first so that its three files exist; each must then show up as a
        // "Removed" line and be gone from disk.
        String result = (String) ServiceRunner.run(CleanFiles.class, "example").get("Result");
        for (String name : new String[] { "Reachability Graph (png)", "Reachability Graph (pdf)", "Reachability Graph (GraphViz)" }) {
            File file = (File) watched.get(name);
            assertTrue(result.contains("Removed " + file + "\n") && !file.exists(), result);
        }
        // A second clean has nothing left to remove.
        assertEquals("No file to clean\n", ServiceRunner.run(CleanFiles.class, "example").get("Result"));
    }
}
