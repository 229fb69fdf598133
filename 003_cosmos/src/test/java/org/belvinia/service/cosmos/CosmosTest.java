/*
 * Drives the Cosmos statistical services through ServiceRunner and checks the keys each one fills
 * in its output map. Some runs use the bundled example1 unchanged, while others replace its Petri
 * net with the tandem queue model through TANDEM. Run counts and batch sizes are kept small.
 * Produced pictures are checked only for being non-empty, and the data files written beside them
 * are read to check their shape.
 */
package org.belvinia.service.cosmos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.belvinia.alligator.service.ServiceRunner;
import org.junit.jupiter.api.Test;

class CosmosTest {

    /**
     * A relative path resolved against the working directory, so the tests expect to run from the
     * repository root; the string is an assignment that replaces the example's Petri net.
     */
    private static final String TANDEM = "Petri net=" + new File("003_cosmos/src/main/resources/models/tandemQueues/tandem.grml").getAbsolutePath();

    @Test
    void cosmosFillsEveryOutputAndDraws() throws Exception {
        // Up to 300 runs are allowed, but the assertions below expect 100 simulated paths, which
        // is a single batch of 100.
        Map<String, Object> out = ServiceRunner.run(Cosmos.class, "example1", "Maximum number of runs=300", "Batch size=100");
        // The output values are boxed, so each expected value must have the same type: a Double
        // for the value and width, an Integer for the path counts, and a String for the interval,
        // formatted "[low , high]".
        assertEquals(1.0, out.get("Estimated value"));
        assertEquals("[1 , 1]", out.get("Confidence interval"));
        assertEquals(0.0, out.get("Width"));
        assertEquals(100, out.get("Number of simulated Path"));
        assertEquals(100, out.get("Number of accepted Path"));
        assertTrue(((String) out.get("Time of simulation")).endsWith("s"));
        assertTrue(((String) out.get("Total CPU time")).endsWith("s"));
        assertTrue(((File) out.get("Evolution")).length() > 0);
        assertTrue(((File) out.get("PDF-CDF")).length() > 0);
        // pdfcdf.dat lies in the same directory as the PDF-CDF picture. The first field of its
        // last row must stay below 100, which the message ties to paths ending when they deadlock.
        List<String> cdf = Files.readAllLines(new File(((File) out.get("PDF-CDF")).getParentFile(), "pdfcdf.dat").toPath());
        assertTrue(Double.parseDouble(cdf.get(cdf.size() - 1).split(" ")[0]) < 100, "paths end when they deadlock");
    }

    @Test
    void formulaReachesTheToolAsOneArgument() throws Exception {
        // With 50 runs and a batch of 50, all 50 paths are simulated and none is accepted, so the
        // estimate is 0.0; both pictures are still drawn.
        Map<String, Object> out = ServiceRunner.run(CosmosFormula.class, "example1", "Maximum number of runs=50", "Batch size=50");
        assertEquals(50, out.get("Number of simulated Path"));
        assertEquals(0, out.get("Number of accepted Path"));
        assertEquals(0.0, out.get("Estimated value"));
        assertTrue(((File) out.get("Evolution")).length() > 0);
        assertTrue(((File) out.get("PDF-CDF")).length() > 0);
    }

    @Test
    void perfEvalPassesLoopAndTransientAndKeepsTheMeasures() throws Exception {
        // The loop and transient options go to the tool together with the tandem net, and the
        // Result text keeps one measure per line.
        Map<String, Object> out = ServiceRunner.run(CosmosPerfEval.class, "example1", TANDEM, "loop=20", "transient=2",
                "Maximum number of runs=40", "Batch size=40");
        String result = (String) out.get("Result");
        // Each measure must begin a new line: a mean marking for a place and a throughput for a
        // transition of the tandem net.
        assertTrue(result.contains("\nMean marking of Queue1:") && result.contains("\nThroughput of serve2:"), result);
        assertEquals(40, out.get("Number of simulated Path"));
    }

    @Test
    void traceWritesEachPathOfTheChosenPlaces() throws Exception {
        // Traces two places in the order Queue2, Queue1, over paths of length 10, for three
        // trajectories.
        Map<String, Object> out = ServiceRunner.run(CosmosTrace.class, "example1", TANDEM, "List of place to trace=Queue2,Queue1",
                "Length of the path=10", "Number of trajectories=3");
        File picture = (File) out.get("Trace graph");
        assertTrue(picture.length() > 0);
        List<String> rows = Files.readAllLines(new File(picture.getParentFile(), "traceout.dat").toPath());
        // traceout.dat lies beside the trace picture, and its first row is all zeros.
        assertEquals("0 0 0", rows.get(0));
        // Trajectories are separated by a blank line, so splitting the joined rows on "\n\n" gives
        // one block per trajectory: 3.
        assertEquals(3, String.join("\n", rows).split("\n\n").length);
        // Each non-blank row has three space-separated fields, one more than the number of traced
        // places.
        assertTrue(rows.stream().allMatch(r -> r.isEmpty() || r.split(" ").length == 3), rows.toString());
    }
}
