package org.belvinia.service.prod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;

import org.belvinia.alligator.service.ServiceRunner;
import org.junit.jupiter.api.Test;

class ProdTest {

    private static final String STATE_0 = "State 0: P1=1, P2=0, P3=0, P4=0\n";

    @Test
    void generateBindsTheFourCounts() throws Exception {
        Map<String, Object> out = ServiceRunner.run(GenerateStateSpace.class, "example");
        assertEquals(4, out.get("Number of nodes"));
        assertEquals(1, out.get("Number of terminal nodes"));
        assertEquals(4, out.get("Number of processed nodes"));
        assertEquals(4, out.get("Number of arcs"));
        assertEquals(null, out.get("Result"));
    }

    @Test
    void watchBindsTheThreeFiles() throws Exception {
        Map<String, Object> out = ServiceRunner.run(WatchReachabilityGraph.class, "example");
        for (String name : new String[] { "Reachability Graph (png)", "Reachability Graph (pdf)", "Reachability Graph (GraphViz)" }) {
            assertTrue(((File) out.get(name)).length() > 0, name);
        }
        assertTrue(((String) out.get("Statistics")).startsWith("Number of nodes: 4\nNumber of terminal nodes: 1\n"));
    }

    @Test
    void evalRunsTheQueryCommands() throws Exception {
        assertTrue(((String) ServiceRunner.run(EvalCTLFormula.class, "example1").get("prod_formula_result")).startsWith("Number of nodes: 4\n"));
        assertEquals(STATE_0, ServiceRunner.run(EvalCTLFormula.class, "example2").get("prod_formula_result"));
        assertEquals("State 3: P1=0, P2=0, P3=0, P4=1\nUnknown command: jump\n",
                ServiceRunner.run(EvalCTLFormula.class, "example1", "Formula=goto 3\nshow;jump").get("prod_formula_result"));
    }

    @Test
    void displayShowsTheListedStates() throws Exception {
        String two = STATE_0 + "State 1: P1=0, P2=1, P3=0, P4=0\n";
        assertEquals(two, ServiceRunner.run(DisplayStates.class, "example1").get("States from PROD"));
        assertEquals(two, ServiceRunner.run(DisplayStates.class, "example2").get("States from PROD"));
        assertEquals("State 9 does not exist (the graph has 4 states)\n",
                ServiceRunner.run(DisplayStates.class, "example1", "State list=9").get("States from PROD"));
        assertEquals("No state file given\n", ServiceRunner.run(DisplayStates.class, "example1", "State list=").get("States from PROD"));
    }

    @Test
    void findPathGivesAShortestPath() throws Exception {
        assertEquals("Path from 0 to 1: 0 -t1-> 1\n", ServiceRunner.run(FindPath.class, "example2").get("Path between the two nodes"));
        assertEquals("Path from 0 to 3: 0 -t1-> 1 -t3-> 2 -t4-> 3\n",
                ServiceRunner.run(FindPath.class, "example1", "Start and ending state=0 3").get("Path between the two nodes"));
        assertEquals("No path from 3 to 0\n", ServiceRunner.run(FindPath.class, "example1", "Start and ending state=3 0").get("Path between the two nodes"));
    }

    @Test
    void showDeadlocksListsTheDeadStates() throws Exception {
        assertEquals("State 3: P1=0, P2=0, P3=0, P4=1\n1 deadlock states\n", ServiceRunner.run(ShowDeadlocks.class, "example").get("Result"));
    }

    @Test
    void cleanReportsWhatItRemoved() throws Exception {
        assertEquals("No file to clean\n", ServiceRunner.run(CleanFiles.class, "example").get("Result"));
    }
}
