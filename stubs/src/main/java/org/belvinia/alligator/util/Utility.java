// Stand-in for the service platform's utilities (host API).
package org.belvinia.alligator.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.belvinia.Configuration;

public final class Utility {

    private Utility() {
    }

    /** The text in a new file of the temporary directory. */
    public static File stringToFile(String text) {
        try {
            File file = File.createTempFile("text_", ".txt", Configuration.instance().temporaryDirectory());
            Files.write(file.toPath(), (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
