/*
 * Exports the input model to a temporary CAMI file and runs ./run.sh on it in WNSRG mode,
 * gathering every printed line into Full output. The framework sets the model field before the
 * @Launch method, and the returned task runs in the service's base directory, where the relative
 * script path resolves. The PDF, PNG and DOT outputs name fixed files in the configured temporary
 * directory, chosen when the instance is built; this class does not write them.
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
import org.belvinia.alligator.service.annotation.Example;
import org.belvinia.alligator.service.annotation.Launch;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.alligator.service.output.LineOutputHandler;
import org.belvinia.model.Model;

@Service(
	name =
		"20. PN Behavioral Verification: " +
		"20. Model Checking with GreatSPN: " +
		"2. Symbolic Reachability Graph",
	version = "2014",
	help = "Service help message",
	tool = "GreatSPN Behavioral",
	authors = { "author1 (2013-2013)", "author2 (2013-2013)" },
	keywords = {
	}
)
public final class SRG extends BinaryService
{
	@Launch
	public AnnotatedService.Task executeBinary()
		throws Exception
	{
		// A unique name such as model_<random>.cami keeps separate runs from sharing one input
		// file.
		final File cami = File.createTempFile (
			"model_",
			".cami",
			Configuration.instance().temporaryDirectory()
		);
		// Closing the writer at the block's end flushes the full CAMI text before its path is
		// handed to the script.
		try (final BufferedWriter writer =
			new BufferedWriter (new FileWriter (cami));
		     final FileReader reader = new FileReader (XML.toFile (this.model))) {
			ExportTo.exportToCAMI (
				reader,
				writer
			);
		}
		final CommandLine command = new CommandLine ("./run.sh");
		command.addArgument (cami.getAbsolutePath ());
		// The mode word is the only argument that differs from the RG and ESRG services, which
		// pass WNRG and WNESRG.
		command.addArgument ("WNSRG");
		return task (command)
		    .workingDirectory (baseDirectory ())
		    .out (new LineOutputHandler (this) {
			    @Override
				public void call (final String line) {
				    // Appending the line plus a newline means lines x and y yield x, newline, y,
				    // newline.
				    fullOutput = fullOutput + line + "\n";
				}
		    });
	}

	// Returns a new instance whose model is loaded by loadModelResource from /philo.grml; every
	// other field keeps its initial value.
	@Example(name = "Philo", help = "")
	public SRG example ()
	{
		final SRG result = new SRG ();
		result.model = loadModelResource ("/philo.grml");
		return result;
	}

	@Parameter(name = "Full output",
		   help = "TODO",
		   multiline = true,
		   direction = org.belvinia.alligator.service.Parameter.Direction.OUT)
	private String fullOutput = "";
	
	@Parameter(name = "Reachability graph (PDF)",
		   help = "TODO",
		   contenttype="application/pdf",
		   direction = org.belvinia.alligator.service.Parameter.Direction.OUT)
	private File imagePDF = new File (
	    Configuration.instance().temporaryDirectory(),
	    "model.pdf"
    );
	
	@Parameter(name = "Reachability graph (PNG)",
		   help = "TODO",
		   contenttype="image/png",
		   direction = org.belvinia.alligator.service.Parameter.Direction.OUT)
	private File imagePNG = new File (
	    Configuration.instance().temporaryDirectory(),
	    "model.png"
    );
	
	@Parameter(name = "Reachability graph (DOT)",
		   help = "TODO",
		   contenttype="text/plain",
		   direction = org.belvinia.alligator.service.Parameter.Direction.OUT)
	private File dot = new File (
	    Configuration.instance().temporaryDirectory(),
	    "model.dot"
    );
	
	@Parameter(name = "Model",
		   help = "TODO",
		   formalism = "http://formalisms.belvinia.org/s-net.fml",
		   direction = org.belvinia.alligator.service.Parameter.Direction.IN)
	private Model model;
}
