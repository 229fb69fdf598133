/*
 * Converts a single automaton model into simple-model form, in Java. The model is serialized to an
 * XML file, that path is handed to GrmlToSimpleModel, and the written file and its text become
 * output parameters. The whole step runs under a lock the method takes itself.
 */
package org.belvinia.service.modgraph.sModelConverter;

import java.io.File;
import java.util.logging.Logger;

import org.belvinia.alligator.XML;
import org.belvinia.alligator.service.BinaryService;
import org.belvinia.alligator.service.annotation.Example;
import org.belvinia.alligator.service.annotation.Launch;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.model.Model;
import org.belvinia.service.modgraph.tools.GrmlToSimpleModel;

@Service(name = "ModGraph-2:Simple Model Converter:GrML to Simple Model",
         help = "",
         version = "",
         tool="modgraph",
         authors="Jane Doe (2003-2005)",
         keywords= { })
public final class GrmlToSModel
    extends BinaryService
{
    // Attributes.

    private static final Logger logger =
        Logger.getLogger( GrmlToSModel.class.getName() );

     // Java interface.
   
    @Launch(autoSynchronization=false)
    public void executeJavaCode()
    {
    // Locks this by hand because autoSynchronization is false. An exception is logged and passed
    // on to the caller.
    try {
            synchronized (this) {
                // GrmlToSimpleModel works from a file path, so the model is serialized to a file
                // first.
                String modelPath = XML.toShittyFile(model).getAbsolutePath();
                GrmlToSimpleModel smodel = new GrmlToSimpleModel(modelPath);
                // writeGrmlToSimpleModel returns the path of the file it wrote, and that path is
                // wrapped as the file output.
                smodelFile = new File(smodel.writeGrmlToSimpleModel());
                // Taken after the write call, so the text output corresponds to the file just
                // produced.
                smodelText = smodel.getFileContent();
            }
        } catch (Exception e) {
            // Logged under the name "run()", then rethrown as an unchecked exception.
            logger.throwing(this.getClass().getSimpleName(), "run()", e);
            throw new IllegalStateException(e);
        }
    }

    // Examples.
   
    /*
     * Provide example for test and GUI.
     */
    @Example(name="GrmlToSModel Example",
             help="Example description for GrmlToSModel")
    public GrmlToSModel example()
    {
        GrmlToSModel result = new GrmlToSModel();
        // Converts only the first AGV model.
        result.model = loadModelResource("AGV1.grml");
        return result;
    }

    // Starts as an empty Model, so the field is never null before a caller supplies a model.
    @Parameter(name = "A Model",
               help = "Model to Convert in Simple Model",
               direction = org.belvinia.alligator.service.Parameter.Direction.IN,
               formalism = "http://formalisms.belvinia.org/automaton.fml")
    private Model model = new Model ();

    @Parameter(name = "The File Content",
               help = "Content of Simple Model",
               direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
               multiline = true)
    private String smodelText;

    @Parameter(name = "Simple Model File",
               help = "",
               direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
               contenttype = "")
    private File smodelFile;
}
