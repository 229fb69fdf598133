/*
 * Runs the imitator executable on a model and a reference parameter valuation, and gathers its
 * text output and, optionally, a trace-set image. launchInverseMethod adds the model path and a
 * file built from the valuation string. It then adds the shared options from Imitator.fillOptions,
 * then -output-trace-set, then one flag per enabled variant field. Unlike the cartography and EF
 * services, it passes no -mode argument. Output lines are appended to result, and while
 * withTraceSet is set, each line also triggers a check for the image derived from the model path.
 * The example methods return preset instances.
 */
package org.belvinia.service.imitator;

import java.io.File;
import java.io.IOException;

import org.apache.commons.exec.CommandLine;
import org.belvinia.alligator.XML;
import org.belvinia.alligator.service.AnnotatedService;
import org.belvinia.alligator.service.Parameter.Direction;
import org.belvinia.alligator.service.annotation.Example;
import org.belvinia.alligator.service.annotation.Launch;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.alligator.service.output.LineOutputHandler;
import org.belvinia.alligator.util.Utility;

@Service(name = "IMITATOR:Inverse Method",
         shortname = "inverse",
         help = "Generalizes a reference parameter valuation and outputs a constraint on the parameters.",
         version = "2.7",
         tool = "IMITATOR",
         authors = { "Paul Verdier (2008-)",
                     "Lucas Moreau (2014-)",
                     "Karim Delorme (2014)",
                     "Julie Fontaine (2014-)",
                     "Marc Lefebvre (2010-2013)",
                     "Claire Bertin (2010)",
                     "Jonas Weber (2010-2011)" })
public final class InverseMethod extends Imitator {

    @Parameter(name = "IMincl variant", help = "Variant of the inverse method described in [AS11]", direction = Direction.IN)
    public boolean imIncl = false;

    @Parameter(name = "IMK variant", help = "Variant of the inverse method described in [AS11]", direction = Direction.IN)
    public boolean imK = false;

    @Parameter(name = "IMunion variant", help = "Variant of the inverse method described in [AS11]", direction = Direction.IN)
    public boolean imUnion = false;
    
    @Parameter(name = "Merging technique", help = "Merging technique described in [AFS12]", direction = Direction.IN)
    public boolean merge = false;
    
    @Parameter(name = "No random",
            help = "No random selection of the pi0-incompatible inequalities",
            direction = Direction.IN)
    public boolean noRandom = false;    
        
    // Values for every parameter, for example "p1 = 1 & p2 = 2". It is written to a file, and only
    // that file's path is passed, right after the model path.
    @Parameter(name       = "Reference valuation",
               help       = "Reference valuation of all parameters in the model.",
               direction  = Direction.IN,
               multiline = true)
    public String pi0;
    
    // Grows by one newline-terminated entry for each output line handed to the handler.
    @Parameter(name       = "Result",
            help       = "The result of the call",
            direction  = Direction.OUT,
            multiline = true)
    public String result = "";
  

    @Parameter(name = "Trace set",
    		help = "",
    		direction = Direction.OUT, 
    		contenttype = "image/jpeg")
    public File plot;

    // When false, -output-trace-set is omitted and plot is never looked for, so plot stays null.
    @Parameter(name = "With trace set", help = "Output the trace set in a graphical form.", direction = Direction.IN)
    protected boolean withTraceSet = true;

    @Launch
    public AnnotatedService.Task launchInverseMethod() {
        final CommandLine command = new CommandLine("imitator");
        // Add model
        final File modelfile = XML.toShittyFile(model);
		// The model path comes first and the valuation file second, both before any option.
		command.addArgument(modelfile.getAbsolutePath());
        
        // Reference parameter valuation
        command.addArgument(Utility.stringToFile(pi0).getAbsolutePath());
        
        super.fillOptions(command);
        
        if (withTraceSet) {
        	command.addArgument("-output-trace-set");
        }
        
        
        if (imIncl) {
            command.addArgument("-incl");
        }
        if (imK) {
            command.addArgument("-IMK");
        }
        if (imUnion) {
            command.addArgument("-IMunion");
        }
        if (merge) {
            command.addArgument("-merge");
        }
        if (noRandom) {
            command.addArgument("-no-random");
        }
                
        return this.task(command)
        		.out(new LineOutputHandler(this) {
            @Override
            public void call(final String line) {
            	result+= line+"\n";
            	if (withTraceSet) {
                	// The image is expected at the model path plus ".jpg", for example
                	// /tmp/m.grml.jpg. plot is set at the first line read after that file exists.
                	final File f = new File(modelfile.getAbsolutePath()+".jpg");
                	if (f.exists()) {
                		plot = f;
                	}                		
            	}
            }
        });
    }

    @Example(name = "", help = "")
    public InverseMethod exampleBasic() throws IOException {
        final InverseMethod im = new InverseMethod();
        im.model = loadModelResource("/pta1.grml");
        im.pi0 = "p1 = 1 & p2 = 2";
        return im;
    }
    
    @Example(name = "", help = "")
    public InverseMethod exampleWithOptions() throws IOException {
        // This preset gives: imitator <model path> <valuation file path> -fromGrML -verbose
        // standard -depth-limit 2 -statistics -output-trace-set -merge.
        final InverseMethod im = new InverseMethod();
        im.model = loadModelResource("/pta1.grml");
        im.pi0 = "p1 = 1 & p2 = 3";
        im.merge = true;
        im.statistics = true;
        im.depthLimit= 2;
        return im;
    }
    
    @Example(name = "", help = "")
    public InverseMethod exampleWithGraphics() throws IOException {
        final InverseMethod im = new InverseMethod();
        im.model = loadModelResource("/pta1.grml");
        im.pi0 = "p1 = 1 & p2 = 3";
        im.withTraceSet=true;
        return im;
    }
}
