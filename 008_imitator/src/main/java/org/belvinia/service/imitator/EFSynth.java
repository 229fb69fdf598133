/*
 * Runs the imitator executable in EF mode against a property file, and gathers its text output
 * plus up to two image files. launchEFSynth puts the model path first, then the shared options
 * from Imitator.fillOptions, then an optional -merge, and then a fixed tail that always asks for
 * trace-set and cartography output with -incl. Each output line is appended to result. On every
 * line the handler also checks for both images derived from the model path, and sets traceset and
 * cartography once they exist.
 */
package org.belvinia.service.imitator;

import java.io.File;

import org.apache.commons.exec.CommandLine;
import org.belvinia.alligator.XML;
import org.belvinia.alligator.service.AnnotatedService;
import org.belvinia.alligator.service.Parameter.Direction;
import org.belvinia.alligator.service.annotation.Launch;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.alligator.service.output.LineOutputHandler;
import org.belvinia.alligator.util.Utility;

@Service(name = "IMITATOR:EF Synthesis",
         shortname = "efsynth",
         help = "Non reachability synthesis.",
         version = "2.7",
         tool = "IMITATOR",
         authors = { "Paul Verdier (2008-)",
                     "Lucas Moreau (2014-)",
                     "Karim Delorme (2014)",
                     "Julie Fontaine (2014-)",
                     "Marc Lefebvre (2010-2013)",
                     "Claire Bertin (2010)",
                     "Jonas Weber (2010-2011)" })
public final class EFSynth extends Imitator {

    // Unlike the other services here, merging is on by default, so -merge is passed unless this
    // field is cleared.
    @Parameter(name = "Merging technique", help = "Merging technique described in [AFS12]", direction = Direction.IN)
    public boolean merge = true;    
    
    // Written to a file whose path follows -cosyProp; the property text itself never reaches the
    // command line.
    @Parameter(name       = "Property",
               help       = "Correctness property.",
               direction  = Direction.IN,
               multiline = false)
    public String property = "";
    
    @Parameter(name       = "Result",
            help       = "The result of the call",
            direction  = Direction.OUT,
            multiline = true)
    public String result = "";
  

    @Parameter(name = "Trace set",
    		help = "",
    		direction = Direction.OUT,
    		contenttype = "image/jpeg")
    public File traceset;
    
    @Parameter(name = "Cartography in 2D", help = "Behavioral cartography for 2 parameter dimensions", direction = Direction.OUT, contenttype = "image/png")
    public File cartography;

    @Launch
    public AnnotatedService.Task launchEFSynth() {
        final CommandLine command = new CommandLine("imitator");
        // Add model
        final File modelfile = XML.toShittyFile(model);
		command.addArgument(modelfile.getAbsolutePath());
                
        super.fillOptions(command);
        
        if (merge) {
            command.addArgument("-merge");
        }     
        
        command.addArgument("-cosyProp");
        command.addArgument(Utility.stringToFile(property).getAbsolutePath());
    	command.addArgument("-output-trace-set");
    	command.addArgument("-output-cart");
        command.addArgument("-incl");
        command.addArgument("-mode");
        command.addArgument("EF");
        
        return this.task(command)
        		.out(new LineOutputHandler(this) {
            @Override
            public void call(final String line) {
            	result+= line+"\n";
            	
            	// For a model at /tmp/m.grml, this checks /tmp/m.grml.jpg here and
            	// /tmp/m.grml_cart_ef.png below. Either field stays null if its file never
            	// appears.
            	final File f = new File(modelfile.getAbsolutePath()+".jpg");
            	if (f.exists()) {
            		traceset = f;
            	}

            	final File cartographyFile = new File(modelfile.getAbsolutePath()+"_cart_ef.png");
            	if (cartographyFile.exists()) {
            		cartography = cartographyFile;
            	}                    
                
            }
        });
    }
}
