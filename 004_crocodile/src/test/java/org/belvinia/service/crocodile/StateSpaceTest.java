/*
 * Checks the "result" string of the crocodile StateSpace service: counts of places, transitions,
 * reachable states and dead states, for the exampleVoters example and for a one-place GrML net
 * written to a temporary directory.
 */
package org.belvinia.service.crocodile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.belvinia.alligator.service.ServiceRunner;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StateSpaceTest {

    @Test
    void printsTheStateSpaceOfTheExample() throws Exception {
        assertEquals("Places: 4\nTransitions: 2\nReachable states: 10\nDead states: 4\n",
                ServiceRunner.run(StateSpace.class, "exampleVoters").get("result"));
    }

    @Test
    void anEmptyMarkingIsOneDeadState(@TempDir Path dir) throws Exception {
        // P holds no token and t needs one from P, so t can never fire. The initial marking is
        // then the only reachable state, and it is dead: 1 reachable and 1 dead.
        Path model = Files.writeString(dir.resolve("empty.grml"), "<model>"
                + "<node id=\"1\" nodeType=\"place\"><attribute name=\"name\">P</attribute><attribute name=\"marking\">0</attribute></node>"
                + "<node id=\"2\" nodeType=\"transition\"><attribute name=\"name\">t</attribute></node>"
                + "<arc id=\"3\" arcType=\"arc\" source=\"1\" target=\"2\"><attribute name=\"valuation\">1</attribute></arc></model>");
        assertEquals("Places: 1\nTransitions: 1\nReachable states: 1\nDead states: 1\n",
                ServiceRunner.run(StateSpace.class, null, "input model=" + model).get("result"));
    }
}
