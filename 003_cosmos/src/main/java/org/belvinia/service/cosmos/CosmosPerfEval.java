/*
 * Registers a service that runs the bin/Cosmos binary on a Petri net model alone and collects its
 * text results. launchCosmos passes the simulation settings and the loop and transient lengths as
 * flags, names no data or plot files, and runs the tool in the base directory. The output goes to
 * an anonymous ParameterOutputHandler whose two fallback overrides append to the result field, so
 * result is shared state that grows with each call. example1 returns a preset instance for a
 * bundled model.
 */
package org.belvinia.service.cosmos;

import org.apache.commons.exec.CommandLine;
import org.belvinia.alligator.XML;
import org.belvinia.alligator.service.AnnotatedService;
import org.belvinia.alligator.service.BinaryService;
import org.belvinia.alligator.service.annotation.Example;
import org.belvinia.alligator.service.annotation.Launch;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.alligator.service.annotation.Refresh;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.alligator.service.output.ParameterOutputHandler;
import org.belvinia.model.Model;

@Service(
        name     = "25.PN Stochasitic Analysis:Statistical Model Checking with Cosmos:Statistical Performance Evaluation",
        shortname   = "Cosmos",
        help     = "Evaluate standard measure on a model",
        version  = "1.3",
        authors  = {"Ann Smith (2011-13)", 
                    "Bob Jones (2010-10)", 
                    "Carl Brown (2010-2012)"}, 
        tool     = "Cosmos"
    )
public final class CosmosPerfEval
    extends BinaryService
{
    // The only positional argument of the command.
    @Parameter(
            name = "Petri net",
            help = "A generalized Stochastic Petri Net with General Distribution",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN,
            formalism = "http://formalisms.belvinia.org/sptgd-net.fml"
        )
    private Model sptgdModel;

    // Sent as --loop in Double.toString form: the default 1000d gives --loop 1000.0.
    @Parameter(
            name = "loop",
            help = "The length of the loop ",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN
        )
    private double loop= 1000d;

    // Sent as --transient; the default gives --transient 100.0.
    @Parameter(
            name = "transient",
            help = "The length of the transient part ",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN
        )
    private double transientpart= 100d;

    // Sent as --max-run, 5000 by default.
    @Parameter(
            name = "Maximum number of runs",
            help = "The Maximal number of simulations performed by the tool.",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN
        )
    private int runNumber = 5000;

    @Parameter(
            name = "Confidence interval width",
            help = "The targeted width of the confidence interval. The simulator stop before reaching this objective"+
                   " if the number of simulation exceed the maximal number of runs",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN
        )
    private double confidenceIntervalWidth = 0.01d;

    // The only input here marked IN_OUT; sent as --level.
    @Parameter(
            name = "Confidence level",
            help = "The confidence level of the returned confidence interval. This confidence level is the probability that Cosmos returned a confidence"+
                   " interval containing the actual value. Confidence level clause to 1 leads to larger confidence interval or bigger simulation runs",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN_OUT
        )
    private double confidenceLevel = 0.99d;

    
    // Sent as --batch.
    @Parameter(
            name = "Batch size",
            help = "The number of simulation computed beetween two statistical test. When a statistical test is performed "+ 
                    "a a confidence interval is computed, if the width of the confidence interval exceed the targeted on the simulation "+
                    "continue, otherwise it stops",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN
        )
    private int batchSize = 1000;
    
    // Sent as --njob; 1 by default.
    @Parameter(
            name = "Parallel execution",
            help = "Number of parallel simulations to launch. In Monte Carlo simulation the parallelisation is almost perfect. "+
            "The time of simulation will be divided by the number of parallels simulation",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN
        )
    private int parallelExecution = 1;
    
    // Output fields
    @Parameter(
            name = "Result",
            help = "Result of the performance evaluation",
            multiline = true,
            direction = org.belvinia.alligator.service.Parameter.Direction.OUT
        )
    private String result = "";
    
    // Unlike result, this field and the three below it are not assigned in this class; they depend
    // on the ParameterOutputHandler given this instance.
    @Parameter(
    		name = "Number of simulated Path", 
    		help = "Total number of path simulated by the tool",
    		direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
    		key = "Total paths")
    private int nbPath;

    @Parameter(
    		name = "Number of accepted Path", 
    		help = "Number of path simulated by the tool which have been accepted by the LHA",
    		direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
    		key = "Accepted paths")
    private int nbAcceptedPath;

    @Parameter(
    		name = "Time of simulation", 
    		help = "This is the time elapsed between the start of the computation and its end",
    		direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
    		key = "Time for simulation")
    private String simTime;

    @Parameter(
    		name = "Total CPU time", 
    		help = "This is the total CPU time of the computation",
    		direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
    		key="Total CPU time")
    private String totalTime;
    

    ///  Launcher
    @Launch
    public AnnotatedService.Task launchCosmos()
    {        
        // Compute the option
        CommandLine command = new CommandLine("bin/Cosmos");
        // Model path first, as one token with quoting off; every flag after it goes through
        // addArguments, which splits on whitespace, so each call yields a flag token and a value
        // token.
        command.addArgument(XML.toFile(sptgdModel).getAbsolutePath(), false);
        command.addArgument("--alligator-mode") ;
        command.addArgument("-g") ;
        command.addArguments("--update-time 1.0") ;
        command.addArguments("--max-run "+runNumber);
        command.addArguments("--width "+confidenceIntervalWidth) ;
        command.addArguments("--level "+confidenceLevel) ;
        command.addArguments("--batch "+batchSize);
        command.addArguments("--njob "+parallelExecution);
        // loop is a double, so the value prints with a decimal point even when it is whole, as in
        // 1000.0.
        command.addArguments("--loop "+loop);
        command.addArguments("--transient "+transientpart);

        // No dataFile exists here, so the working directory comes straight from baseDirectory().
        return task(command)
                .workingDirectory(baseDirectory())
                .out(new ParameterOutputHandler (this) {
                	// Appends a newline, the line and a tab to result; starting from an empty
                	// result, a line x gives "\nx\t", and later calls add after that.
                	@Override
					public void fallback(String line){
                		result = result + "\n" +line + "\t";
                	}
                		
                	// Joins key and value with a colon in the same layout: fallback("a","b") on an
                	// empty result gives "\na:b\t".
                	@Override
					public void fallback(String key, String value){
                		result = result +"\n"+ key+":" + value+ "\t";
                		
                	}
                });
    }

    
    @Refresh
    public void cleanResult(){}
    
    @Example(help="Compute \ud835\udf0b",
   		 	 name="\ud835\udf0b")
    public CosmosPerfEval example1()
    {
	   	 // Fresh instance with only the model and runNumber set; runNumber's 5000 matches its
	   	 // default, and loop and transient stay at 1000.0 and 100.0.
	   	 CosmosPerfEval result = new CosmosPerfEval();
	   	 result.sptgdModel = loadModelResource("/models/pi/pi.grml");
	   	 result.runNumber = 5000;
	   		 	
        return result;
    }
}
