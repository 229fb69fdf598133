// Stand-in for the service platform's GrML reader and writer (host API).
package org.belvinia.alligator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import org.belvinia.Configuration;
import org.belvinia.model.Model;

public final class XML {

    private static JAXBContext context;

    private XML() {
    }

    /** Writes the model as GrML to a new file in the temporary directory. */
    public static File toFile(Model model) {
        return write(model, ".grml");
    }

    /** The same, with the four-letter extension ".xml" that the modgraph services cut off. */
    public static File toShittyFile(Model model) {
        return write(model, ".xml");
    }

    public static Model read(InputStream in) {
        try {
            return (Model) context().createUnmarshaller().unmarshal(in);
        } catch (JAXBException e) {
            throw new IllegalArgumentException("not a GrML model: " + e, e);
        }
    }

    private static File write(Model model, String extension) {
        try {
            File file = File.createTempFile("model_", extension, Configuration.instance().temporaryDirectory());
            context().createMarshaller().marshal(model, file);
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JAXBException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized JAXBContext context() throws JAXBException {
        if (context == null) {
            context = JAXBContext.newInstance(Model.class);
        }
        return context;
    }
}
