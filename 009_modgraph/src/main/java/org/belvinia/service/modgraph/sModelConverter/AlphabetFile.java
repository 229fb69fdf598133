/*
 * Builds one alphabet file from a list of automaton models, in Java rather than through an
 * external binary. An empty file named "alphabetFile" is created in the base directory. Each model
 * is serialized, converted to a simple model, and has its alphabet added to that file. Both the
 * finished file and its text are then published as output parameters.
 */
package org.belvinia.service.modgraph.sModelConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.belvinia.alligator.XML;
import org.belvinia.alligator.service.BinaryService;
import org.belvinia.alligator.service.annotation.Example;
import org.belvinia.alligator.service.annotation.Launch;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.model.Model;
import org.belvinia.service.modgraph.tools.GrmlToSimpleModel;
import org.belvinia.service.modgraph.tools.ModTools;

@Service(name = "ModGraph-2:Simple Model Converter:Alphabet File",
         help = "",
         version = "",
         tool="modgraph",
         authors="Jane Doe (2003-2005)",
         keywords= { })
public final class AlphabetFile
    extends BinaryService
{
    // Attributes.

    private static final Logger logger =
        Logger.getLogger( AlphabetFile.class.getName() );

    // Each entry is serialized and converted in list order. An empty list leaves the alphabet file
    // as the blank file written at the start.
    @Parameter( name = "Models",
                help = "",
                direction = org.belvinia.alligator.service.Parameter.Direction.IN,
                formalism = "http://formalisms.belvinia.org/automaton.fml",
                underlying = Model.class )
    protected List<Model> models;

    // Read back from the file only after every model has been added.
    @Parameter( name = "Content",
                help = "Content of Alphabet File",
                direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
                multiline = true)
        private String alphabetText;

    // Points at the same file whose text fills alphabetText.
    @Parameter( name = "Alphabet File",
                help = "",
                direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
                contenttype = "text" )
    private File alphabetFile;

    // Java implementation.
    
    @Launch(autoSynchronization=false)
    public void executeJavaCode()
    {
    // autoSynchronization is false, so this method takes the lock itself while it sets the output
    // fields. Any exception is logged and passed on to the caller.
    try {
            synchronized (this) {
                File alphaFile = new File(baseDirectory(), "alphabetFile");
                ModTools.writeItem(alphaFile, ""); //so the file exists
                for (Model model : models) {
                    String path = XML.toShittyFile(model).getAbsolutePath();
                    GrmlToSimpleModel smodel = new GrmlToSimpleModel(path);
                    // Its return value, a path that Perform passes to the binary, is not needed
                    // here.
                    smodel.writeGrmlToSimpleModel();
                    smodel.addToAlphabetFile(alphaFile);
                }
                // Both outputs are set only after the loop finishes. If any model fails, the
                // exception skips these assignments and the outputs keep their earlier values.
                alphabetText = ModTools.printContentFile(alphaFile);
                alphabetFile = alphaFile;
            }
        } catch (Exception e) {
            // The logger sees the failure under the method name "run()"; the caller gets it too.
            logger.throwing(this.getClass().getSimpleName(), "run()", e);
            // Wrapping in IllegalStateException lets a checked failure leave a method that
            // declares no exceptions.
            throw new IllegalStateException(e);
        }
    }

    // Examples.

    /**
     * Provide examples for test and GUI.
     */
    
    @Example(name="AlphabetFile Example",
            help="Example description for AlphabetFile")
    public AlphabetFile example()
    {
        // Running this example yields one file holding the combined alphabets of the five AGV
        // models.
        AlphabetFile result = new AlphabetFile();
        result.models = new ArrayList<Model>();
        result.models.add(loadModelResource("AGV1.grml"));
        result.models.add(loadModelResource("AGV2.grml"));
        result.models.add(loadModelResource("AGV3.grml"));
        result.models.add(loadModelResource("AGV4.grml"));
        result.models.add(loadModelResource("AGV5.grml"));
        return result;
    }
}
