package org.belvinia.service.modgraph.sModelConverter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;

import org.belvinia.alligator.service.ServiceRunner;
import org.junit.jupiter.api.Test;

class ConvertersTest {

    @Test
    void alphabetFileHoldsTheSharedLabelsOfAllModels() throws Exception {
        Map<String, Object> out = ServiceRunner.run(AlphabetFile.class, "example");
        assertEquals("t1\nt3\nt4\nt5\n", out.get("Content"));
        assertTrue(((File) out.get("Alphabet File")).isFile());
    }

    @Test
    void grmlToSModelWritesStatesAndTransitions() throws Exception {
        Map<String, Object> out = ServiceRunner.run(GrmlToSModel.class, "example");
        assertEquals("states\n100100\n1002\ntransitions\n(100100, t1 ,1002)\n(1002, t2 ,100100)\n", out.get("The File Content"));
        assertTrue(((File) out.get("Simple Model File")).getName().endsWith("_1"));
    }

    @Test
    void sModelToGrmlWritesOneNodePerState() throws Exception {
        String grml = (String) ServiceRunner.run(SModelToGrml.class, "example").get("Grml Text");
        assertEquals(6, grml.split("nodeType=\"state\"", -1).length - 1);
        assertTrue(grml.contains("<attribute name=\"initialState\" x=\"0\" y=\"0\">1</attribute>"), grml);
    }
}
