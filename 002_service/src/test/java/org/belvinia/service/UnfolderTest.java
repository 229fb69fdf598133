/*
 * Unfolds the philo example with the Unfolder service, reads the returned "Unfolded model" file
 * line by line as CAMI text, and checks node counts, one place name and one marking.
 */
package org.belvinia.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.belvinia.alligator.service.ServiceRunner;
import org.junit.jupiter.api.Test;

class UnfolderTest {

    @Test
    void writesTheNetAsCami() throws Exception {
        File out = (File) ServiceRunner.run(Unfolder.class, "philo").get("Unfolded model");
        List<String> cami = Files.readAllLines(out.toPath());
        // CAMI strings carry their length before a colon, so "5:place" and "10:transition" pick
        // out node lines: philo gives 12 places and 9 transitions.
        assertEquals(12, cami.stream().filter(l -> l.startsWith("CN(5:place,")).count());
        assertEquals(9, cami.stream().filter(l -> l.startsWith("CN(10:transition,")).count());
        // "6:think0" is the six-character name think0, and "1:1" on the next line is a marking of
        // one token.
        assertTrue(cami.contains("CT(4:name,1,6:think0)"), cami.toString());
        assertTrue(cami.contains("CT(7:marking,1,1:1)"), cami.toString());
    }
}
