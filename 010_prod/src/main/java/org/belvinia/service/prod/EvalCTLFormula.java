/*
 * Evaluates a formula on a net by running the prod driver script. The input net is exported to a
 * temporary CAMI file. A non-empty formula is written with a trailing newline to a temporary
 * .ctlprod file. Bash runs the driver with -eval_ctl, the CAMI path and, when a formula exists,
 * the formula file's path. Every line the script prints on standard output is appended to the
 * result text. One example keeps the default formula and the other supplies its own.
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
		name = "20.PN Behavioral Verification: 10.Model Checking with Prod: 2.Evaluate Formula (CTL or reachability)",
		help = "Evaluation of a CTL formula",
		version = "3.4",
		tool = "prod",
        authors = "J. Doe (Example Lab, 2013)",
		keywords = { }
)
public final class EvalCTLFormula
extends BinaryService {

	private static final Logger logger = Logger.getLogger (EvalCTLFormula.class.getName ());
	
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
	
	// Defaults to statistics. It must not be null because it is compared with the empty string. An
	// empty formula skips the formula file, so bash gets only three arguments.
	@Parameter(
			name = "Formula",
			help = "Formula to evaluate.",
			direction = org.belvinia.alligator.service.Parameter.Direction.IN,
			multiline = true
		)
	private String formula = "statistics";
	
	// Null until the first output line; then it grows by one newline-terminated line per line
	// printed.
	@Parameter(
			name = "prod_formula_result",
			help = "Result from Query evaluation.",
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
        // Closing the writer in this block flushes the CAMI text before the script can read it.
        try (final BufferedWriter writer =
                new BufferedWriter (new FileWriter (inputfile));
             final FileReader reader = new FileReader (XML.toFile (input))) {
            ExportTo.exportToCAMI (reader, writer);
        }
        
        // Null stands for no formula and controls whether a fourth argument is added further down.
        File formulafile = null;
        if (! formula.equals ("")){
	        formulafile =
	                File.createTempFile ("prod_", ".ctlprod",
	                                     Configuration.instance ()
	                                     .temporaryDirectory ());
	        // The formula is written with one trailing newline and the file is closed before the
	        // command exists; "statistics" becomes statistics and a newline.
	        final BufferedWriter writer =
	                new BufferedWriter (new FileWriter (formulafile));
	        writer.write (formula + "\n");
	        writer.close ();
        }
        
        final CommandLine command = new CommandLine ("bash");
        command.addArgument ("prod_main_driver.sh");
		command.addArgument ("-eval_ctl");
        command.addArgument (inputfile.getAbsolutePath ());
        // Argument order is flag, net path, then formula path, and the formula path is omitted
        // when the formula was empty.
        if (formulafile != null) {
            command.addArgument (formulafile.getAbsolutePath ());
        }

        return task (command)
                .workingDirectory (baseDirectory ())
                .out (new LineOutputHandler (this) {
					@Override
					public void call(String line) {
						// Avoids prefixing the first line with the text null; outputs "x" and "y"
						// give "x\ny\n".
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
	public EvalCTLFormula example1 () {
	    // Uses the default formula, statistics.
	    final EvalCTLFormula result = new EvalCTLFormula ();
	    result.input = loadModelResource ("simple_ptnet.grml");
	    return result;
	}

	@Example(
	        name = "Example name",
	        help = "Example description"
	)
	public EvalCTLFormula example2 () {
	    final EvalCTLFormula result = new EvalCTLFormula ();
	    result.input = loadModelResource ("simple_ptnet.grml");
	    // Written to the formula file as is, trailing newline added.
	    result.formula = "goto 0 ; show";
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
