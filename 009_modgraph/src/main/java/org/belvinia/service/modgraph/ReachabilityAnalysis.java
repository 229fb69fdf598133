/*
 * Runs an executable found in the base directory to answer reachability questions on a list of
 * automaton models, and gathers its output into the result text. executeBinary converts each model
 * to a file and builds a processed model file from it. It adds the model's entries to a shared
 * alphabet file and stores both paths in modelName. Two more arguments follow: the base directory
 * path and the node list. The output handler rewrites plain lines through modelName and writes
 * key/value lines as they come.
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

public abstract class ReachabilityAnalysis
  extends BinaryService
{

  /**
   * Log facility.
   */
  protected final static Logger logger = Logger
    .getLogger (ReachabilityAnalysis.class.getName ());


  /**
   * Choice.
   */
  protected static enum Choice
  {
	  
    /**
     * toString shows the label; getAction yields the first command argument, e.g. CHOICE_2 sends
     * performBackward.
     */
    CHOICE_1 ("Check the reachability of a node", "checkReachability"),
	CHOICE_2 ("Perform backward reachability", "performBackward");

    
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
   * executeBinary reads getAction from this, so a null value there throws.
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
  
  
  /**
   * Sent trimmed as the last command argument, after the base directory path; the help text gives
   * the expected form as comma-separated numbers.
   */
  @Parameter(name = "Local node name in each automaton file",
          help = "[syntax] num_1,...,num_n",
          direction = Direction.IN,
          multiline = true)
  protected String node;


  @Parameter(name = "Result",
             help = "",
             direction = Direction.OUT,
             multiline = true)
  protected String result;


  @Launch
  public AnnotatedService.Task executeBinary ()
  {
    
    // The first entry named with the symprod prefix is used and made executable. Since listFiles
    // has no fixed order, which of several matches wins is unspecified. With no match symprod is
    // null and the next getAbsolutePath call throws.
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
    
    // The empty write comes before the loop so that addToAlphabetFile from each model builds on a
    // fresh file; the path is the second argument.
    File alphabetFile = new File (this.baseDirectory (), "alphabetFile");
    ModTools.writeItem (alphabetFile, "");
    command.addArgument(alphabetFile.getAbsolutePath ());
    
    // Each model adds the value of writeGrmlToSimpleModel as one argument, in list order, and
    // records its path pair for correctLine.
    for (Model m : models)
    {
      String pm = XML.toShittyFile (m).getAbsolutePath ();
      GrmlToSimpleModel smodel = new GrmlToSimpleModel (pm);
      command.addArgument(smodel.writeGrmlToSimpleModel ());
      smodel.addToAlphabetFile (alphabetFile);
      modelName.addModelName (pm, smodel.getPath ().getAbsolutePath ());
    }
    
    // This fixes the full argument order as action, alphabet file, one entry per model, base
    // directory, node list; with two models that is six arguments.
    command.addArgument (this.baseDirectory ().getAbsolutePath ());
    // Throws if node was never set; an empty node string is still passed as an argument, and a
    // spaced list unquoted.
    command.addArgument(node.trim (), false);
    
    return this.task (command)
               .workingDirectory (this.baseDirectory ())
               .out (new ParameterOutputHandler (this)
      {   
         @Override
         public void fallback (String line)
         {
           // Starting from an empty string avoids concatenation writing the text null in front of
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
           // Every key/value pair goes flush left as "key: value" with no tab, whatever the key
           // holds.
           if (result == null)
           {
             result = "";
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
