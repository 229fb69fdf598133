/*
 * Wraps a distoplan computation as a service with three inputs (algorithm choice, iteration bound,
 * list of automaton models) and two outputs (result models and an image file). execute turns the
 * algorithm choice into an integer code and hands it, with the models and iteration bound, to a
 * Converter. The list that convert returns becomes the Results output. example builds a
 * ready-to-run instance from a bundled model resource.
 */
package org.belvinia.service.distoplan;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.belvinia.alligator.service.BinaryService;
import org.belvinia.alligator.service.annotation.Example;
import org.belvinia.alligator.service.annotation.Launch;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.model.Model;

/**
 * Service for Belvinia, wrapper for a distoplan algorithm.
 */
@Service(
  name         = "Distoplan",
  help         = "Distoplan is a tool constructing - given a set of automata - " +
      "a summary of each automaton, that is the projection" +
      " on the action of this automaton of the synchronous product of all the automata." +
      "Description of the techniques used can be found in the following papers:\n" +
      "A. Moreau, B. Laurent. Distributed Optimal Planning: an Approach by Weighted Automata Calculus. CDC 2009\n" +
      "B. Laurent, A. Moreau. Turbo Planning. WODES 2012\n" +
      "B. Laurent, A. Moreau, C. Petrov. Factored Planning: From Automata to Petri Nets",
  version      = "Service or tool version",
  tool         = "Distoplan",
  authors      = { "author1 (2013-2013)", "author2 (2013-2013)" },
  keywords     = {  }
)
public final class Distoplan extends BinaryService {

	@Launch(autoSynchronization = false)
	public void execute() {
		// algo starts at 0, so MPA and any unmatched choice both give code 0; only Turbo_MPA sets
		// code 1.
		int algo = 0;
		switch(algorithm) {
		case MPA: algo = 0; break;
		case Turbo_MPA: algo = 1;
		default: 
		}
		
		// The Converter gets the input models, the integer code and the iteration bound as they
		// stand; nothing here checks them.
		Converter c = new Converter(models,algo,iterations);
		results = c.convert();
		// A relative path like this one is resolved against the process working directory.
		pdf = new File("automata.png");
	}

  @Example(
    name = "Example name",
    help = "Example description"
  )
  public Distoplan example() {
    Distoplan result = new Distoplan();
    // MPA with one iteration matches the field defaults.
    result.algorithm = Choice.MPA;
    result.iterations = 1;
    result.models = Arrays.asList(
        loadModelResource("/tiny-automata.grml"),
        loadModelResource("/tiny-automata.grml"));
    return result;
  }
  
  // execute maps each constant to its code explicitly, so reordering the constants does not change
  // the codes.
  enum Choice {
	  MPA,
	  Turbo_MPA
  }
  
  @Parameter(
	   name = "Algorithm",
	   help = "MPA: standard message passing algorithm (see CDC'09 paper)\n"
	     + "Turbo_MPA: message passing for systems with interaction cycles (see WODES'12 paper)",
	   direction = org.belvinia.alligator.service.Parameter.Direction.IN)
	 private Choice algorithm = Choice.MPA;
  
  @Parameter(
	   name = "Number of iterations",
	   help = "Maximum number of updates for each message, for any other algorithm than Turbo_MPA this parameter can be omitted as messages " +
	   		"are stable after exactly one update.",
	   direction = org.belvinia.alligator.service.Parameter.Direction.IN)
	 private int iterations = 1;

	 @Parameter(
	   name = "Models",
	   help = "A set of automata.\n Interaction graph must be a tree if the algorithm selected is anything else than Turbo_MPA.",
	   direction = org.belvinia.alligator.service.Parameter.Direction.IN,
	   formalism = "http://formalisms.belvinia.org/automaton.fml",
	   underlying = org.belvinia.model.Model.class)
	 private List<Model> models;

	 @Parameter(
	   name = "Results",
	   help = "List of models help message",
	   direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
	   formalism = "http://formalisms.belvinia.org/automaton.fml",
	   underlying = org.belvinia.model.Model.class)
	 private List<Model> results;

	 @Parameter(
			   name = "Pdf",
			   help = "List of models help message",
			   direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
			   contenttype = "image/png")
	private File pdf;
	}
