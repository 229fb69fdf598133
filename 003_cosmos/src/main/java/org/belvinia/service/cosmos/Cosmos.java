/*
 * Registers a service that runs the bin/Cosmos binary on a Petri net model and an automaton model,
 * with the simulation settings passed as command-line flags. launchCosmos reads the IN fields to
 * build the command. It also places four files in the base directory: two data files named on the
 * command line and two plot paths published as outputs. It then returns a task whose output goes
 * to a ParameterOutputHandler given this instance. dataFile has to be assigned before the return,
 * because its parent becomes the working directory. example1 returns a preset instance built from
 * two bundled models.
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
        name     = "25.PN Stochasitic Analysis:Statistical Model Checking with Cosmos:Statistical Model Checking over an Automaton",
        shortname   = "Cosmos",
        help     = "Stochastic model checking over an automaton",
        version  = "1.3",
        authors  = {"Ann Smith (2011-13)", 
                    "Bob Jones (2010-10)", 
                    "Carl Brown (2010-2012)"}, 
        tool     = "Cosmos"
    )
public final class Cosmos
    extends BinaryService
{
    // Given to the tool by absolute path as the first positional argument, before any flag.
    @Parameter(
            name = "Petri net",
            help = "A generalized Stochastic Petri Net with General Distribution",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN,
            formalism = "http://formalisms.belvinia.org/sptgd-net.fml"
        )
    private Model sptgdModel;

    // Second positional argument, directly after the Petri net path.
    @Parameter(
            name = "LHA",
            help = "A Hybrid Automa Stochastic Logic formula",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN,
            formalism = "http://formalisms.belvinia.org/HASL-formula.fml"
        )
    private Model lhaModel;

    // Sent as the --max-run flag; the default gives the tokens --max-run and 5000.
    @Parameter(
            name = "Maximum number of runs",
            help = "The Maximal number of simulations performed by the tool.",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN
        )
    private int runNumber = 5000;

    // Sent as --width in Double.toString form, so the default becomes 0.01.
    @Parameter(
            name = "Confidence interval width",
            help = "The targeted width of the confidence interval. The simulator stop before reaching this objective"+
                   " if the number of simulation exceed the maximal number of runs",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN
        )
    private double confidenceIntervalWidth = 0.01d;

    // The only input here marked IN_OUT; sent as --level, 0.99 by default.
    @Parameter(
            name = "Confidence level",
            help = "The confidence level of the returned confidence interval. This confidence level is the probability that Cosmos returned a confidence"+
                   " interval containing the actual value. Confidence level clause to 1 leads to larger confidence interval or bigger simulation runs",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN_OUT
        )
    private double confidenceLevel = 0.99d;

    
    // Sent as --batch; the default 1000 gives the tokens --batch and 1000.
    @Parameter(
            name = "Batch size",
            help = "The number of simulation computed beetween two statistical test. When a statistical test is performed "+ 
                    "a a confidence interval is computed, if the width of the confidence interval exceed the targeted on the simulation "+
                    "continue, otherwise it stops",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN
        )
    private int batchSize = 1000;
    
    // Sent as --njob; the default 1 gives --njob 1.
    @Parameter(
            name = "Parallel execution",
            help = "Number of parallel simulations to launch. In Monte Carlo simulation the parallelisation is almost perfect. "+
            "The time of simulation will be divided by the number of parallels simulation",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN
        )
    private int parallelExecution = 1;
    
    // Output fields
    @Parameter(
            name      = "Evolution",
            help      = "A graph representing progress of the computation",
            direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
            contenttype  = "image/png"
        )
    private File plot;
    
    // launchCosmos sets this to pdfcdfout.png in the base directory, while the command line names
    // pdfcdf.dat; plot is set the same way to dataout.png beside dataout.dat.
    @Parameter(
            name      = "PDF-CDF",
            help      = "A graph representing the PDF or CDF of some variable",
            direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
            contenttype  = "image/png"
        )
    private File plotPDFCDF;

    // Nothing in this class assigns this field or the OUT fields below it; launchCosmos passes
    // this instance to a ParameterOutputHandler on the task's output.
    @Parameter(name="Estimated value", 
    		   help="Estimated value of the HASL formula",
    		   direction = org.belvinia.alligator.service.Parameter.Direction.OUT)
    private double estimatedValue;
    
    @Parameter(name="Confidence interval", 
		   help="Confidence interval of the given HASL formula",
		   direction = org.belvinia.alligator.service.Parameter.Direction.OUT)
    private String interval;
    
    @Parameter(name = "Width", 
    		   help = "Width of the confidence interval of the given HASL formula",
    		   direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
    		   key = "Relative error")
    private double width;
    
    @Parameter(name = "Number of simulated Path", 
 		   help = "Total number of path simulated by the tool",
 		   direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
 		   key = "Total paths")
    private int nbPath;
    
    @Parameter(name = "Number of accepted Path", 
 		   help = "Number of path simulated by the tool which have been accepted by the LHA",
 		   direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
 		   key = "Accepted paths")
    private int nbAcceptedPath;

    @Parameter(name = "Time of simulation", 
 		   help = "This is the time elapsed between the start of the computation and its end",
 		   direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
 		   key = "Time for simulation")
    private String simTime;
    
    @Parameter(name = "Total CPU time", 
  		   help = "This is the total CPU time of the computation",
  		   direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
  		   key="Total CPU time")
     private String totalTime;
    

    // Temp file
    private File dataFile ;
    
    // Reassigned on each launch, like dataFile, and given to the tool after --output-PDFCDF.
    private File pdfcdfFile;
    
    ///  Launcher
    @Launch
    public AnnotatedService.Task launchCosmos()
    {
        // Builds the command in a fixed order: the two model paths first, then the flags.
        // addArgument(value, false) keeps a value as one token with no quotes added. addArguments
        // splits its string on whitespace, so "--batch "+1000 becomes the tokens --batch and 1000.
        // dataFile must be set here, before the return reads its parent as the working directory.
        dataFile = new File(
                baseDirectory(),
                "dataout.dat");
        
        pdfcdfFile = new File (
        		baseDirectory(),
        		"pdfcdf.dat");
        
        plot = new File(
                baseDirectory(),
                "dataout.png");

        
        plotPDFCDF = new File (
        		 baseDirectory(),
        		 "pdfcdfout.png");
        
        // Compute the option
        CommandLine command = new CommandLine("bin/Cosmos");
        // Absolute path as one token with quoting off, so a path holding spaces stays whole and
        // unquoted.
        command.addArgument(XML.toFile(sptgdModel).getAbsolutePath(), false);
        command.addArgument(XML.toFile(lhaModel).getAbsolutePath(), false);
        // Default quoting applies, but the flag has no spaces, so it passes unchanged.
        command.addArgument("--alligator-mode") ;
        command.addArgument("-g"); // generate gnuplot graph
        // Split into --update-time and 1.0; the update time is fixed here, not taken from a
        // parameter.
        command.addArguments("--update-time 1.0") ;
        command.addArguments("--max-run "+runNumber);
        command.addArguments("--width "+confidenceIntervalWidth) ;
        command.addArguments("--level "+confidenceLevel) ;
        command.addArguments("--batch "+batchSize);
        command.addArguments("--njob "+parallelExecution);
        // Each path is one argument, unquoted, even when it holds spaces.
        command.addArgument("--outputdata").addArgument(dataFile.getAbsolutePath(), false);
        command.addArgument("--output-PDFCDF").addArgument(pdfcdfFile.getAbsolutePath(), false);
        // The trailing space adds no empty token: the split yields only --gnuplot-driver.
        command.addArguments("--gnuplot-driver ");

        // dataFile's parent is the base directory, so the tool runs where the four files of this
        // launch lie.
        return task(command)
                .workingDirectory(dataFile.getParentFile())
                .out(new ParameterOutputHandler(this));
    }

    @Example(help="Compute \ud835\udf0b",
    		 name="\ud835\udf0b")
    public Cosmos example1()
    {
    	// Returns a fresh instance instead of changing this one; only the two models and runNumber
    	// are set, and 5000 equals runNumber's default, so the other inputs keep their defaults.
    	Cosmos result = new Cosmos();
    	result.sptgdModel = loadModelResource("/models/pi/pi.grml");
    	result.lhaModel = loadModelResource("/models/pi/pilha.grml");
    	result.runNumber = 5000;
    	
        return result;
    }
}
