// Stand-in for the service platform's base of tool-running services (host API). The tool bundle
// (the folder named by the system property belvinia.tools) is installed once in a folder of its own
// that lasts from one run to the next, its tools refreshed there from the bundle.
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
import org.belvinia.alligator.XML;
import org.belvinia.model.Model;

public abstract class BinaryService extends AnnotatedService {

    private File baseDirectory;

    public Task task(CommandLine command) {
        return new Task(command);
    }

    /** The tool bundle's installed folder, its tools refreshed on this instance's first use. */
    public synchronized File baseDirectory() {
        if (baseDirectory == null) {
            String tools = System.getProperty("belvinia.tools");
            if (tools == null) {
                throw new IllegalStateException("the system property belvinia.tools names no tool folder");
            }
            Path from = Paths.get(tools).toAbsolutePath().normalize();
            Path to = Paths.get(System.getProperty("java.io.tmpdir"),
                    "belvinia_tools_" + Integer.toHexString(from.toString().hashCode()));
            try (Stream<Path> files = Files.walk(from)) {
                synchronized (BinaryService.class) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        Path copy = to.resolve(from.relativize(file).toString());
                        if (Files.isDirectory(file)) {
                            Files.createDirectories(copy);
                        } else if (!Files.exists(copy) || Files.size(copy) != Files.size(file)
                                || !Files.getLastModifiedTime(copy).equals(Files.getLastModifiedTime(file))) {
                            Files.copy(file, copy, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
                        }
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
