/*
 * Runs a liveness check for all transitions of one named module by launching the symprod binary
 * with the action of menu entry CHOICE_1. executeBinary converts each model to a simple-model
 * file, fills a shared alphabet file and appends the trimmed module name as the last argument. The
 * returned task passes output lines and key/value pairs to handlers that append formatted text to
 * result.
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
  name     = "ModGraph-2:Liveness Analysis:Liveness of all transitions in a module",
  help     = "Performs liveness analysis on a set of transitions.",
  version   = "",
  tool      = "modgraph",
  authors   = "Alex Example (2003-2005)",
  keywords  = {}
)

public final class AllTransitionsInModule extends LivenessAnalysis
{
    protected final static Logger logger =
        Logger.getLogger (AllTransitionsInModule.class.getName ());

    // Required input: executeBinary calls trim on it, so a null value throws before the task is
    // built, and surrounding whitespace is dropped.
    @Parameter (name = "Module name", help = "",
	    direction = org.belvinia.alligator.service.Parameter.Direction.IN, multiline=true)
    protected String moduleName;

    // CHOICE_1 supplies, through menu.getAction, the action string passed as the first argument.
    public AllTransitionsInModule ()
    {
        this.menu = Choice.CHOICE_1;
    }

    @Override
    public AnnotatedService.Task executeBinary ()
    {
        // Create the command
        File binary = null;
        // Uses the first entry whose name starts with symprod, in listFiles order, and makes it
        // executable before it is launched.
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
        // Resets the alphabet file with an empty item so the loop's addToAlphabetFile calls start
        // from a fresh file on every run.
        ModTools.writeItem (alphabetFile, "");
        command.addArgument (alphabetFile.getAbsolutePath ());

        // Arguments are added in list order after the action and alphabet path. modelName keeps
        // each XML path with its simple-model path, and output lines later pass through
        // correctLine.
        for (Model model : models)
        {
            String modelPath = XML.toShittyFile (model).getAbsolutePath ();
            GrmlToSimpleModel smodel = new GrmlToSimpleModel (modelPath);
            command.addArgument (smodel.writeGrmlToSimpleModel ());

            smodel.addToAlphabetFile (alphabetFile);
            modelName.addModelName (modelPath, smodel.getPath ().getAbsolutePath ());
        }
        // Added with commons-exec's default quote handling, so a module name that still holds a
        // space after trimming is wrapped in quotes as one argument.
        command.addArgument (moduleName.trim ());
        return task (command)
            .workingDirectory (baseDirectory ())
            .out (new ParameterOutputHandler (this)
            {
                @Override
                public void fallback (String line)
                {
                    // result starts empty on the first line; each plain line is passed through
                    // modelName.correctLine and ends with a newline.
                    if (result == null) result = "";
                    result += modelName.correctLine (line) + "\n";
                }

                public void fallback (String key, String value)
                {
                    if (result == null) result = "";
                    // Summary keys containing TOTAL or SYNCHRONIZATION are written flush left.
                    // Others are indented by one tab, so key states with value 12 gives a tab
                    // followed by states: 12.
                    if ((!key.contains ("TOTAL")) && (!key.contains ("SYNCHRONIZATION")))
                    {
                        result += "\t";
                    }
                    result += key + ": " + value + "\n";
                }
            });
    }

    @Example (name = "AllTransitionsInModuleTestExample",
              help = "Test Example for AllTransitionsInModule")
    public AllTransitionsInModule example ()
    {
        AllTransitionsInModule result = new AllTransitionsInModule ();
        result.models = new ArrayList<Model> ();
        result.models.add (loadModelResource ("AGV1.grml"));
        result.models.add (loadModelResource ("AGV2.grml"));
        result.models.add (loadModelResource ("AGV3.grml"));
        result.models.add (loadModelResource ("AGV4.grml"));
        result.models.add (loadModelResource ("AGV5.grml"));
	// The example targets the module named automaton_1 across the five AGV models.
	result.moduleName = "automaton_1";
        return result;
    }
}
