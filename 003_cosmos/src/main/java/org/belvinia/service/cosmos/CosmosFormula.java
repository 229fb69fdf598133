/*
 * Registers a service that runs the bin/Cosmos binary on a Petri net model together with a formula
 * given as text instead of a second model. launchCosmos turns the input fields into command-line
 * tokens and places two data files and two plot paths in the base directory. It returns a task
 * whose output goes to a ParameterOutputHandler holding this instance. The two plot paths are the
 * only output fields this class assigns. dataFile has to be set before the task is built, since
 * its parent becomes the working directory. example1 returns a preset instance with a bundled
 * model and a sample formula.
 */
package org.belvinia.service.cosmos;

import java.io.File;

import org.apache.commons.exec.CommandLine;
import org.belvinia.alligator.XML;
import org.belvinia.alligator.service.AnnotatedService;
import org.belvinia.alligator.service.BinaryService;
import org.belvinia.alligator.service.annotation.Launch;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.alligator.service.output.ParameterOutputHandler;
import org.belvinia.model.Model;

@Service(
        name     = "25.PN Stochasitic Analysis:Statistical Model Checking with Cosmos:Statistical Model Checking over a Formula",
        shortname   = "Cosmos",
        help     = "Stochastic model checking over a Formula",
        version  = "1.3",
        authors  = {"Ann Smith (2011-13)", 
                    "Bob Jones (2010-10)", 
                    "Carl Brown (2010-2012)"}, 
        tool     = "Cosmos"
    )
public final class CosmosFormula
    extends BinaryService
{
    // The only positional argument; the formula comes later, behind --formula.
    @Parameter(
            name = "Petri net",
            help = "A generalized Stochastic Petri Net with General Distribution",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN,
            formalism = "http://formalisms.belvinia.org/sptgd-net.fml"
        )
    private Model sptgdModel;

    // Sent as the value after --formula with the library's default quoting, so a formula
    // containing spaces is wrapped in double quotes, unlike the paths, which are added with
    // quoting off.
    @Parameter(
            name = "Formula",
            help = "A BLTL formula",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN
        )
    private String formula;

    // Sent as --max-run; the default gives --max-run 5000.
    @Parameter(
            name = "Maximum number of runs",
            help = "The Maximal number of simulations performed by the tool.",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN
        )
    private int runNumber = 5000;

    // Sent as --width in Double.toString form.
    @Parameter(
            name = "Confidence interval width",
            help = "The targeted width of the confidence interval. The simulator stop before reaching this objective"+
                   " if the number of simulation exceed the maximal number of runs",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN
        )
    private double confidenceIntervalWidth = 0.01d;

    // Marked IN_OUT, unlike the other inputs, and sent as --level.
    @Parameter(
            name = "Confidence level",
            help = "The confidence level of the returned confidence interval. This confidence level is the probability that Cosmos returned a confidence"+
                   " interval containing the actual value. Confidence level clause to 1 leads to larger confidence interval or bigger simulation runs",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN_OUT
        )
    private double confidenceLevel = 0.99d;

    
    // Sent as --batch, between --level and --formula.
    @Parameter(
            name = "Batch size",
            help = "The number of simulation computed beetween two statistical test. When a statistical test is performed "+ 
                    "a a confidence interval is computed, if the width of the confidence interval exceed the targeted on the simulation "+
                    "continue, otherwise it stops",
            direction = org.belvinia.alligator.service.Parameter.Direction.IN
        )
    private int batchSize = 1000;
    
    // Sent as --njob, after the formula.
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
    
    // Set in launchCosmos to pdfcdfout.png; the command names pdfcdf.dat instead.
    @Parameter(
            name      = "PDF-CDF",
            help      = "A graph representing the PDF or CDF of some variable",
            direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
            contenttype  = "image/png"
        )
    private File plotPDFCDF;

    // Like the OUT fields below it, this is not assigned in this class; its only link to the
    // tool's output is the ParameterOutputHandler given this instance.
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
    
    // Reassigned on every launch and passed after --output-PDFCDF.
    private File pdfcdfFile;
    
    ///  Launcher
    @Launch
    public AnnotatedService.Task launchCosmos()
    {
        // The working directory is read from dataFile's parent in the return statement, so this
        // assignment must come first; all four files share the base directory.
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
        // Absolute model path as one token with quoting off, so spaces in it neither split nor
        // quote it.
        command.addArgument(XML.toFile(sptgdModel).getAbsolutePath(), false);
        command.addArgument("--alligator-mode") ;
        command.addArgument("-g");
        // addArguments splits this on whitespace into --update-time and the fixed value 1.0.
        command.addArguments("--update-time 1.0") ;
        command.addArguments("--max-run "+runNumber);
        command.addArguments("--width "+confidenceIntervalWidth) ;
        command.addArguments("--level "+confidenceLevel) ;
        command.addArguments("--batch "+batchSize);
        // The flag and its value are added in two calls so the formula stays one token; passing
        // both through addArguments would split a formula without quotes at each space.
        command.addArgument("--formula");
        command.addArgument(formula);
        command.addArguments("--njob "+parallelExecution);
        // Each path is one argument, unquoted, even when it holds spaces.
        command.addArgument("--outputdata").addArgument(dataFile.getAbsolutePath(), false);
        command.addArgument("--output-PDFCDF").addArgument(pdfcdfFile.getAbsolutePath(), false);
        // Splitting drops the trailing space, leaving the single token --gnuplot-driver.
        command.addArguments("--gnuplot-driver ");

        // dataFile's parent equals the base directory, so the tool runs beside its data files.
        return task(command)
                .workingDirectory(dataFile.getParentFile())
                .out(new ParameterOutputHandler(this));
    }

    
    public CosmosFormula example1()
    {
    	// Fresh instance; runNumber 5000 equals its default, so only the model and the formula
    	// differ from a new object.
    	CosmosFormula result = new CosmosFormula();
    	result.sptgdModel = loadModelResource("/models/tandemQueues/tandem.grml");
    	// This formula has spaces, so launchCosmos passes it to the tool wrapped in double quotes
    	// through the default quoting.
    	result.formula = "(Queue1+Queue2>0) U[3;10] (Queue1+Queue2=5)";
    	result.runNumber = 5000;
    	
        return result;
    }
}
