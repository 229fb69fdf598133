/*
 * Runs the GreatSPN Translation service. For a valid model it returns the net text under "Format
 * GreatSPN" and a file holding the same text under "Save in file". A model with a repeated place
 * name gets the name error message in place of the text.
 */
package org.belvinia.service.greatspn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.belvinia.alligator.service.ServiceRunner;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TranslationTest {

    @Test
    void exampleGivesTheGreatSpnTextAndFile() throws Exception {
        Map<String, Object> out = ServiceRunner.run(Translation.class, "example");
        String text = (String) out.get("Format GreatSPN");
        // The example's text starts with the header line and the line for place P0 with one token.
        assertTrue(text.startsWith("|0|\n|\nf 0 6 0 4 0 0\nP0 1 0.0"), text);
        // The saved file must hold exactly the returned text.
        assertEquals(text, Files.readString(((File) out.get("Save in file")).toPath()));
    }

    @Test
    void doublyNamedPlaceIsRefused(@TempDir Path dir) throws Exception {
        Path model = dir.resolve("bad.grml");
        // Two places both named P and no transitions at all: the repeated name alone is enough for
        // a refusal.
        Files.writeString(model, "<model><node id=\"1\" nodeType=\"place\"><attribute name=\"name\">P</attribute>"
                + "<attribute name=\"marking\">1</attribute></node><node id=\"2\" nodeType=\"place\">"
                + "<attribute name=\"name\">P</attribute><attribute name=\"marking\">0</attribute></node></model>");
        Map<String, Object> out = ServiceRunner.run(Translation.class, null, "Model parameter=" + model);
        assertEquals("Please give correctly all the names of places and transitions", out.get("Format GreatSPN"));
    }
}
