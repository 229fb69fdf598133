/*
 * Runs the backward-reachability mode of an external binary whose file name starts with "symprod",
 * found in the service's base directory. Each input model is serialized, converted to a simple
 * model file, and has its alphabet added to one shared alphabet file. The command line is built in
 * a fixed order: menu action, alphabet file path, one simple-model path per model in list order,
 * start node(s), transition names, and an optional "-stop". The process's output lines are
 * collected into result by the handler at the end of executeBinary.
 */
package org.belvinia.service.modgraph.reachability;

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
import org.belvinia.service.modgraph.ReachabilityAnalysis;
import org.belvinia.service.modgraph.tools.GrmlToSimpleModel;
import org.belvinia.service.modgraph.tools.ModTools;

@Service (
    name      = "ModGraph-2:Reachability Analysis:Perform backward reachability",
    help      = "Performs reachability and backward reachability "
    + " analysis starting from a given node. ",
    version   = "",
    tool      = "modgraph",
    authors   = "Jane Doe (2003-2005)",
     keywords  = { } )
public final class Perform
    extends ReachabilityAnalysis
{

    // Constructors.

    public Perform()
    {
        super();
        // The action string of CHOICE_2 becomes the binary's first argument in executeBinary.
        this.menu = ReachabilityAnalysis.Choice.CHOICE_2;
    }

    protected static final Logger logger =
        Logger.getLogger( Perform.class.getName() );

    /**
     * This service is about backward reachability
     * Here the user can choose to stop reachability after
     * transition has fired one or more time
     */
    @Parameter(name = "Stop backward reachability after the transitions below fire",
               help = "Stop backward reachability after the transitions below fire",
               direction = org.belvinia.alligator.service.Parameter.Direction.IN)
    protected boolean stopAfterTransitions;

    // Not parsed here; executeBinary trims it and hands it over as one argument.
    @Parameter(name = "Transition names",
               help = "[syntax] name1,...,name_n",
               direction = org.belvinia.alligator.service.Parameter.Direction.IN,
               multiline = true )
    protected String transitionNames;

    // Binary execution.

    @Override
    public AnnotatedService.Task executeBinary()
    {
        File binary = null;
        // The first matching file wins and the loop stops there. setExecutable is applied because
        // the process launch below runs that file directly.
        for (File file : baseDirectory().listFiles()) {
            if (file.getName().startsWith("symprod")) {
                binary = file;
                binary.setExecutable(true);
                break;
            }
        }
        CommandLine command =
            new CommandLine(binary.getAbsolutePath());
        command.addArgument(menu.getAction());
        // Written empty before the model loop so the file exists and starts blank before any model
        // adds its alphabet to it.
        File alphabetFile = new File(baseDirectory(), "alphabetFile");
        ModTools.writeItem(alphabetFile, "");
        command.addArgument(alphabetFile.getAbsolutePath());
        // Each model gives one path argument, in list order, and its alphabet goes into the shared
        // file.
        for (Model model : models) {
            String modelPath = XML.toShittyFile(model).getAbsolutePath();
            GrmlToSimpleModel smodel = new GrmlToSimpleModel(modelPath);
            command.addArgument(smodel.writeGrmlToSimpleModel());
            smodel.addToAlphabetFile(alphabetFile);
            // Records, in the inherited modelName, which generated simple-model file belongs to
            // which serialized model path.
            modelName.addModelName(modelPath, smodel.getPath().getAbsolutePath());
        }
        // Passed unquoted, so a list like "1, 2" or "Name1, Name2" reaches the binary as a single
        // argument, as typed.
        command.addArgument(node.trim(), false);
        command.addArgument(transitionNames.trim(), false);
        // Only when the flag is set is "-stop" added, and always as the last argument.
        if (stopAfterTransitions) {
            command.addArgument("-stop");
        }
        // The process runs in the base directory, which is why the first plain output line is
        // prefixed with that directory.
        return task(command).workingDirectory(baseDirectory())
            .out(new ParameterOutputHandler(this) {
                @Override
                public void fallback(String line) {
                    // Only the first plain line starts the header. If a key/value line came first,
                    // result is already "" and no header is ever added. Example: output "a"="1"
                    // then line "x" gives "a: 1\nx\n".
                    if (result == null) {
                        result = "Files are in " + baseDirectory() + "\n";
                    }
                    result += line + "\n";
                }
                public void fallback(String key, String value) {
                    // Key/value lines start from an empty string with no header and are appended
                    // as "key: value".
                    if (result == null) {
                        result = "";
                    }
                    result += key + ": " + value + "\n";
                }
            });
    }

    @Example(name="ReachabilityAnalysisTestExample",
             help="Test Example for ReachabilityAnalysis")
    public Perform example()
    {
        // With this example the command ends with "1, 2", then "Name1, Name2, Name3, Name4,
        // Name5", then "-stop". The five AGV models sit before them.
        Perform result = new Perform();
        result.models = new ArrayList<Model>();
        result.models.add(loadModelResource("AGV1.grml"));
        result.models.add(loadModelResource("AGV2.grml"));
        result.models.add(loadModelResource("AGV3.grml"));
        result.models.add(loadModelResource("AGV4.grml"));
        result.models.add(loadModelResource("AGV5.grml"));
        result.stopAfterTransitions = true;
        result.transitionNames = "Name1, Name2, Name3, Name4, Name5";
        result.node = "1, 2";
        return result;
    }
}
