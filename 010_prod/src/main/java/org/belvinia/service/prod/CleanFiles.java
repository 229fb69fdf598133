/*
 * Runs the prod driver script in clean mode as a service. The input net is first exported to a
 * temporary CAMI file. Bash then runs the driver with the -clean flag and that file's absolute
 * path. The launch method returns a task built from this command, whose standard output handler
 * appends each printed line to the result parameter. The example builds an instance over a bundled
 * net, and refresh and update change nothing.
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
		name = "20.PN Behavioral Verification: 10.Model Checking with Prod: 7.Clean Persistent Files",
		help = "Generation of the State space",
		version = "3.4",
		tool = "prod",
        authors = "J. Doe (Example Lab, 2013)",
		keywords = { }
)
public final class CleanFiles
extends BinaryService {

	private static final Logger logger = Logger.getLogger (CleanFiles.class.getName ());
	
	// Net to clean, accepted in either of the two listed formalisms; its XML form is what gets
	// exported to CAMI.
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
	
	// Stays null until the first output line arrives, so a run that prints nothing leaves it null.
	@Parameter(
			name = "Result",
			help = "Result from clean.",
			direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
			multiline = true
		)
	private String result = null;
	
    // The CAMI export must finish before the command is built. The try block closes the writer,
    // which flushes the temporary file that the script reads. IOException surfaces if the
    // temporary file cannot be created or written.
    @Launch
    public AnnotatedService.Task executeBinary() throws IOException, SaxonApiException {
    	
        // Export .cami from Model
        final File inputfile =
                File.createTempFile ("prod_", ".cami",
                                     Configuration.instance ()
                                     .temporaryDirectory ());
        try (final BufferedWriter writer =
                new BufferedWriter (new FileWriter (inputfile));
             final FileReader reader = new FileReader (XML.toFile (input))) {
            ExportTo.exportToCAMI (reader, writer);
        }

        // Bash looks up the relative script name from the working directory set below. addArgument
        // quotes the temporary path if it contains spaces.
        final CommandLine command = new CommandLine ("bash");
        command.addArgument ("prod_main_driver.sh");
		command.addArgument ("-clean");
        command.addArgument (inputfile.getAbsolutePath ());

        return task (command)
                .workingDirectory (baseDirectory ())
                .out (new LineOutputHandler (this) {
					@Override
					public void call(String line) {
						// The null check keeps the first line from being prefixed with the text
						// null; lines "a" then "b" give "a\nb\n".
						if (result == null){
							result = line + "\n";
						} else {
							result += line + "\n";
						}
					}
                });
    }
    
	@Example (
	        name = "Example name",
	        help = "Example description"
	        )
	public CleanFiles example () {
	    // A fresh instance with only the input set; result starts as null.
	    final CleanFiles result = new CleanFiles ();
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
