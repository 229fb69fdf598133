/*
 * Runs an executable found in the base directory on a list of automaton models to check transition
 * liveness, and gathers what it prints into the result text. executeBinary converts each model to
 * a file and builds a processed model file from it. It adds the model's entries to a shared
 * alphabet file and stores both paths in modelName. The returned task's output handler then
 * rewrites plain lines through modelName and indents key/value lines. menu and models must be set
 * before executeBinary runs.
 */
package org.belvinia.service.modgraph;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.exec.CommandLine;
import org.belvinia.alligator.XML;
import org.belvinia.alligator.service.AnnotatedService;
import org.belvinia.alligator.service.BinaryService;
import org.belvinia.alligator.service.Parameter.Direction;
import org.belvinia.alligator.service.annotation.Launch;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.alligator.service.output.ParameterOutputHandler;
import org.belvinia.model.Model;
import org.belvinia.service.modgraph.tools.GrmlToSimpleModel;
import org.belvinia.service.modgraph.tools.MapModelName;
import org.belvinia.service.modgraph.tools.ModTools;

public abstract class LivenessAnalysis
  extends BinaryService
{

  /**
   * Log facility.
   */
  protected final static Logger logger = Logger
    .getLogger (LivenessAnalysis.class.getName ());


  /**
   * Choice.
   */
  protected static enum Choice
  {
	  
    /**
     * The label is what toString shows and the action word is the first command argument;
     * CHOICE_3, for example, sends allTransitions.
     */
    CHOICE_1 ("Liveness of all transitions in a module", "allTransitionsInModule"),
	CHOICE_2 ("Liveness of a set of transitions", "setOfTransitions"),
    CHOICE_3 ("Liveness of all transitions", "allTransitions");

    
    private final String text;
    private final String action;

    Choice (String text, String action)
    {
      this.text = text;
      this.action = action;
    }
    
    public String getAction ()
    {
      return this.action;
    }

    @Override
    public String toString ()
    {
      return this.text;
    }
    
  }

  /**
   * executeBinary calls getAction on this, so it must be set first or that call throws.
   */
  protected Choice menu;

  /**
   * Input models.
   */
  @Parameter(name = "Models",
             help = "",
             direction = Direction.IN,
             formalism = "http://formalisms.belvinia.org/automaton.fml",
             underlying = Model.class)
  protected List<Model> models;


  @Parameter(name = "Result",
             help = "",
             direction = Direction.OUT,
             multiline = true)
  protected String result;
  

  @Launch
  public AnnotatedService.Task executeBinary ()
  {
    
    // The first entry whose name starts with symprod is chosen and made executable. listFiles
    // gives no fixed order, so with several matches the winner is unspecified. If none match,
    // symprod is still null when getAbsolutePath is called and that call throws.
    File symprod = null;
    for (File f : this.baseDirectory ().listFiles ())
    {
      if (f.getName ().startsWith ("symprod"))
      {
        symprod = f;
        symprod.setExecutable (true);
        break;
      }
    }

    CommandLine command = new CommandLine (symprod.getAbsolutePath ());
    
    command.addArgument(menu.getAction());
    
    // Written with an empty string before the models add to it, so each run starts the alphabet
    // file over; its path is passed right after the action.
    File alphabetFile = new File (this.baseDirectory (), "alphabetFile");
    ModTools.writeItem (alphabetFile, "");
    command.addArgument(alphabetFile.getAbsolutePath ());
    
    // One argument per model in list order, each being what writeGrmlToSimpleModel returns; an
    // empty list leaves only the action and alphabet path.
    for (Model m : models)
    {
      String pm = XML.toShittyFile (m).getAbsolutePath ();
      GrmlToSimpleModel smodel = new GrmlToSimpleModel (pm);
      command.addArgument(smodel.writeGrmlToSimpleModel ());
      smodel.addToAlphabetFile (alphabetFile);
      modelName.addModelName (pm, smodel.getPath ().getAbsolutePath ());
    }
    
    return this.task (command)
               .workingDirectory (this.baseDirectory ())
               .out (new ParameterOutputHandler (this)
      {   
         @Override
         public void fallback (String line)
         {
           // A null result would make concatenation prefix the text null, so it is set to empty on
           // the first line.
           if (result == null)
           {
             result = "";
           }
           
           result = result + modelName.correctLine(line) + "\n";
         }
         
         @Override
         public void fallback (String key, String value)
         {
           if (result == null)
           {
             result = "";
           }
           
           // Keys with TOTAL or SYNCHRONIZATION are written flush left and others behind a tab, so
           // key t1 with value yes becomes a tab then "t1: yes".
           if (!(key.contains ("TOTAL") || key.contains ("SYNCHRONIZATION")))
           {
             result = result + "\t";
           }
           
           result = result + key + ": " + value + "\n";
         }
      });
  }
    
  
  //==========================================================
  // Internal data
  //==========================================================
 
  
  /**
   * Map the path of the grml models to the path of the corresponding processed
   * models.
   */
  protected MapModelName modelName = new MapModelName ();
}
