/*
 * Runs the external PNXDD model checker script on a P/T or symmetric net and collects its standard
 * output line by line into the Output parameter. run assembles the command line from the Order,
 * Model checker and Formula parameters. It writes the optional formula and the model, converted to
 * CAMI, into temporary files whose absolute paths become arguments. It then launches the script
 * from whichever directory below the base directory search finds holding Main.py. The example
 * methods supply preset models.
 */
package org.belvinia.service;

import fr.lip6.move.grml.helpers.ExportTo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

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
import org.belvinia.alligator.service.output.LineOutputHandler;
import org.belvinia.model.Model;

@Service (name       = "20.PN Behavioral Verification: 30. Model Checking with PNXDD",
		  help       = "PNXDD Model Checker",
		  version    = "0.3") 
public class  PNXDD extends BinaryService {

	@Parameter (name = "Model",
			help = "",
			direction = org.belvinia.alligator.service.Parameter.Direction.IN, formalism={"http://formalisms.belvinia.org/pt-net.fml","http://formalisms.belvinia.org/s-net.fml"})
	private Model model;

	@Parameter (name = "Order",
			help = "",
			direction = org.belvinia.alligator.service.Parameter.Direction.IN)
			private Order order=Order.O12;


	@Parameter (name = "Model checker",
			help = "",
			direction = org.belvinia.alligator.service.Parameter.Direction.IN)
			private ModelChecker modelchecker=ModelChecker.PNSDD;

	@Parameter (name = "Formula",
			help = "",
			direction = org.belvinia.alligator.service.Parameter.Direction.IN,
			multiline = true)
			private String formula="";
	
	@Parameter (name = "Output",
			help = "",
			direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
			multiline = true)
			private String output;



	@Launch
	public AnnotatedService.Task run () throws IOException, SaxonApiException {

		// This relative path only resolves because the task's working directory is set below to
		// the directory where search finds Main.py.
		CommandLine command = new CommandLine ("./Main.py");

		command.addArgument("--root").addArgument("./");
		command.addArgument("--cami");
		// Each Order constant carries its number after the leading letter, so name() minus its
		// first character gives the flag value, e.g. O12 becomes "12"; name() is used because
		// toString returns the description instead.
		command.addArgument("--order").addArgument(order.name().substring(1));
		// ModelChecker keeps the default toString, so the default PNSDD yields the argument
		// "--PNSDD".
		command.addArgument("--"+modelchecker);

		command.addArgument("--library").addArgument("1");
		
		// An empty formula, which is the default, adds no --ctl option; otherwise the text goes to
		// a fresh temporary .ctl file with a trailing newline and that file's absolute path is
		// passed.
		if (!formula.equals(""))
		{
			File formulafile = File.createTempFile("pnxdd_", ".ctl", Configuration.instance().temporaryDirectory());
			BufferedWriter writer = new BufferedWriter(new FileWriter(formulafile));
			writer.write(formula+"\n");
			writer.close();
			command.addArgument("--ctl").addArgument(formulafile.getAbsolutePath());
		}
		
		

		command.addArgument("--unfold").addArgument("1");


		// try-with-resources closes both streams, flushing the CAMI text to disk before the file's
		// path is added to the command.
		File modelfile = File.createTempFile("pnxdd_", ".cami", Configuration.instance().temporaryDirectory());
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(modelfile));
		     FileReader reader = new FileReader(XML.toFile(model))) {
			ExportTo.exportToCAMI(reader,writer);
		}
		command.addArgument("--model").addArgument(modelfile.getAbsolutePath());

		return task (command)
				.workingDirectory (search ("Main.py", baseDirectory ()))
				.out(new LineOutputHandler (this)
				{

					@Override
					public void call (String line) {
						// output starts null, so even the first line gets a leading newline: lines
						// "a" then "b" give "\na\nb".
						output = (output == null ? "" : output) + "\n" + line;
					}
				});
	}


	@Example(name = "Election 2")
	public PNXDD election ()
	{
		// Each example builds a new service with only the model set; order, checker and formula
		// keep their field defaults.
		PNXDD result = new PNXDD();
		result.model = loadModelResource ("election_2.grml");
		return result;
	}

	@Example(name = "Peterson 2")
	public PNXDD peterson ()
	{
		PNXDD result = new PNXDD();
		result.model = loadModelResource ("Peterson2.grml");
		return result;
	}
	
	/**
	 * Returns the directory below {@code in} that contains {@code filename}.
	 */
	private File search(String filename, File in)
	{
		// Depth-first walk: in is returned as soon as one of its entries matches by name, before
		// any later sibling is examined.
		for (File sub : in.listFiles())
		{
			if (sub.getName().equals(filename))
				return in;
			if (sub.isDirectory())
			{
				// A subdirectory whose search fails throws, and that exception is swallowed so the
				// loop moves on to the next entry.
				try {
					return search(filename, sub);
				} catch (Exception e) {
				}
			}

		}
		// Reached when nothing here or below matches; a parent call catches it, so only the
		// top-level call propagates it.
		throw new IllegalArgumentException();
	}
	
	enum ModelChecker {PNSDD, IDDMC, ZBDMC}
	
	// toString gives the description, not the constant name.
	enum Order{
		/**
		 * The string argument is only the text toString returns; just the number in the constant
		 * name reaches the command line.
		 */
		O0("Special Flags Order for use others heuristics tools (valid only for IDDMC and ZBDDMC)"),
		O1("PaToH 1-Hierarchy Order"),O2("IDD Pre-ordering + PaToH 1-Hierarchy"),O3("IDD Pre-ordering in FLAT"),
		O4("FLAT PaToH Order"),O5("PaToH 1-Hierarchy with SUCCESSOR-PREDECESSOR"),
		O6("PaToH flat order + N-Cut-Naive"),O7("Pre-Fired (PF-1) Model Flat + N-Cut-Naive"),
		O8("Pre-Fired (PF-2 Optimum Fired) Model Flat + N-Cut-Naive"),O9("Pre-Fired (PF-2 Optimum Fired) Model Flat + 1-Hierarchy build by Transition Variant 1"),
		O10("Pre-Fired (PF-2 Optimum Fired) Model Flat + 1-Hierarchy build by Transition Variant 2"),O11("Pre-Fired (PF-2 Optimum Fired + SPAN Weight) Model Flat + N-Cut-Naive"),
		O12("FORCE Algorithm Heuristic Flat order + naive XY-Hierarchy"),O13("Partially Identical Sequence Heuristic"),
		O21("IDD Pre-ordering using IDDC-MC tools + N-Cut-Naive");
		private Order(String name)
		{
			this.name = name;
		}
		
		@Override
		public String toString()
		{
			return name;
		}
		
		private String name;
	}

};
