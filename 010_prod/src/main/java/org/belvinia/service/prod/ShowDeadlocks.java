/*
 * Runs the prod driver script to list deadlock states of a net. The input net is exported to a
 * temporary CAMI file. Bash runs the driver with the -deadlocks flag and that file's absolute
 * path. The returned task sends each standard output line to a handler that appends it to the
 * result parameter. The example builds an instance over a bundled net, and refresh and update
 * change nothing.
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
import org.belvinia.alligator.service.output.LineOutputHandler;
import org.belvinia.model.Model;

@Service(
		name = "20.PN Behavioral Verification: 10.Model Checking with Prod: 5.Show Deadlocks",
		help = "Computation and visualization of deadlocks states in the reachability graph",
		version = "3.4",
		tool = "prod",
        authors = "J. Doe (Example Lab, 2013)",
		keywords = { }
)
public final class ShowDeadlocks
extends BinaryService {

	private static final Logger logger = Logger.getLogger (ShowDeadlocks.class.getName ());
	
	// Net to analyse, in either listed formalism; its XML form is what gets exported to CAMI.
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
	
	// Null until the first output line arrives, so a run that prints nothing leaves it null.
	@Parameter(
			name = "Result",
			help = "List of deadlocks",
			direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
			multiline = true
		)
	private String result = null;
	
	
    @Launch
    public AnnotatedService.Task executeBinary() throws IOException, SaxonApiException {
    	
        // Export .cami from Model
        final File inputfile =
                File.createTempFile ("prod_", ".cami",
                                     Configuration.instance ()
                                     .temporaryDirectory ());
        // Try-with-resources closes the writer, flushing the CAMI file before the script reads it;
        // IOException surfaces if the file cannot be written.
        try (final BufferedWriter writer =
                new BufferedWriter (new FileWriter (inputfile));
             final FileReader reader = new FileReader (XML.toFile (input))) {
            ExportTo.exportToCAMI (reader, writer);
        }
        
        // Bash looks up the relative script name from the working directory set below.
        final CommandLine command = new CommandLine ("bash");
        command.addArgument ("prod_main_driver.sh");
		command.addArgument ("-deadlocks");
        command.addArgument (inputfile.getAbsolutePath ());

        return task (command)
                .workingDirectory (baseDirectory ())
                .out (new LineOutputHandler (this) {
					@Override
					public void call(String line) {
						// The null check keeps the first line free of a null prefix; lines "s1"
						// and "s2" give "s1\ns2\n".
						if (result == null){
							result = line + "\n";
						} else {
							result += line + "\n";
						}
					}
                });
    }
    
	@Example(
	        name = "Example name",
	        help = "Example description"
	)
	public ShowDeadlocks example () {
	    // A fresh instance with only the input set.
	    final ShowDeadlocks result = new ShowDeadlocks ();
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
