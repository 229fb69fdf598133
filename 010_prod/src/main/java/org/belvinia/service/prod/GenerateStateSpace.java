/*
 * Runs the prod driver script with -generate on a temporary CAMI export of the input net, and
 * collects what it reports about the state space. Unlike the line-based services, output goes to a
 * ParameterOutputHandler. The four Integer outputs each carry a key naming a label in the tool's
 * output. The two fallback methods receive what the handler does not map, plain lines and
 * unrecognized key/value pairs, and append it to the free-text result. The example runs over a
 * bundled net.
 */
package org.belvinia.service.prod;

import fr.lip6.move.grml.helpers.ExportTo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Logger;

import net.sf.saxon.s9api.SaxonApiException;

import org.apache.commons.exec.CommandLine;
import org.belvinia.Configuration;
import org.belvinia.alligator.XML;
import org.belvinia.alligator.service.AnnotatedService;
import org.belvinia.alligator.service.BinaryService;
import org.belvinia.alligator.service.annotation.Example;
import org.belvinia.alligator.service.annotation.Launch;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.alligator.service.annotation.Refresh;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.alligator.service.annotation.Update;
import org.belvinia.alligator.service.output.ParameterOutputHandler;
import org.belvinia.model.Model;

@Service(
        name = "20.PN Behavioral Verification: 10.Model Checking with Prod: 1.Statistics on the State Space",
        help = "Get statistics about the State space (required to generate it, that might take a while)",
        version = "3.4",
        tool = "prod",
        authors = "J. Doe (Example Lab, 2013)",
        keywords = { }
)
public final class GenerateStateSpace
extends BinaryService {

	private static final Logger logger = Logger.getLogger (GenerateStateSpace.class.getName ());
	
	@Parameter(
			name = "Model",
			help = "The model to process.",
			direction = org.belvinia.alligator.service.Parameter.Direction.IN,
			formalism = {
				"http://formalisms.belvinia.org/pt-net.fml",
				"http://formalisms.belvinia.org/s-net.fml"
			}			
		)
	private Model input;
	
	// Collects only fallback output, so it stays null if every output line maps to a keyed
	// parameter.
	@Parameter(
			name = "Result",
			help = "Result from State Space Generation.",
			direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
			multiline = true
		)
	private String result = null;

	// Remains null unless a value is reported under its key.
	@Parameter(
	        name = "Number of nodes",
	        help = "in the reachability graph",
	        direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
	        key = "Number of nodes"
		)
	private Integer nbNodes = null;

	@Parameter(
	        name = "Number of terminal nodes",
	        help = "in the reachability graph",
	        direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
	        key = "Number of terminal nodes"
		)
	private Integer nbTerminalNodes = null;

	// The key here is longer than the display name; the key, not the name, ties this count to the
	// output.
	@Parameter(
	        name = "Number of processed nodes",
	        help = "in the reachability graph",
	        direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
	        key = "Number of nodes that have been completely processed"
		)
	private Integer nbProcessedNodes = null;

	@Parameter(
	        name = "Number of arcs",
	        help = "in the reachability graph",
	        direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
	        key = "Number of arrows"
		)
	private Integer nbArcs = null;
	
	
    @Launch
    public AnnotatedService.Task executeBinary() throws IOException, SaxonApiException {
    	
        // Export .cami from Model
        final File inputfile =
                File.createTempFile ("prod_", ".cami",
                                     Configuration.instance ()
                                     .temporaryDirectory ());
        // Closing the writer in this block flushes the CAMI text before the script reads it.
        try (final BufferedWriter writer =
                new BufferedWriter (new FileWriter (inputfile));
             final FileReader reader = new FileReader (XML.toFile (input))) {
            ExportTo.exportToCAMI (reader, writer);
        }

        // Bash resolves the relative script name from the base directory set below; the temporary
        // path is quoted if it contains spaces.
        final CommandLine command = new CommandLine ("bash");
        command.addArgument ("prod_main_driver.sh");
		command.addArgument ("-generate");
        command.addArgument (inputfile.getAbsolutePath ());

        return task (command)
                .workingDirectory (baseDirectory ())
        		.out (new ParameterOutputHandler (this) {
                                	
                    @Override
                    public void fallback (String line) {
                    	// Unkeyed lines are kept in order; lines "a" then "b" give "a\nb\n".
                    	if (result==null){
                    		result= line + "\n";
                    	} else {
                    		result+= line + "\n";
                    	}
                    }

                    @Override
                    public void fallback (String key, String value) {
                        // A note naming the key goes in before the pair itself; for key x and
                        // value 3 the text gains "key 'x' is not recognized!" and then "x: 3",
                        // each on its own line.
                        result = (result == null ? "" : result) + "key '" + key + "' is not recognized!\n";
                    	if (result==null){
                    		result= key + ": " + value + "\n";
                    	} else {
                    		result+= key + ": " + value + "\n";
                    	}
                    }
                });
    }
    
	@Example(
	        name = "Example name",
	        help = "Example description"
	)
	public GenerateStateSpace example () {
	    // Only the input is set; every output stays null until a run.
	    final GenerateStateSpace result = new GenerateStateSpace ();
	    result.input = loadModelResource ("simple_ptnet.grml");
	    return result;
	}	
	

    // Both framework hooks leave every field as it is.
    @Refresh
    public void refresh () {
    	// Nothing to do
    }

    @Update
    public void update () {
    	// Nothing to do
    }	
	
}
