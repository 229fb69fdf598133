/*
 * Runs an executable found in the base directory on a list of automaton models to search for
 * deadlocks, and gathers what it prints into the result text. executeBinary turns each model into
 * a file and builds a processed model file from it. It adds that model's entries to a shared
 * alphabet file and stores the pair of paths in modelName. The returned task's output handler then
 * uses modelName to rewrite plain lines and formats key/value lines. menu and models must be set
 * before executeBinary runs, and result grows with each output line.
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
import org.belvinia.alligator.service.annotation.Refresh;
import org.belvinia.alligator.service.annotation.Update;
import org.belvinia.alligator.service.output.ParameterOutputHandler;
import org.belvinia.model.Model;
import org.belvinia.service.modgraph.tools.GrmlToSimpleModel;
import org.belvinia.service.modgraph.tools.MapModelName;
import org.belvinia.service.modgraph.tools.ModTools;

public abstract class DeadlockAnalysis
  extends BinaryService
{

  /**
   * Log facility.
   */
  protected final static Logger logger = Logger
    .getLogger (DeadlockAnalysis.class.getName ());


  /**
   * Choice.
   */
  protected static enum Choice
  {
	  
    /**
     * Each constant pairs the label returned by toString with the action word passed as the first
     * command argument; for example CHOICE_2 sends allLocalDeadlocks.
     */
    CHOICE_1 ("Find all reachable deadlocks", "allDeadlocks"),
	CHOICE_2 ("Find all reachable local deadlocks", "allLocalDeadlocks");

    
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
   * Read by executeBinary through getAction, so a null value makes that call throw.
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
    
    // The first entry whose name starts with symprod is taken and made executable. listFiles gives
    // no fixed order, so with several matches the winner is unspecified. With no match symprod
    // stays null and getAbsolutePath below throws.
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
    
    command.addArgument (menu.getAction());
    
    // The alphabet file is written with an empty string before the loop, and each model's
    // addToAlphabetFile call then adds to it; its path is the second argument, right after the
    // action.
    File alphabetFile = new File (this.baseDirectory (), "alphabetFile");
    ModTools.writeItem (alphabetFile, "");
    command.addArgument (alphabetFile.getAbsolutePath ());
    
    // Each model adds one argument, in list order, holding what writeGrmlToSimpleModel returns;
    // the path pair stored in modelName is what correctLine later works from.
    for (Model m : models)
    {
      String pm = XML.toShittyFile (m).getAbsolutePath ();
      GrmlToSimpleModel smodel = new GrmlToSimpleModel (pm);
      command.addArgument(smodel.writeGrmlToSimpleModel ());
      smodel.addToAlphabetFile (alphabetFile);
      modelName.addModelName(pm, smodel.getPath ().getAbsolutePath ());
    }
    
    return this.task (command)
               .workingDirectory (this.baseDirectory ())
               .out (new ParameterOutputHandler (this)
      {   
         @Override
         public void fallback (String line)
         {
           // result starts null, and concatenating onto null would put the text null in front, so
           // the first line sets it to an empty string.
           if (result == null)
           {
             result = "";
           }
           
           result = result + modelName.correctLine (line) + "\n";
         }
         
         @Override
         public void fallback (String key, String value)
         {
           if (result == null)
           {
             result = "";
           }
           
           // Keys containing TOTAL or SYNCHRONIZATION stay flush left and all others get a leading
           // tab; a key c1 with value 2 gives a tab then "c1: 2", while a key TOTAL with value 4
           // gives "TOTAL: 4".
           if (!(key.contains ("TOTAL") || key.contains ("SYNCHRONIZATION")))
           {
             result = result + "\t";
           }
           
           result = result + key + ": " + value + "\n";
         }
      });
  }
  
  
  @Refresh
  public void refresh () {}


  @Update
  public void update () {}


  //==========================================================
  // Internal data
  //==========================================================
 
  
  /**
   * Map the path of the grml models to the path of the corresponding processed
   * models.
   */
  protected MapModelName modelName = new MapModelName ();
}
