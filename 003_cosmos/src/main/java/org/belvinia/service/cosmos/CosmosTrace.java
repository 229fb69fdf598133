/*
 * Registers a service that runs the bin/Cosmos binary to record trajectories of a Petri net model
 * for chosen places. launchCosmos sets the trace data file and the plot path in the base
 * directory. It then builds a command whose run count and batch size both come from nbtraj and
 * whose loop length comes from length, with the transient length fixed at 0. The task runs in the
 * base directory, and its output goes to a ParameterOutputHandler given this instance.
 */
package org.belvinia.service.cosmos;

import java.io.File;

import org.apache.commons.exec.CommandLine;
import org.belvinia.alligator.XML;
import org.belvinia.alligator.service.AnnotatedService;
import org.belvinia.alligator.service.BinaryService;
import org.belvinia.alligator.service.annotation.Example;
import org.belvinia.alligator.service.annotation.Launch;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.alligator.service.output.ParameterOutputHandler;
import org.belvinia.model.Model;

@Service(
        name     = "25.PN Stochasitic Analysis:Statistical Model Checking with Cosmos:Generate trajectories of the model",
        shortname   = "Cosmos",
        help     = "Compute a trace of the model",
        version  = "1.3",
        authors  = {"Ann Smith (2011-13)", 
                    "Bob Jones (2010-10)", 
                    "Carl Brown (2010-2012)"}, 
        tool     = "Cosmos"
    )
public final class CosmosTrace
    extends BinaryService
{
    @Parameter(
            name = "Petri net",
            help = "A generalized Stochastic Petri Net with General Distribution",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN,
            formalism = "http://formalisms.belvinia.org/sptgd-net.fml"
        )
    private Model sptgdModel;

    // Sent as --loop; this is an int, so 100 prints as 100, with no decimal point.
    @Parameter(
            name = "Length of the path",
            help = "The length of the path to generate",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN
        )
    private int length = 100;
    
    // Set in launchCosmos to traceout.png in the base directory; the command names traceout.dat,
    // not this file.
    @Parameter(
            name      = "Trace graph",
            help      = "A graph representing a trace of the simulation",
            direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
            contenttype  = "image/png"
        )
    private File plot;

    // Sent after --trace-place with default quoting; ALL by default. A list written with spaces
    // after its commas would be wrapped in double quotes as one token.
    @Parameter(
            name      = "List of place to trace",
            help      = "A comma separated list of place name",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN
        )
    private String tracePlace = "ALL";


    // Used for both --max-run and --batch, so all trajectories fall in one batch; the default
    // gives --max-run 1 and --batch 1.
    @Parameter(
            name      = "Number of trajectories",
            help      = "An integer specifying the number of trajectories to generate",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN
        )
    private int nbtraj = 1;


    @Parameter(
            name      = "Sampling resolution",
            help      = "A float specifying the minimum time between two sample",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN
        )
    private double sampleResol = 0.0d;
    
    // Temp file
    private File traceFile ;
        
    ///  Launcher
    @Launch
    public AnnotatedService.Task launchCosmos()
    {
    	// Reassigned on each launch; this File supplies the path given after --output-trace.
    	traceFile = new File( 
                baseDirectory(),
                "traceout.dat");

        plot = new File(
                baseDirectory(),
                "traceout.png");
      

        // Compute the option
        CommandLine command = new CommandLine("bin/Cosmos");
        command.addArgument(XML.toFile(sptgdModel).getAbsolutePath(), false);
        command.addArgument("--alligator-mode") ;
        command.addArgument("-g"); // generate gnuplot graph
        // Three tokens: the flag, the trace file path (one argument, unquoted, even when it holds
        // spaces), and the resolution. The default 0.0 prints as "0.0".
        command.addArgument("--output-trace").addArgument(traceFile.getAbsolutePath(), false);
        command.addArgument(""+sampleResol);
        command.addArgument("--trace-place");
        command.addArgument(tracePlace);
        command.addArguments("--gnuplot-driver ");
        command.addArguments("--max-run "+nbtraj) ;
        command.addArguments("--batch "+nbtraj) ;
        command.addArguments("--loop "+length);
        // The transient length is fixed at 0 here; the concatenation yields the tokens --transient
        // and 0.
        command.addArguments("--transient "+0);
        // Split into two tokens, --gppflags and -O0.
        command.addArguments("--gppflags -O0");
        
        
        
        // Runs in the base directory, where traceFile and plot were placed.
        return task(command)
                .workingDirectory(baseDirectory())
                .out(new ParameterOutputHandler(this));
    }

    
    @Example(help="Compute \ud835\udf0b",
   		 	 name="\ud835\udf0b")
    public CosmosTrace example1()
    {
   	 // Fresh instance with only the model and a path length of 5 set, giving --loop 5; nbtraj
   	 // stays 1 and tracePlace stays ALL.
   	 CosmosTrace result = new CosmosTrace();
   	 result.sptgdModel = loadModelResource("/models/pi/pi.grml");
   	 result.length = 5;
   		 	
       return result;
    }
    
}
