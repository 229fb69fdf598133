/*
 * Runs the prod driver script to print the markings of chosen states. The input net is exported to
 * a temporary CAMI file, and a non-empty state list is written on one line to a second temporary
 * file. Bash then runs the driver with -display_State, the CAMI path and, when there is a list,
 * the list file's path. Each line the script prints on standard output is appended to the result
 * parameter. Two examples load the same bundled net, one keeping the default list and one setting
 * its own text.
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
		name = "20.PN Behavioral Verification: 10.Model Checking with Prod: 4.Display States",
		help = "Display the marking of states from their number",
		version = "3.4",
		tool = "prod",
        authors = "J. Doe (Example Lab, 2013)",
		keywords = { }
)
public final class DisplayStates
extends BinaryService {

	private static final Logger logger = Logger.getLogger (DisplayStates.class.getName ());
	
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
	
	// Passed to the script exactly as typed, plus a newline. It must not be null, since it is
	// compared with the empty string. An empty list means no states file is written and only three
	// arguments go to bash.
	@Parameter(
			name = "State list",
			help = "The list of states to be displayed (separated by a space).",
			direction = org.belvinia.alligator.service.Parameter.Direction.IN,
			multiline = true
		)
	private String state_list = "0 1";
	
	// Null until the script prints a line; afterwards it holds every line, each ended by a
	// newline.
	@Parameter(
			name = "States from PROD",
			help = "The values of the listed states",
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
        // Try-with-resources closes both streams before the script runs, so the CAMI file is
        // complete when it is read.
        try (final BufferedWriter writer =
                new BufferedWriter (new FileWriter (inputfile));
             final FileReader reader = new FileReader (XML.toFile (input))) {
            ExportTo.exportToCAMI (reader, writer);
        }
        
        // Stays null when the list is empty, and that null later decides whether a fourth argument
        // is added.
        File state_listfile = null;
        if (! state_list.equals ("")){
	        state_listfile =
	                File.createTempFile ("prod_", ".states",
	                                     Configuration.instance ()
	                                     .temporaryDirectory ());
	        // Written and closed before the command is built, so the file is complete when the
	        // script opens it. For the default "0 1" the file holds 0 1 followed by a newline.
	        final BufferedWriter writer =
	                new BufferedWriter (new FileWriter (state_listfile));
	        writer.write (state_list + "\n");
	        writer.close ();
        }
        
        final CommandLine command = new CommandLine ("bash");
        command.addArgument ("prod_main_driver.sh");
		command.addArgument ("-display_State");
        command.addArgument (inputfile.getAbsolutePath ());
        // Arguments keep the fixed order flag, net path, then states path; the last is left out
        // for an empty list.
        if (state_listfile != null) {
            command.addArgument (state_listfile.getAbsolutePath ());
        }

        return task (command)
                .workingDirectory (baseDirectory ())
                .out (new LineOutputHandler (this) {
					@Override
					public void call(String line) {
						// The first line replaces null instead of being appended to it, so output
						// "3" then "4" yields "3\n4\n".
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
	public DisplayStates example1 () {
	    // Keeps the default list "0 1".
	    final DisplayStates result = new DisplayStates ();
	    result.input = loadModelResource ("simple_ptnet.grml");
	    return result;
	}

	@Example(
	        name = "Example name",
	        help = "Example description"
	)
	public DisplayStates example2 () {
	    final DisplayStates result = new DisplayStates ();
	    result.input = loadModelResource ("simple_ptnet.grml");
	    // Written to the states file unchanged, like any other list text.
	    result.state_list = "0, 1";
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
