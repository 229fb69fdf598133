/*
 * Runs a bundled draw.sh script over a set of GRML models to render their synchronization
 * components as PNG, GIF or SVG images. executeBinary converts each model to the plain text format
 * with GrmlToSimpleModel and merges the shared transition labels of all models into an
 * "alphabetFile" in the base directory. It then passes the chosen extension, the base directory
 * and one simple-model path per model to the script. Each line given to the fallback handler is
 * rewritten through the inherited modelName map, so simple-model paths become automaton names, and
 * the line is appended to the inherited result.
 */
package org.belvinia.service.modgraph.synchronization;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.apache.commons.exec.CommandLine;
import org.belvinia.alligator.XML;
import org.belvinia.alligator.service.AnnotatedService;
import org.belvinia.alligator.service.annotation.Example;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.alligator.service.output.ParameterOutputHandler;
import org.belvinia.model.Model;
import org.belvinia.service.modgraph.SynchronizationGraphIO;
import org.belvinia.service.modgraph.tools.GrmlToSimpleModel;
import org.belvinia.service.modgraph.tools.ModTools;

@Service (name = "ModGraph-2:Synchronization Graph IO:Draw each component",
        help = "Printing and drawing different components.",
        version = "",
        tool = "modgraph",
        authors = "Sample Author (2003-2005)",
        keywords = { })

public final class DrawComponent extends SynchronizationGraphIO {
    protected final static Logger logger =
        Logger.getLogger (DrawComponent.class.getName ());

    
    // Chosen by the user, with PNG as the default. Only its extension string reaches the script,
    // as the first argument after the script path.
    @Parameter (name = "File Type",
        direction = org.belvinia.alligator.service.Parameter.Direction.IN,
        help = "")
    protected TypeChoice fileType = TypeChoice.CHOICE_1;
    
    // Each constant pairs the label shown for the choice, which toString returns, with the
    // extension passed to draw.sh.
    protected enum TypeChoice {
        CHOICE_1 ("PNG Image", "png"),
        CHOICE_2 ("GIF Image", "gif"),
        CHOICE_3 ("Structured Vector Graphics", "svg");
        private final String text;
        private final String optionType;
        TypeChoice(String text, String optionType) {
            this.text = text;
            this.optionType = optionType;
        }
        public String getOptionType() { return optionType;}

        @Override
        public String toString() { return text; }
    }
    public DrawComponent()
    {
        super();
        // Selects CHOICE_3 of the inherited menu. PrintNumberNodesArcs and PrintNodesArcs set
        // CHOICE_1 and CHOICE_2 instead.
        menu = SynchronizationGraphIO.Choice.CHOICE_3;
    }

    @Override
    public AnnotatedService.Task executeBinary () {    
        File binary = null;
        // Makes the first base-directory entry whose name starts with "symprod" executable.
        for (File file : baseDirectory().listFiles()) {
          if (file.getName().startsWith("symprod")) {
            binary = file;
            file.setExecutable(true);
            break;
          }
        }
        binary = loadFileResource("draw.sh");
        binary.setExecutable(true);
        CommandLine command = new CommandLine(binary.getAbsolutePath());
        command.addArgument(fileType.getOptionType());
        command.addArgument(baseDirectory().getAbsolutePath());
        
        // The alphabet file is emptied before the loop because addToAlphabetFile reads it and
        // merges into it, so each run starts with no labels.
        File alphabetFile = new File (baseDirectory(), "alphabetFile");
        ModTools.writeItem (alphabetFile, "");
        // Arguments follow model order. With the five example models, the script gets the
        // extension, the directory and then five simple-model paths.
        for (Model model : models) {
            final String modelPath = XML.toShittyFile (model).getAbsolutePath();
            final GrmlToSimpleModel smodel = new GrmlToSimpleModel(modelPath);
            command.addArgument(smodel.writeGrmlToSimpleModel()); 
            smodel.addToAlphabetFile(alphabetFile);
            // Records the simple-model path against the model path, so correctLine can later
            // replace that path in script output.
            modelName.addModelName(modelPath, smodel.getPath().getAbsolutePath());
        }
       
        return task(command).
                workingDirectory(baseDirectory()).
                out(new ParameterOutputHandler(this) {
                    @Override
                    public void fallback(String line) {
                        // result starts as null, so the first line builds on an empty string
                        // rather than on "null".
                        if (result == null) { result = ""; }
                        result += modelName.correctLine (line) + "\n";
                    }
                });
    }
    
    @Example (name = "DrawComponentTestExample",
              help = "Test Example for DrawComponent")
    public DrawComponent example()
    {
        final DrawComponent dcomponent = new DrawComponent();
        dcomponent.models = new ArrayList<>();
        dcomponent.models.add(loadModelResource("AGV1.grml"));
        dcomponent.models.add(loadModelResource("AGV2.grml"));
        dcomponent.models.add(loadModelResource("AGV3.grml"));
        dcomponent.models.add(loadModelResource("AGV4.grml"));
        dcomponent.models.add(loadModelResource("AGV5.grml"));
        return dcomponent;
    }
}
