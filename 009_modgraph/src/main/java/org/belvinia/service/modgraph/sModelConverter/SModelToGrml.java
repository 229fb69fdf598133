/*
 * Does the reverse conversion, from simple-model text to GrML. The input text is written to a file
 * named "SModel" in the base directory, SimpleModelToGrml converts it, and the resulting file and
 * its text become output parameters. Because autoSynchronization is false, the method holds the
 * lock itself while doing this.
 */
package org.belvinia.service.modgraph.sModelConverter;

import java.io.File;
import java.util.logging.Logger;

import org.belvinia.alligator.service.BinaryService;
import org.belvinia.alligator.service.annotation.Example;
import org.belvinia.alligator.service.annotation.Launch;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.service.modgraph.tools.ModTools;
import org.belvinia.service.modgraph.tools.SimpleModelToGrml;

@Service(name = "ModGraph-2:Simple Model Converter:Simple Model to GrML",
         help = "",
         version = "",
         tool="modgraph",
         authors="Jane Doe (2003-2005)",
         keywords= { })
public final class SModelToGrml
    extends BinaryService
{
    // Attributes.
    private static final Logger logger =
        Logger.getLogger( SModelToGrml.class.getName() );

    // Java interface.
    
    @Launch(autoSynchronization=false)
    public void executeJavaCode()
    {
    try {
            synchronized (this) {
                // The converter reads from a path, so the text is first stored under the fixed
                // name "SModel" in the base directory.
                File smodelFile = new File(baseDirectory(), "SModel");
                ModTools.writeItem(smodelFile, smodel);
                SimpleModelToGrml grml =
                    new SimpleModelToGrml(smodelFile.getAbsolutePath());
                // writeSimpleModelToGrml returns the written GrML file's path, which becomes the
                // file output.
                grmlFile = new File(grml.writeSimpleModelToGrml());
                // Read after the write, so grmlText corresponds to grmlFile.
                grmlText = grml.getFileContent();
            }
        } catch (Exception e) {
            // Failures are logged, under "run()", and passed on to the caller.
            logger.throwing(this.getClass().getSimpleName(), "run()", e);
            throw new IllegalStateException(e);
        }
    }

    // Examples.

    /**
     * Provide example for test and GUI.
     */

    @Example(name="SModelToGrml Example",
            help="Example description for SModelToGrml")
    
    public SModelToGrml example()
    {
        SModelToGrml result = new SModelToGrml();
        // Uses the same text as the field default: a "states" section listing six states, 16 and
        // 11 to 15. It is followed by a "transitions" section of (source, label, target) triples
        // forming the cycle 11→12→13→14→15→16→11.
        result.smodel = "states\n16\n11\n12\n13\n14\n15\ntransitions\n(11, t3 ,12)\n(12, t4 ,13)\n(13, t5 ,14)\n(14, t6 ,15)\n(15, t7 ,16)\n(16, t2 ,11)";
        return result;
    }
    
    // The default text lets the service run without input. Sections are headed "states" and
    // "transitions", and each transition is written as (source, label, target).
    @Parameter(name="Simple model",
                     help="A simple model",
                     direction=org.belvinia.alligator.service.Parameter.Direction.IN,
                     multiline=true)
    private String smodel = "states\n16\n11\n12\n13\n14\n15\ntransitions\n(11, t3 ,12)\n(12, t4 ,13)\n(13, t5 ,14)\n(14, t6 ,15)\n(15, t7 ,16)\n(16, t2 ,11)"; 

    @Parameter(name = "Grml Text",
               help = "Content of Grml File",
               direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
               multiline = true)
    private String grmlText;

    // Marked with content type "grml", unlike the untyped text output above.
    @Parameter(name = "Grml File",
               help = "",
               direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
               contenttype = "grml")
    private File grmlFile;
}
