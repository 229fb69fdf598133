/*
 * Tests the simple-model converter services. One collects shared labels of all models into an
 * alphabet file, one writes a GrML automaton as simple-model text, and one converts such text back
 * to GrML. The simple-model text has a "states" section with one state code per line and a
 * "transitions" section of "(source, label ,target)" lines. Malformed input in any of them must
 * reach the caller as IllegalStateException.
 */
package org.belvinia.service.modgraph.sModelConverter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.belvinia.alligator.service.ServiceRunner;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConvertersTest {

    @Test
    void alphabetFileHoldsTheSharedLabelsOfAllModels() throws Exception {
        Map<String, Object> out = ServiceRunner.run(AlphabetFile.class, "example");
        // Labels are written one per line and only shared ones appear; t2, which is local, is
        // absent.
        assertEquals("t1\nt3\nt4\nt5\n", out.get("Content"));
        assertTrue(((File) out.get("Alphabet File")).isFile());
    }

    @Test
    void grmlToSModelWritesStatesAndTransitions() throws Exception {
        Map<String, Object> out = ServiceRunner.run(GrmlToSModel.class, "example");
        // The example model is named 1, so the initial s1 becomes 100100 and s2 becomes 1002.
        assertEquals("states\n100100\n1002\ntransitions\n(100100, t1 ,1002)\n(1002, t2 ,100100)\n", out.get("The File Content"));
        // The generated file name ends with "_" and the model name, here 1.
        assertTrue(((File) out.get("Simple Model File")).getName().endsWith("_1"));
    }

    @Test
    void sModelToGrmlWritesOneNodePerState() throws Exception {
        String grml = (String) ServiceRunner.run(SModelToGrml.class, "example").get("Grml Text");
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one counts
        // every occurrence: six state nodes.
        assertEquals(6, grml.split("nodeType=\"state\"", -1).length - 1);
        // The initial state gets an initialState attribute with value 1 at coordinates 0, 0.
        assertTrue(grml.contains("<attribute name=\"initialState\" x=\"0\" y=\"0\">1</attribute>"), grml);
        // An inline simple model with states 21 and 22 and one transition gives two state nodes
        // and one arc.
        grml = (String) ServiceRunner.run(SModelToGrml.class, null, "Simple model=states\n21\n22\ntransitions\n(21, a ,22)\n").get("Grml Text");
        assertEquals(2, grml.split("nodeType=\"state\"", -1).length - 1, grml);
        assertEquals(1, grml.split("<arc ", -1).length - 1, grml);
    }

    @Test
    void conversionFailuresReachTheCaller(@TempDir Path dir) throws Exception {
        // The model has no name attribute, which makes both GrML-based converters fail.
        Path unnamed = Files.writeString(dir.resolve("unnamed.grml"), "<model><node id=\"1\" nodeType=\"state\">"
                + "<attribute name=\"name\">s1</attribute><attribute name=\"type\"/></node></model>");
        assertThrows(IllegalStateException.class, () -> ServiceRunner.run(AlphabetFile.class, null, "Models=" + unnamed));
        assertThrows(IllegalStateException.class, () -> ServiceRunner.run(GrmlToSModel.class, null, "A Model=" + unnamed));
        // A transition line with no target state also makes the conversion fail.
        assertThrows(IllegalStateException.class,
                () -> ServiceRunner.run(SModelToGrml.class, null, "Simple model=states\n1\n2\ntransitions\n(1, a)"));
    }
}
