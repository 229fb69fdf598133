// Stand-in for the service platform's base of tool-running services (host API). Each instance gets
// its own copy of the tool bundle (the folder named by the system property belvinia.tools).
package org.belvinia.alligator.service;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.apache.commons.exec.CommandLine;
import org.belvinia.Configuration;
import org.belvinia.alligator.XML;
import org.belvinia.model.Model;

public abstract class BinaryService extends AnnotatedService {

    private File baseDirectory;

    public Task task(CommandLine command) {
        return new Task(command);
    }

    /** This instance's tool bundle, unpacked on first use under the temporary directory. */
    public synchronized File baseDirectory() {
        if (baseDirectory == null) {
            String tools = System.getProperty("belvinia.tools");
            if (tools == null) {
                throw new IllegalStateException("the system property belvinia.tools names no tool folder");
            }
            Path from = Paths.get(tools);
            try (Stream<Path> files = Files.walk(from)) {
                Path to = Files.createTempDirectory(Configuration.instance().temporaryDirectory().toPath(),
                        getClass().getSimpleName() + "_");
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path copy = to.resolve(from.relativize(file).toString());
                    if (!Files.isDirectory(file)) {
                        Files.copy(file, copy, StandardCopyOption.COPY_ATTRIBUTES);
                    } else if (!Files.exists(copy)) {
                        Files.createDirectory(copy);
                    }
                }
                baseDirectory = to.toFile();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return baseDirectory;
    }

    /** The GrML resource of that name, relative to the service's package unless it starts with '/'. */
    public Model loadModelResource(String name) {
        URL url = getClass().getResource(name);
        if (url == null) {
            throw new IllegalArgumentException("no model resource " + name + " for " + getClass().getName());
        }
        try (InputStream in = url.openStream()) {
            return XML.read(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The file of that name in the tool bundle. */
    public File loadFileResource(String name) {
        return new File(baseDirectory(), name);
    }
}
