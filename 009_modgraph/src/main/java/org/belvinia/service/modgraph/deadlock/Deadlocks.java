/*
 * Runs the symprod binary's allDeadlocks action over a list of models and turns its output into a
 * text result and a boolean deadlock flag. executeBinary converts each model to a simple-model
 * file and adds it to one shared alphabet file. It then builds the command line from these paths.
 * The returned task feeds each output line to the handler, which appends it to result. example
 * gives a five-model instance for testing.
 */
package org.belvinia.service.modgraph.deadlock;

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
import org.belvinia.service.modgraph.DeadlockAnalysis;
import org.belvinia.service.modgraph.tools.GrmlToSimpleModel;
import org.belvinia.service.modgraph.tools.ModTools;

@Service
(
  name     = "ModGraph-2:Deadlock Analysis:Find all reachable deadlocks",
  help     = "Performs deadlock analysis.",
  version   = "",
  tool      = "modgraph",
  authors   = "Alex Example (2003-2005)",
  keywords  = {}
)

public final class Deadlocks extends DeadlockAnalysis
{
    protected final static Logger logger =
        Logger.getLogger (Deadlocks.class.getName ());
 
    // Output parameter written while output is read. Each line passed to the one-argument fallback
    // overwrites it, so its final value reflects only the last such line.
    @Parameter (name = "Deadlock", help = "", direction = org.belvinia.alligator.service.Parameter.Direction.OUT) 
    protected boolean deadlock ; 
        
    @Override
    public AnnotatedService.Task executeBinary ()
    {
        File binary = null;
        // Takes the first directory entry whose name starts with symprod, in whatever order
        // listFiles returns, and marks it executable so it can be launched.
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
        command.addArgument ("allDeadlocks");

        File alphabetFile = new File (baseDirectory (), "alphabetFile");
        // The alphabet file is written with an empty item before the loop, so each model's
        // addToAlphabetFile call adds to a file started fresh for this run.
        ModTools.writeItem (alphabetFile, "");
        command.addArgument (alphabetFile.getAbsolutePath ());

        // Simple-model paths follow the action and alphabet arguments in list order. Each pair of
        // XML and simple-model paths is recorded in modelName before output lines go through
        // correctLine.
        for (Model model : models)
        {
            String modelPath = XML.toShittyFile(model).getAbsolutePath ();
            GrmlToSimpleModel smodel = new GrmlToSimpleModel (modelPath);
            command.addArgument (smodel.writeGrmlToSimpleModel ());

            smodel.addToAlphabetFile (alphabetFile);
            modelName.addModelName (modelPath, smodel.getPath ().getAbsolutePath ());
        }

        return task (command)
            .workingDirectory (baseDirectory ())
            .out (new ParameterOutputHandler (this)
            {
                @Override
                public void fallback (String line)
                {
                    deadlock = true ;
                    // For example, a line containing deadlock-free followed by any other line
                    // leaves deadlock true.
                    if (line.contains ("deadlock-free"))
                    {
                        deadlock = false;
                    }
                    if (result == null) result = "";
                    result += modelName.correctLine (line) + "\n";
                }

                public void fallback (String key, String value)
                {
                    if (result == null) result = "";
                    // Keys containing TOTAL or SYNCHRONIZATION stay flush left. Any other key, say
                    // states with value 12, becomes a tab followed by states: 12.
                    if ((!key.contains ("TOTAL")) && (!key.contains ("SYNCHRONIZATION")))
                    {
                        result += "\t";
                    }
                    result += key + ": " + value + "\n";
                }
            });
    }

    @Example (name = "DeadlocksTestExample",
              help = "Test Example for Deadlocks")
    public Deadlocks example ()
    {
        Deadlocks deadlocks = new Deadlocks ();
        deadlocks.models = new ArrayList<Model> ();
        deadlocks.models.add (loadModelResource ("AGV1.grml"));
        deadlocks.models.add (loadModelResource ("AGV2.grml"));
        deadlocks.models.add (loadModelResource ("AGV3.grml"));
        deadlocks.models.add (loadModelResource ("AGV4.grml"));
        deadlocks.models.add (loadModelResource ("AGV5.grml"));
        return deadlocks;
    }
}
