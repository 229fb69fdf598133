// Stand-in for the GrML-to-CAMI exporter: one XSLT stylesheet (grml2cami.xsl) run by Saxon.
package fr.lip6.move.grml.helpers;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XsltTransformer;

public final class ExportTo {

    private ExportTo() {
    }

    /** Writes the GrML model as CAMI, then closes both streams. */
    public static void exportToCAMI(Reader grml, Writer cami) throws IOException, SaxonApiException {
        try {
            Processor processor = new Processor(false);
            XsltTransformer transformer = processor.newXsltCompiler()
                    .compile(new StreamSource(ExportTo.class.getResource("grml2cami.xsl").toString())).load();
            transformer.setSource(new StreamSource(grml));
            transformer.setDestination(processor.newSerializer(cami));
            transformer.transform();
        } finally {
            grml.close();
            cami.close();
        }
    }
}
