/*
 * Turns an input Petri net model into a reachability graph display by way of the Prod tool. The
 * model is exported to a temporary CAMI file, a bash driver script is run on that file from the
 * service's base directory, and the script's output goes to a ParameterOutputHandler bound to this
 * service. Output lines that reach the fallback methods are collected into the statistics text.
 * The three file outputs are never assigned in this code.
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
import org.belvinia.alligator.service.Parameter.Direction;
import org.belvinia.alligator.service.annotation.Example;
import org.belvinia.alligator.service.annotation.Launch;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.alligator.service.annotation.Refresh;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.alligator.service.annotation.Update;
import org.belvinia.alligator.service.output.ParameterOutputHandler;
import org.belvinia.model.Model;

@Service (
		name = "20.PN Behavioral Verification: 10.Model Checking with Prod: 3.Watch Reachability Graph",
		help = "Display the reachability graph (not advized when it is more than a few dozen states)",
		version = "3.4",
		tool="prod",
		authors = "J. Doe (UPMC, 2013)",
		keywords = {
		})

public final class WatchReachabilityGraph extends BinaryService {
	
	private static final Logger logger =
			Logger.getLogger (WatchReachabilityGraph.class.getName ());

	// Accepted only in the place/transition net or S-net formalisms named below.
	@Parameter (
			name = "Model parameter",
			help = "Model parameter help message.",
			direction = Direction.IN,
			formalism = {
					"http://formalisms.belvinia.org/pt-net.fml",
					"http://formalisms.belvinia.org/s-net.fml"
			})
	private Model input;

	@Parameter (
			name = "Reachability Graph (png)",
			help = "The computed reachability graph (numbers are node identifiers).",
			direction = Direction.OUT,
			contenttype = "image/png",
			key = "PNG")
	private File rgPng;

	@Parameter (
			name = "Reachability Graph (pdf)",
			help = "The computed reachability graph (numbers are node identifiers).",
			direction = Direction.OUT,
						contenttype = "",
			key = "PDF")
	private File rgPdf;
	
	@Parameter (
			name = "Reachability Graph (GraphViz)",
			help = "The computed reachability graph (numbers are node identifiers).",
			direction = Direction.OUT,
						contenttype = "",
			key = "GraphViz")
	private File rgGv;
	
	// Starts as null so the first collected line begins the text instead of being appended to
	// "null".
	@Parameter (
			name = "Statistics",
			help = "Statistics about the reachability graph.",
			direction = Direction.OUT,
			multiline = true)
	private String result = null;
	


	@Launch
	public AnnotatedService.Task executeBinary () throws IOException, SaxonApiException {
		// Reads the model and generates a CAMI file to be given to Prod
		File inputfile = File.createTempFile ("prod_", ".cami", 
				Configuration.instance ().temporaryDirectory ());
        // Closing both resources when the block ends flushes the CAMI file before Prod reads it.
        try (BufferedWriter writer = new BufferedWriter (new FileWriter (inputfile));
             FileReader reader = new FileReader(XML.toFile(input))) {
            ExportTo.exportToCAMI(reader, writer);
        }
        
        
        
        // The script name is relative, so it is found through the working directory set on the
        // task below.
        CommandLine command = new CommandLine ("bash");	
		
        command.addArgument ("prod_main_driver.sh");
        command.addArgument ("-get_gma");
		// An absolute path is needed because the script runs in the base directory, not the
		// temporary one.
		command.addArgument(inputfile.getAbsolutePath());
		
		return task (command)
				.workingDirectory (baseDirectory ())
				.out (new ParameterOutputHandler (this) {
					@Override
					public void fallback(String line) {
						// Each unmatched line ends with a newline, so lines "a" then "b" give
						// "a\nb\n".
						if(result==null)
							result = line+"\n";
						else
							result += line+"\n";
					}
					@Override
					public void fallback(String key, String value) {
						// Key and value pairs that reach this fallback are recorded as "key:
						// value", for example "states: 12".
						if(result==null)
							result = key+": "+value+"\n";
						else
							result += key+": "+value+"\n";
					}
				}
				);

	}

	@Example (
			name = "Example name",
			help = "Example description"
			)
	public WatchReachabilityGraph example () {
		// Builds a new instance preloaded with the bundled sample net.
		WatchReachabilityGraph example = new WatchReachabilityGraph ();
		example.input = loadModelResource ("simple_ptnet.grml");
		return example;
	}

	// Does nothing when a refresh is requested.
	@Refresh
	public void refresh () {
	}

	// Does nothing when an update is requested.
	@Update
	public void update () {
	}

}
