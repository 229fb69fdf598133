/*
 * Runs the imitator executable in cover mode over a parameter domain, and collects its text output
 * and, optionally, a 2D image. launchCartography builds the command line in a fixed order: the
 * model file path, a file made from the domain string, the mode, the shared options from
 * Imitator.fillOptions, and then one flag per enabled boolean field. The returned task passes each
 * output line to a handler that appends it to result. When withCarto is set, the handler also
 * points plot at the image file derived from the model path once that file exists. The example
 * methods build preconfigured instances.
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

@Service(name = "IMITATOR:Behavioral Cartography",
         shortname = "cartography",
         help = "Peforms a cartography of the parametric space.",
         version = "2.7",
         tool = "IMITATOR",
         authors = { "Paul Verdier (2008-)",
                     "Lucas Moreau (2014-)",
                     "Karim Delorme (2014)",
                     "Julie Fontaine (2014-)",
                     "Marc Lefebvre (2010-2013)",
                     "Claire Bertin (2010)",
                     "Jonas Weber (2010-2011)" })
public final class Cartography extends Imitator {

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
        
    // Domain text for every parameter, for example "p1 = 0..10 & p2 = 0..10". It is written to a
    // file through Utility.stringToFile, and only that file's path reaches the command line.
    @Parameter(name       = "Parameter domain",
               help       = "Variation domain for all parameters in the model.",
               direction  = Direction.IN,
               multiline = true)
    public String v0;
    
    // Starts empty and grows by one newline-terminated entry per output line, so a run that prints
    // "a" then "b" leaves "a\nb\n".
    @Parameter(name       = "Result",
            help       = "The result of the call",
            direction  = Direction.OUT,
            multiline = true)
    public String result = "";
  
    // Stays null unless the output handler finds the image next to the model file.
    @Parameter(name = "Cartography in 2D", help = "Behavioral cartography for 2 parameter dimensions", direction = Direction.OUT, contenttype = "image/png")
    public File plot;

    // When false, -output-cart is not passed and plot is never looked for.
    @Parameter(name = "With graphical output", help = "Output the cartography in 2D in a graphical form.", direction = Direction.IN)
    protected boolean withCarto = true;

    @Launch
    public AnnotatedService.Task launchCartography() {
        final CommandLine command = new CommandLine("imitator");
        // Add model
        final File modelfile = XML.toShittyFile(model);
		command.addArgument(modelfile.getAbsolutePath());
                
        // Parameter domain
        command.addArgument(Utility.stringToFile(v0).getAbsolutePath());
        command.addArgument("-mode");
        command.addArgument("cover");
        
        // The shared options come after the two file paths and the mode, and before the variant
        // flags below.
        super.fillOptions(command);
        if (withCarto) {
        	command.addArgument("-output-cart");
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
            	if (withCarto) {
                	// The image name is the model path plus a fixed suffix, so a model at
                	// /tmp/m.grml gives /tmp/m.grml_cart_bc.png.
                	final File f = new File(modelfile.getAbsolutePath()+"_cart_bc.png");
                	// The check repeats on each output line, so plot is set at the first line read
                	// after the image appears, and stays null if the image never appears.
                	if (f.exists()) {
                		plot = f;
                	}                		
            	}
                
            }
        });
    }

    @Example(name = "", help = "")
    public Cartography exampleBasic() throws IOException {
        final Cartography c = new Cartography();
        c.model = loadModelResource("/pta1.grml");
        c.v0 = "p1 = 0..10 & p2 = 0..10";
        return c;
    }
    
    @Example(name = "", help = "")
    public Cartography exampleWithGraphics() throws IOException {
        final Cartography c = new Cartography();
        c.model = loadModelResource("/Train1PTA.grml");
        c.v0 = "dApproach = 0 .. 10 & dStartDown = 0..10 & dGetDown = 2";
        c.withCarto=true;
        return c;
    }
}
