/*
 * Exports the input model to a temporary CAMI file and runs ./run.sh on it in WNRG mode, turning
 * the script's output into typed results. The handler fills the marking counts, home-state flag
 * and execution time from recognised key/value lines. Lines passed to the one-argument fallback
 * are appended to Full output, and pairs passed to the two-argument fallback are discarded. The
 * PDF, PNG and DOT outputs are fixed paths in the configured temporary directory, set when the
 * instance is built.
 */
package org.belvinia.service.greatspn_behavioral;

import fr.lip6.move.grml.helpers.ExportTo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.apache.commons.exec.CommandLine;
import org.belvinia.Configuration;
import org.belvinia.alligator.XML;
import org.belvinia.alligator.service.AnnotatedService;
import org.belvinia.alligator.service.BinaryService;
import org.belvinia.alligator.service.annotation.Launch;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.alligator.service.output.ParameterOutputHandler;
import org.belvinia.model.Model;

@Service(
	name =
		"20. PN Behavioral Verification: " +
		"20. Model Checking with GreatSPN: " +
		"1. Reachability Graph",
	version = "2014",
	help = "Service help message",
	tool = "GreatSPN Behavioral",
	authors = { "author1 (2013-2013)", "author2 (2013-2013)" },
	keywords = {
	}
)
public final class RG extends BinaryService
{
	// These OUT values are filled by ParameterOutputHandler from the key/value lines the
	// tool prints; keys it cannot match go to the two-argument fallback.
	@Parameter(name = "# markings",
		   help = "TODO",
		   direction = org.belvinia.alligator.service.Parameter.Direction.OUT)
	private int nbMarkings;
	
	@Parameter(name = "# dead markings",
		   help = "TODO",
		   direction = org.belvinia.alligator.service.Parameter.Direction.OUT)
	private int deadMarkings;
	
	@Parameter(name = "Home state",
			   help = "Is the initial marking a home state?",
			   direction = org.belvinia.alligator.service.Parameter.Direction.OUT)
	private boolean homeState;
	
	// Like the other primitive OUT fields here, this starts at zero (or false for homeState), so a
	// run that prints no matching line reports those defaults.
	@Parameter(name = "Execution time",
			   help = "Execution time (in seconds)",
			   direction = org.belvinia.alligator.service.Parameter.Direction.OUT)
	private int time;
	
	@Launch
	public AnnotatedService.Task executeBinary()
		throws Exception
	{
		// The CAMI file gets a unique name in the temporary directory, so concurrent runs each
		// have their own input file.
		final File cami = File.createTempFile (
			"model_",
			".cami",
			Configuration.instance().temporaryDirectory()
		);
		// Both streams close when the block ends, flushing the CAMI text before the script reads
		// the file.
		try (final BufferedWriter writer =
			new BufferedWriter (new FileWriter (cami));
		     final FileReader reader = new FileReader (XML.toFile (this.model))) {
			ExportTo.exportToCAMI (
				reader,
				writer
			);
		}
		final CommandLine command =
		    new CommandLine ("./run.sh");
		command.addArgument (cami.getAbsolutePath ());
		command.addArgument ("WNRG");
		
		// Running in baseDirectory() is what lets the relative ./run.sh path resolve.
		return task (command)
		    .workingDirectory (baseDirectory ())
		    .out (new ParameterOutputHandler (this) {
			    @Override public void fallback (final String line) {
				// Each line is stored with a newline after it, so three lines give a string
				// holding three newlines.
				fullOutput = fullOutput + line + "\n";
			    }
			    // Left empty, so key/value pairs with no matching field are dropped rather than
			    // shown in Full output.
			    @Override
				public void fallback (final String key, final String value) {
				}
		    });
	}

	@Parameter(name = "Full output",
		   help = "TODO",
		   multiline = true,
		   direction = org.belvinia.alligator.service.Parameter.Direction.OUT)
	private String fullOutput = "";
	
	@Parameter(name = "Reachability graph (PDF)",
		   help = "TODO",
		   contenttype = "application/pdf",
		   direction = org.belvinia.alligator.service.Parameter.Direction.OUT)
	private File imagePDF = new File (Configuration.instance().temporaryDirectory(), "model.pdf");
	
	@Parameter(name = "Reachability graph (PNG)",
		   help = "TODO",
		   contenttype = "image/png",
		   direction = org.belvinia.alligator.service.Parameter.Direction.OUT)
	private File imagePNG = new File (Configuration.instance().temporaryDirectory(), "model.png");

	@Parameter(name = "Reachability graph (DOT)",
		   help = "TODO",
		   contenttype = "text/plain",
		   direction = org.belvinia.alligator.service.Parameter.Direction.OUT)
	private File dot = new File (Configuration.instance().temporaryDirectory(), "model.dot");

	@Parameter(name = "Model",
		   help = "TODO",
		   formalism = "http://formalisms.belvinia.org/s-net.fml",
		   direction = org.belvinia.alligator.service.Parameter.Direction.IN)
	private Model model;
}
