/*
 * Holds the inputs shared by the imitator-based services and turns them into command-line options.
 * Subclasses add their own leading arguments, call fillOptions on the same CommandLine, and then
 * append their own flags.
 */
package org.belvinia.service.imitator;

import org.apache.commons.exec.CommandLine;
import org.belvinia.alligator.service.BinaryService;
import org.belvinia.alligator.service.Parameter.Direction;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.model.Model;

public abstract class Imitator extends BinaryService {

	/**
	 * Sentinel for the three integer limits: a limit equal to this value adds no option, so -1
	 * cannot be passed as a real limit.
	 */
	public static int UNKNOWNINT = -1;
	
    @Parameter(name        = "Model",
               help        = "Model of the real-time system to be verified.",
               direction   = Direction.IN,
               formalism="http://formalisms.belvinia.org/parametric-timed-automaton.fml")
    public Model model;

    @Parameter(name        = "Depth limit",
               help        = "Maximum depth in the exploration of the state space.",
               direction   = Direction.IN)
    public int depthLimit = UNKNOWNINT;

    @Parameter(name        = "States limit",
    			help        = "Maximum number of states to explore (this is only a tentative number for IMITATOR).",
            	direction   = Direction.IN)
    public int statesLimit = UNKNOWNINT;
    
    @Parameter(name        = "With statistics",
               help        = "Prints statistics (e.g., number of calls to PPL)",
               direction   = Direction.IN)
    public boolean statistics = false;
    
    @Parameter(name        = "Time limit",
    			help        = "Maximum number of seconds (this is only a tentative number for IMITATOR).",
            	direction   = Direction.IN)
    public int timeLimit= UNKNOWNINT;
    
    @Parameter(name        = "Timed mode",
            help       = "Add time information for each line output.",
            direction  = Direction.IN)
    public boolean timed = false;

    enum VerboseMode {
        MUTE, STANDARD, LOW, MEDIUM, HIGH, TOTAL;
    }
    
    @Parameter(name        = "Verbose mode",
               help        = "Quantity of information given.",
               direction   = Direction.IN)
    public VerboseMode verboseMode = VerboseMode.STANDARD;

    /**
     * Appends to the given CommandLine and returns that same instance. It always adds -fromGrML
     * and -verbose followed by one word, then adds only the options whose fields differ from their
     * defaults. For example, depthLimit 2 with statistics on adds -depth-limit 2 -statistics after
     * the verbose word.
     */
    public CommandLine fillOptions(CommandLine cl) {
    	cl.addArgument("-fromGrML");
    	cl.addArgument("-verbose");
        // A null verboseMode makes this switch throw NullPointerException. Every enum constant has
        // its own case, so the default branch adds nothing.
        switch (verboseMode) {
		case HIGH:
			cl.addArgument("high");
			break;
		case LOW:
			cl.addArgument("low");
			break;
		case MEDIUM:
			cl.addArgument("medium");
			break;
		case MUTE:
			cl.addArgument("mute");
			break;
		case STANDARD:
			cl.addArgument("standard");
			break;
		case TOTAL:
			cl.addArgument("total");
			break;
		default:
			break;
        }
        
        if (depthLimit!=UNKNOWNINT) {
        	cl.addArgument("-depth-limit");
        	// The int is converted to its decimal text, so -5 is passed as "-5"; only -1 is
        	// filtered out.
        	cl.addArgument(""+depthLimit);
        }
        if (statesLimit!=UNKNOWNINT) {
        	cl.addArgument("-states-limit");
        	cl.addArgument(""+statesLimit);
        }
        if (timeLimit!=UNKNOWNINT) {
            cl.addArgument("-time-limit");
            cl.addArgument(""+timeLimit);
        }
        if (statistics) {
        	cl.addArgument("-statistics");
        }
        if (timed) {
            cl.addArgument("-timed");
        }
        return cl;
    }
    
}
