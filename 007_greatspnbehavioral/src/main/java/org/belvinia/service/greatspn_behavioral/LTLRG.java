/*
 * Exports the input model to a temporary CAMI file and runs ./ltl.sh on it in lt-ltlgspn-rg mode,
 * passing the LTL formula and three option values as further arguments. The framework sets the IN
 * fields before the @Launch method runs, and the script's lines are gathered into the Output
 * parameter. The argument order is fixed: file path, mode, formula, emptiness algorithm,
 * translation algorithm, dead flag.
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
import org.belvinia.alligator.service.output.LineOutputHandler;
import org.belvinia.model.Model;

@Service(
	name =
		"20. PN Behavioral Verification: " +
		"20. Model Checking with GreatSPN: " +
		"4. LTL on Reachability Graph",
	version = "2014",
	help = "Service help message",
	tool = "GreatSPN Behavioral",
	authors = { "author1 (2013-2013)", "author2 (2013-2013)" },
	keywords = {
	}
)
public final class LTLRG extends BinaryService
{
	@Parameter(name = "Formula",
		   help = "TODO",
		   multiline = true,
		   direction = org.belvinia.alligator.service.Parameter.Direction.IN)
	private String formula;
	
	@Parameter(name = "Model",
		   help = "TODO",
		   formalism = "http://formalisms.belvinia.org/s-net.fml",
		   direction = org.belvinia.alligator.service.Parameter.Direction.IN)
	private Model model;
	
	@Launch
	public AnnotatedService.Task executeBinary()
		throws Exception
	{
		final File cami = File.createTempFile(
			"model_",
			".cami",
			Configuration.instance().temporaryDirectory()
		);
		// Closing the writer at the end of this block flushes the CAMI text before the script is
		// given the file's path.
		try (final BufferedWriter writer =
			new BufferedWriter (new FileWriter (cami));
		     final FileReader reader = new FileReader (XML.toFile (this.model))) {
			ExportTo.exportToCAMI (
				reader,
				writer
			);
		}
		final CommandLine command = new CommandLine ("./ltl.sh");
		command.addArgument (cami.getAbsolutePath ());
		command.addArgument ("lt-ltlgspn-rg");
		command.addArgument (this.formula);
		// Enum values are passed as their constant names, for example Couvreur_Emptiness_Check, so
		// renaming a constant changes the text the script receives.
		command.addArgument (this.emptiness.toString ());
		command.addArgument (this.translation.toString ());
		// Boolean.toString yields the word true or false as the argument.
		command.addArgument (this.dead.toString ());
		return task (command)
		    .workingDirectory (baseDirectory ())
		    .out (new LineOutputHandler (this) {
			    @Override
				public void call (final String line) {
				    // Every line keeps its own trailing newline, so a non-empty output always ends
				    // with one.
				    output = output + line + "\n";
				}
		    });
	}

	@Parameter(name = "Output",
		   help = "TODO",
		   multiline = true,
		   direction = org.belvinia.alligator.service.Parameter.Direction.OUT)
	private String output = "";
	
	// Emptiness Check Algorithm choices; the field below starts at Couvreur_Emptiness_Check.
	enum EmptinessCheck {
		Couvreur_Emptiness_Check,
		Couvreur_Emptiness_Check_Shy,
		Magic_Search
	}
	
	@Parameter(name = "Emptiness Check Algorithm",
			   help = "TODO",
			   direction = org.belvinia.alligator.service.Parameter.Direction.IN)
	private EmptinessCheck emptiness = EmptinessCheck.Couvreur_Emptiness_Check;

	// Translation Algorithm choices; the field below starts at LaCIM, and the chosen name is
	// passed after the emptiness argument.
	enum Translation {
		LaCIM,
		FM
	}
	
	@Parameter(name = "Translation Algorithm",
			   help = "TODO",
			   direction = org.belvinia.alligator.service.Parameter.Direction.IN)
	private Translation translation = Translation.LaCIM;
	
	@Parameter(name = "Use 'dead' as property for marking dead states?",
			   help = "TODO",
			   direction = org.belvinia.alligator.service.Parameter.Direction.IN)
	private Boolean dead;
}
