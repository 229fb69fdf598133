// Stand-in for the service platform's configuration (host API): one fresh temporary directory per JVM.
package org.belvinia;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public final class Configuration {

    private static final Configuration INSTANCE = new Configuration();

    private File temporaryDirectory;

    private Configuration() {
    }

    public static Configuration instance() {
        return INSTANCE;
    }

    public synchronized File temporaryDirectory() {
        if (temporaryDirectory == null) {
            try {
                temporaryDirectory = Files.createTempDirectory("belvinia_").toFile();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return temporaryDirectory;
    }
}
