/*
 * Unit tests for the modgraph tools. MapModelName rewrites tool output lines that contain
 * generated simple-model file paths into automaton names. GrmlToSimpleModel turns a GrML automaton
 * file into simple-model text and adds its labels to an alphabet file through ModTools.
 */
package org.belvinia.service.modgraph.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolsTest {

    @Test
    void correctLineNamesTheAutomata() {
        MapModelName names = new MapModelName();
        // Each pair links a source model path to the simple-model path generated from it.
        names.addModelName("/tmp/x/model_7.xml", "/tmp/x/model_7_1");
        names.addModelName("/tmp/x/model_8.xml", "/tmp/x/model_8_two_3");
        // A generated path becomes "Automaton_" plus the part that follows the model's base name,
        // with underscores removed: "model_8_two_3" gives "two3".
        assertEquals("Module Automaton_1 and Automaton_two3", names.correctLine("Module /tmp/x/model_7_1 and /tmp/x/model_8_two_3"));
        // In this line the path is replaced by the bare suffix 1, with no Automaton_ prefix.
        assertEquals("automaton_1 is 1", names.correctLine("automaton_1 is /tmp/x/model_7_1"));
        // A line with no known path is returned unchanged.
        assertEquals("nothing to name", names.correctLine("nothing to name"));
    }

    @Test
    void grmlToSimpleModelRules(@TempDir Path dir) throws Exception {
        // The model is named 4, with s3 as its initial state. go is shared, back has shared 0, and
        // Loop has no shared attribute.
        Path grml = Files.writeString(dir.resolve("m.xml"), "<model><attribute name=\"name\">4</attribute>"
                + "<node id=\"1\" nodeType=\"state\"><attribute name=\"name\">s12</attribute><attribute name=\"type\"/></node>"
                + "<node id=\"2\" nodeType=\"state\"><attribute name=\"name\">s3</attribute><attribute name=\"type\">"
                + "<attribute name=\"initialState\">1</attribute></attribute></node>"
                + "<arc id=\"3\" arcType=\"transition\" source=\"2\" target=\"1\"><attribute name=\"label\">go</attribute>"
                + "<attribute name=\"shared\">1</attribute></arc><arc id=\"4\" arcType=\"transition\" source=\"1\" target=\"2\">"
                + "<attribute name=\"label\">back</attribute><attribute name=\"shared\">0</attribute></arc>"
                + "<arc id=\"5\" arcType=\"transition\" source=\"1\" target=\"1\"><attribute name=\"label\">Loop</attribute></arc></model>");
        GrmlToSimpleModel converter = new GrmlToSimpleModel(grml.toString());
        // The output goes beside the input, named with the base name, "_" and the model name
        // (m.xml gives m_4), and the method returns its absolute path.
        assertEquals(new File(dir.toFile(), "m_4").getAbsolutePath(), converter.writeGrmlToSimpleModel());
        // s12 gives 4 + "00" + 12 = 40012, and the initial s3 gives 4 + "00" + 3 + "00" = 400300.
        // Transitions appear grouped by source state, not in arc order.
        assertEquals("states\n40012\n400300\ntransitions\n(40012, back ,400300)\n(40012, Loop ,40012)\n(400300, go ,40012)\n",
                converter.getFileContent());
        File alphabet = dir.resolve("alphabet").toFile();
        ModTools.writeItem(alphabet, "zeta\n");
        // go is added, back (shared 0) is not, and Loop, which has no shared attribute, is added;
        // the existing zeta comes after the new labels.
        converter.addToAlphabetFile(alphabet);
        assertEquals("go\nLoop\nzeta\n", ModTools.printContentFile(alphabet));
        Path broken = Files.writeString(dir.resolve("broken.xml"), "<model><attribute name=\"name\">5</attribute>");
        // An unclosed model element makes the direct conversion throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new GrmlToSimpleModel(broken.toString()).writeGrmlToSimpleModel());
    }
}
