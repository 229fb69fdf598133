/*
 * Runs the prod driver script to find a path between two states of the reachability graph. The
 * input net is exported to a temporary CAMI file, and the two end states are written on one line
 * to a second temporary file. Bash then runs the driver with -find_path, the CAMI path and, when
 * states were given, the states file's path. Each standard output line is appended to the result
 * parameter. Two examples use the same bundled net, one with the default states and one with its
 * own text.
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
		name = "20.PN Behavioral Verification: 10.Model Checking with Prod: 6.Find a Path",
		help = "Find a path between two state sin the reachability graph",
		version = "3.4",
		tool = "prod",
        authors = "J. Doe (Example Lab, 2013)",
		keywords = { }
)
public final class FindPath
extends BinaryService {

	private static final Logger logger = Logger.getLogger (FindPath.class.getName ());
	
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
	
	// Defaults to "0 1" and is passed unchanged, with a newline, in its own file. It must not be
	// null since it is compared with the empty string. An empty value sends only three arguments
	// to bash.
	@Parameter(
			name = "Start and ending state",
			help = "The two extremity states of the path (separated by a space).",
			direction = org.belvinia.alligator.service.Parameter.Direction.IN,
			multiline = true
		)
	private String state_list = "0 1";
	
	// Null until output arrives; afterwards it holds the script's output lines, each ended by a
	// newline.
	@Parameter(
			name = "Path between the two nodes",
			help = "The path computed by PROD",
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
        // The writer closes at the end of this block, so the exported net is on disk before the
        // script starts.
        try (final BufferedWriter writer =
                new BufferedWriter (new FileWriter (inputfile));
             final FileReader reader = new FileReader (XML.toFile (input))) {
            ExportTo.exportToCAMI (reader, writer);
        }
        
        // Left null for an empty state text, which later drops the fourth argument.
        File state_listfile = null;
        if (! state_list.equals ("")){
	        state_listfile =
	                File.createTempFile ("prod_", ".states",
	                                     Configuration.instance ()
	                                     .temporaryDirectory ());
	        // Closed right after writing so the script sees the whole line. The default gives a
	        // file holding 0 1 and a newline.
	        final BufferedWriter writer =
	                new BufferedWriter (new FileWriter (state_listfile));
	        writer.write (state_list + "\n");
	        writer.close ();
        }
        
        final CommandLine command = new CommandLine ("bash");
        command.addArgument ("prod_main_driver.sh");
		command.addArgument ("-find_path");
        command.addArgument (inputfile.getAbsolutePath ());
        // Arguments keep the order flag, net path, states path; the states path is added only when
        // a file was written.
        if (state_listfile != null) {
            command.addArgument (state_listfile.getAbsolutePath ());
        }

        return task (command)
                .workingDirectory (baseDirectory ())
                .out (new LineOutputHandler (this) {
					@Override
					public void call(String line) {
						// The first line replaces null instead of being appended; lines "p" and
						// "q" give "p\nq\n".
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
	public FindPath example1 () {
	    // Keeps the default states "0 1".
	    final FindPath result = new FindPath ();
	    result.input = loadModelResource ("simple_ptnet.grml");
	    return result;
	}

	@Example(
	        name = "Example name",
	        help = "Example description"
	)
	public FindPath example2 () {
	    final FindPath result = new FindPath ();
	    result.input = loadModelResource ("simple_ptnet.grml");
	    // Written to the states file exactly as given, comma included.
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
