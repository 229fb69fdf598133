/*
 * Converts the input Petri-net model to a temporary CAMI file and runs ./run.sh on it in WNESRG
 * mode, collecting every printed line into Full output. The framework sets the model field before
 * calling the @Launch method, and the returned task runs in the service's base directory, where
 * the relative script path resolves. The PDF, PNG and DOT outputs are fixed paths in the
 * configured temporary directory, set when the instance is built; this class does not write them
 * itself.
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
		"3. Extended Symbolic Reachability Graph",
	version = "2014",
	help = "Service help message",
	tool = "GreatSPN Behavioral",
	authors = { "author1 (2013-2013)", "author2 (2013-2013)" },
	keywords = {
	}
)
public final class ESRG extends BinaryService
{
	@Launch
	public AnnotatedService.Task executeBinary()
		throws Exception
	{
		// createTempFile inserts a unique middle part, giving a name such as model_<random>.cami,
		// so separate runs do not overwrite each other's CAMI input.
		final File cami = File.createTempFile(
			"model_",
			".cami",
			Configuration.instance().temporaryDirectory()
		);
		// Both streams close when this block ends, so the CAMI file is flushed and complete before
		// its path is handed to the script.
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
		command.addArgument ("WNESRG");
		return task (command)
		    .workingDirectory (baseDirectory ())
		    .out (new LineOutputHandler (this) {
			@Override
			public void call (final String line) {
			    // Each line is appended with a trailing newline: lines a and b give a, newline, b,
			    // newline.
			    fullOutput = fullOutput + line + "\n";
			}
		    });
	}

	// Builds a fresh instance with only the model set, loaded by loadModelResource from
	// /philo.grml; every other field keeps its initial value.
	@Example(name = "Philo", help = "")
	public ESRG example ()
	{
		final ESRG result = new ESRG ();
		result.model = loadModelResource ("/philo.grml");
		return result;
	}

	@Parameter(name = "Full output",
		   help = "TODO",
		   multiline = true,
		   direction = org.belvinia.alligator.service.Parameter.Direction.OUT)
	private String fullOutput = "";

	// These output files are resolved in the temporary directory, as RG's are.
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
