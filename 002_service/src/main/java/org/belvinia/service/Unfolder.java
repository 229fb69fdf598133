/*
 * Unfolds a symmetric net into a P/T net by running the external col2ordequivDDD_reference binary.
 * run converts the input model to CAMI in a temporary file. It also creates an empty temporary
 * output file and passes the binary three fixed flags followed by the input and output paths. The
 * output file is exposed as the cami-typed Unfolded model parameter. The binary is started from
 * the directory below the base directory where search finds it, and the example methods preload
 * sample models.
 */
package org.belvinia.service;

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
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.model.Model;

@Service (name       = "40.PN Import/Export: Unfold Symmetric nets to P/T nets",
		  help       = "Symmetric nets to P/T nets unfolding",
		  version    = "1.0") 
public class  Unfolder extends BinaryService {
	
	private final Logger logger = Logger.getLogger(Unfolder.class.getName());

	@Parameter (name = "Model",
			help = "",
			direction = org.belvinia.alligator.service.Parameter.Direction.IN, formalism="http://formalisms.belvinia.org/s-net.fml")
	private Model input;

	
	@Parameter (name = "Unfolded model",
			help = "",
			direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
			contenttype = "cami")
			private File outputfile;



	@Launch
	public AnnotatedService.Task run () throws IOException, SaxonApiException {
		// As in PNXDD, this relative path relies on the working directory that search chooses
		// below.
		CommandLine command = new CommandLine ("./col2ordequivDDD_reference");
		command.addArgument("-s");
		command.addArgument("-ao");
		command.addArgument("-ac");

		// The model is exported as CAMI text; the writer is closed by try-with-resources before
		// the path is used, so the file is complete when the binary starts.
		File inputfile = File.createTempFile("pnxdd_", ".input", Configuration.instance().temporaryDirectory());
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(inputfile));
		     FileReader reader = new FileReader(XML.toFile(input))) {
			ExportTo.exportToCAMI(reader,writer);
		}
		
		// The output file is created empty before launch so that its path can be the final
		// argument; the same field is the OUT parameter.
		outputfile = File.createTempFile("pnxdd_", ".output", Configuration.instance().temporaryDirectory());
		command.addArgument(inputfile.getAbsolutePath());
		command.addArgument(outputfile.getAbsolutePath());
		return task (command)
				.workingDirectory (search ("col2ordequivDDD_reference", baseDirectory ()));
	}


	@Example
	public Unfolder philo()
	{
		// Examples only set the input model on a fresh instance.
		Unfolder result = new Unfolder();
		result.input = loadModelResource ("philo.grml");
		return result;
	}

	@Example(name = "Election 2")
	public Unfolder election ()
	{
		Unfolder result = new Unfolder();
		result.input = loadModelResource ("election_2.grml");
		return result;
	}

	@Example(name = "Peterson 2")
	public Unfolder peterson ()
	{
		Unfolder result = new Unfolder();
		result.input = loadModelResource ("Peterson2.grml");
		return result;
	}
	
	/**
	 * Returns the directory below {@code in} that contains {@code filename}.
	 */
	private File search(String filename, File in)
	{
		// Returns in at the first entry whose name matches, otherwise descends depth-first into
		// subdirectories.
		for (File sub : in.listFiles())
		{
			if (sub.getName().equals(filename))
				return in;
			if (sub.isDirectory())
			{
				try {
					// A subdirectory that yields no match throws, and the exception is caught so
					// the scan continues with the remaining entries.
					return search(filename, sub);
				} catch (Exception e) {
				}
			}

		}
		// Thrown when nothing here or below matches; only the outermost call lets it escape.
		throw new IllegalArgumentException();
	}
	


};
