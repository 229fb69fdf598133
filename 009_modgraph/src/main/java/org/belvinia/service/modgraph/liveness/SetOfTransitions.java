/*
 * Runs a liveness check for a chosen set of transitions by launching the symprod binary with the
 * action of menu entry CHOICE_2. executeBinary converts each model to a simple-model file, adds it
 * to a shared alphabet file and appends the transition list last. The task's handlers then turn
 * each output line or key/value pair into text appended to result.
 */
package org.belvinia.service.modgraph.liveness;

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
import org.belvinia.service.modgraph.LivenessAnalysis;
import org.belvinia.service.modgraph.tools.GrmlToSimpleModel;
import org.belvinia.service.modgraph.tools.ModTools;

@Service
(
  name     = "ModGraph-2:Liveness Analysis:Liveness of a set of transitions",
  help     = "Performs liveness analysis on a set of transitions.",
  version   = "",
  tool      = "modgraph",
  authors   = "Alex Example (2003-2005)",
  keywords  = {}
)

public final class SetOfTransitions extends LivenessAnalysis
{
    protected final static Logger logger =
        Logger.getLogger (SetOfTransitions.class.getName ());

    // Expected as a comma-separated list in the name1,...,name_n form and passed to the binary as
    // written apart from trimming.
    @Parameter (name = "Transition names", help = "[syntax] name1,...,name_n",
	    direction = org.belvinia.alligator.service.Parameter.Direction.IN, multiline=true)
    protected String transitionNames;

    // CHOICE_2 fixes the action string that menu.getAction puts first on the command line.
    public SetOfTransitions ()
    {
        this.menu = Choice.CHOICE_2;
    }

    @Override
    public AnnotatedService.Task executeBinary ()
    {
        // Create the command
        File binary = null;
        // Picks the first entry, in listFiles order, whose name starts with symprod and sets it
        // executable so it can be started.
        for (File file : baseDirectory ().listFiles ())
        {
            if (file.getName ().startsWith ("symprod"))
            {
                binary = file;
                file.setExecutable (true);
                break;
            }
        }
        CommandLine command = new CommandLine (binary.getAbsolutePath ());
        command.addArgument (menu.getAction ());

        File alphabetFile = new File (baseDirectory (), "alphabetFile");
        // The alphabet file is reset with an empty item first, so it holds only what this run's
        // models add through addToAlphabetFile.
        ModTools.writeItem (alphabetFile, "");
        command.addArgument (alphabetFile.getAbsolutePath ());

        // One simple-model path per model is added in list order. modelName stores each XML path
        // with its simple-model path before correctLine is applied to output.
        for (Model model : models)
        {
            String modelPath = XML.toShittyFile (model).getAbsolutePath ();
            GrmlToSimpleModel smodel = new GrmlToSimpleModel (modelPath);
            command.addArgument (smodel.writeGrmlToSimpleModel ());

            smodel.addToAlphabetFile (alphabetFile);
            modelName.addModelName (modelPath, smodel.getPath ().getAbsolutePath ());
        }
	// Passed as one trimmed argument in the "name1,...,name_n" form, unquoted; a null value throws
	// here.
	command.addArgument (transitionNames.trim (), false);
        return task (command)
            .workingDirectory (baseDirectory ())
            .out (new ParameterOutputHandler (this)
            {
                @Override
                public void fallback (String line)
                {
                    // Each plain output line goes through modelName.correctLine and is appended
                    // with a newline to result, which starts empty.
                    if (result == null) result = "";
                    result += modelName.correctLine (line) + "\n";
                }

                public void fallback (String key, String value)
                {
                    if (result == null) result = "";
                    // Keys containing TOTAL or SYNCHRONIZATION are left unindented. Every other
                    // key gets a leading tab, so key states with value 12 gives a tab then states:
                    // 12.
                    if ((!key.contains ("TOTAL")) && (!key.contains ("SYNCHRONIZATION")))
                    {
                        result += "\t";
                    }
                    result += key + ": " + value + "\n";
                }
            });
    }

    @Example (name = "SetOfTransitionsTestExample",
              help = "Test Example for SetOfTransitions")
    public SetOfTransitions example ()
    {
        SetOfTransitions result = new SetOfTransitions ();
        result.models = new ArrayList<Model> ();
        result.models.add (loadModelResource ("AGV1.grml"));
        result.models.add (loadModelResource ("AGV2.grml"));
        result.models.add (loadModelResource ("AGV3.grml"));
        result.models.add (loadModelResource ("AGV4.grml"));
        result.models.add (loadModelResource ("AGV5.grml"));
	// Trimming removes only outer whitespace, so the spaces after the commas stay and the binary
	// receives t1, t2, t4 verbatim.
	result.transitionNames = "t1, t2, t4";
        return result;
    }
}
