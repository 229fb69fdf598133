/*
 * Tests the modular-graph services for deadlocks, local deadlocks, liveness, reachability and
 * printing the synchronisation graph. Each service runs through ServiceRunner on the bundled
 * example or on the two-module net that cycles writes, and result fetches the "Result" text.
 * Reports name modules Automaton_N, and give product states as tuples of local state codes. A code
 * is the module name, "00" and the state number, with "00" appended for the initial state, so
 * module 1 gives 100100 for s1 and 1002 for s2. The cycles net is small enough to trace by hand:
 * its product has four states and five arcs.
 */
package org.belvinia.service.modgraph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.belvinia.alligator.service.ServiceRunner;
import org.belvinia.service.modgraph.deadlock.Deadlocks;
import org.belvinia.service.modgraph.deadlock.LocalDeadlocks;
import org.belvinia.service.modgraph.liveness.AllTransitions;
import org.belvinia.service.modgraph.liveness.AllTransitionsInModule;
import org.belvinia.service.modgraph.liveness.SetOfTransitions;
import org.belvinia.service.modgraph.reachability.Check;
import org.belvinia.service.modgraph.reachability.Perform;
import org.belvinia.service.modgraph.synchronization.DrawComponent;
import org.belvinia.service.modgraph.synchronization.PrintNodesArcs;
import org.belvinia.service.modgraph.synchronization.PrintNumberNodesArcs;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModGraphTest {

    /** Two cycles s1 -a-> s2 -x-> s1 that synchronise on a: deadlock-free, every label live. */
    private static String cycles(Path dir) throws Exception {
        // Collects the written file paths for the "Models=" assignment.
        StringBuilder paths = new StringBuilder();
        for (String id : new String[] { "1", "2" }) {
            Path file = dir.resolve("m" + id + ".grml");
            // Module id is initially in s1. The shared label a (shared 1) leads to s2, and the
            // local label x plus id (shared 0) leads back to s1.
            Files.writeString(file, "<model><attribute name=\"name\">" + id + "</attribute>"
                    + "<node id=\"1\" nodeType=\"state\"><attribute name=\"name\">s1</attribute><attribute name=\"type\">"
                    + "<attribute name=\"initialState\">1</attribute></attribute></node>"
                    + "<node id=\"2\" nodeType=\"state\"><attribute name=\"name\">s2</attribute><attribute name=\"type\"/></node>"
                    + "<arc id=\"3\" arcType=\"transition\" source=\"1\" target=\"2\"><attribute name=\"label\">a</attribute>"
                    + "<attribute name=\"shared\">1</attribute></arc><arc id=\"4\" arcType=\"transition\" source=\"2\" target=\"1\">"
                    + "<attribute name=\"label\">x" + id + "</attribute><attribute name=\"shared\">0</attribute></arc></model>");
            // A comma goes only between paths, giving "Models=path1,path2".
            paths.append(paths.length() == 0 ? "" : ",").append(file);
        }
        return "Models=" + paths;
    }

    /**
     * With a null example, the assignments alone define the input.
     */
    private static String result(Class<?> service, String example, String... assignments) throws Exception {
        return (String) ServiceRunner.run(service, example, assignments).get("Result");
    }

    @Test
    void deadlocksFollowTheLastLine(@TempDir Path dir) throws Exception {
        Map<String, Object> out = ServiceRunner.run(Deadlocks.class, "example");
        assertEquals(true, out.get("Deadlock"));
        // The first line gives the dead product state, one code per module (five here), and the
        // following lines give each module's local state.
        assertTrue(((String) out.get("Result")).startsWith("Deadlock <100100, 2002, 3003, 400100, 5002>\n"
                + "    Module Automaton_1 in state 100100\n"), (String) out.get("Result"));
        // In the cycles net, a moves both modules to s2, and each module's local x then returns it
        // to s1, where a fires again; no product state is dead.
        out = ServiceRunner.run(Deadlocks.class, null, cycles(dir));
        assertEquals(false, out.get("Deadlock"));
        assertEquals("The system is deadlock-free\n", out.get("Result"));
    }

    @Test
    void localDeadlocksPerModule(@TempDir Path dir) throws Exception {
        assertTrue(result(LocalDeadlocks.class, "example").startsWith("Module Automaton_1 has 2 local deadlock states"));
        // The report lists every module, even those with 0 local deadlock states, and ends with
        // "No local deadlock".
        assertTrue(result(LocalDeadlocks.class, null, cycles(dir)).endsWith("Module Automaton_2 has 0 local deadlock states \nNo local deadlock\n"));
    }

    @Test
    void allTransitionsLiveness(@TempDir Path dir) throws Exception {
        assertTrue(result(AllTransitions.class, "example").endsWith("Transition t6 is not live\nTOTAL: 0 of 6 transitions are live\n"));
        // From every product state, a, x1 and x2 can each fire again, so 3 of 3 labels are live.
        assertEquals("Transition a is live\nTransition x1 is live\nTransition x2 is live\nTOTAL: 3 of 3 transitions are live\n",
                result(AllTransitions.class, null, cycles(dir)));
    }

    @Test
    void allTransitionsInModuleNamesTheModule(@TempDir Path dir) throws Exception {
        // The example defaults to automaton_1, and the header gives the module name followed by
        // its number in parentheses.
        assertEquals("Transitions of automaton_1 (1)\nTransition t1 is not live\nTransition t2 is not live\nTOTAL: 0 of 2 transitions are live\n",
                result(AllTransitionsInModule.class, "example"));
        // automaton_3 does not exist in a two-module net, so the whole result is one "Unknown
        // module" line.
        assertEquals("Unknown module automaton_3\n", result(AllTransitionsInModule.class, null, cycles(dir), "Module name=automaton_3"));
    }

    @Test
    void setOfTransitionsReportsUnknownNames(@TempDir Path dir) throws Exception {
        assertEquals("Transition t1 is not live\nTransition t2 is not live\nTransition t4 is not live\nTOTAL: 0 of 3 transitions are live\n",
                result(SetOfTransitions.class, "example"));
        // Names may be separated by ", ". zz is reported unknown and left out of the total, which
        // counts only x2: 1 of 1.
        assertEquals("Transition zz is unknown\nTransition x2 is live\nTOTAL: 1 of 1 transitions are live\n",
                result(SetOfTransitions.class, null, cycles(dir), "Transition names=zz, x2"));
    }

    @Test
    void checkGivesAPath(@TempDir Path dir) throws Exception {
        // The example's target node is the starting state, so the path prints as "(empty)".
        assertEquals("Node (1) is reachable\nPath: (empty)\n", result(Check.class, "example"));
        // One firing of the shared a moves both modules from s1 to s2, so the path is just a;
        // states are printed by number.
        assertEquals("Node (2, 2) is reachable\nPath: a\n", result(Check.class, null, cycles(dir), "Local node name in each automaton file=s2,s2"));
        // Bare numbers are accepted as names. Module _2 has no state 3, so the node cannot be
        // reached.
        assertTrue(result(Check.class, null, cycles(dir), "Local node name in each automaton file=2,3").endsWith("_2 has no state 3\nNode (2, 3) is not reachable\n"));
    }

    @Test
    void performStopsAtTheNamedTransitions(@TempDir Path dir) throws Exception {
        // The unknown name Name5 is reported and skipped; 24 product states still reach node (1,
        // 2).
        assertTrue(result(Perform.class, "example").endsWith("Transition Name5 is unknown\n24 states reach node (1, 2)\nThe initial state reaches it\n"));
        String stop = "Stop backward reachability after the transitions below fire=true";
        // Backward from <s1, s1> without using x1: <s1, s2> gets there by x2, but <s2, s2> and
        // <s2, s1> need x1. That gives 2 states, one of them the initial state.
        assertTrue(result(Perform.class, null, cycles(dir), "Local node name in each automaton file=1, 1", "Transition names=x1", stop)
                .endsWith("2 states reach node (1, 1) without firing x1\nThe initial state reaches it\n"));
    }

    @Test
    void printNumberNodesArcsCountsModulesAndProduct() throws Exception {
        // Example totals: 11 module nodes and 10 arcs over five modules, with a product of 24
        // nodes and 46 arcs.
        assertTrue(result(PrintNumberNodesArcs.class, "example").endsWith(
                "Module Automaton_5\n\tnodes: 2\n\tarcs: 1\nTOTAL nodes: 11\nTOTAL arcs: 10\nSYNCHRONIZATION GRAPH nodes: 24\nSYNCHRONIZATION GRAPH arcs: 46\n"));
    }

    @Test
    void printNodesArcsListsThem(@TempDir Path dir) throws Exception {
        // Product nodes are indexed in discovery order: 0 is the initial <s1, s1>, a leads to 1
        // <s2, s2>, x1 and x2 lead from 1 to 2 and 3, and each returns to 0 by the other local
        // label. Arcs are listed as (source, label, target) using these indices.
        assertEquals("Module Automaton_1\n\tnodes: 100100 1002\n\tarcs: (100100, a, 1002) (1002, x1, 100100)\n"
                + "Module Automaton_2\n\tnodes: 200100 2002\n\tarcs: (200100, a, 2002) (2002, x2, 200100)\n"
                + "SYNCHRONIZATION GRAPH nodes: <100100, 200100> <1002, 2002> <100100, 2002> <1002, 200100>\n"
                + "SYNCHRONIZATION GRAPH arcs: (0, a, 1) (1, x1, 2) (1, x2, 3) (2, x2, 0) (3, x1, 0)\n", result(PrintNodesArcs.class, null, cycles(dir)));
    }

    @Test
    void drawComponentInEachFormat() throws Exception {
        for (String type : new String[] { "CHOICE_1", "CHOICE_2", "CHOICE_3" }) {
            String[] lines = result(DrawComponent.class, "example", "File Type=" + type).split("\n");
            // Each format gives five lines, one per example module.
            assertEquals(5, lines.length);
            // The picture path follows " drawn in ", which is 10 characters long, hence the
            // offset.
            File picture = new File(lines[0].substring(lines[0].indexOf(" drawn in ") + 10));
            assertTrue(lines[0].startsWith("Module Automaton_1 drawn in ") && picture.length() > 0, lines[0]);
        }
    }
}
