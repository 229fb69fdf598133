/*
 * Runs an executable found in the base directory on a list of automaton models to print, draw or
 * write out their components, and gathers its output into the result text. executeBinary converts
 * each model to a file and builds a processed model file from it. It adds the model's entries to a
 * shared alphabet file and keeps both paths in modelName. The output handler uses modelName to
 * rewrite plain lines and indents most key/value lines. menu and models must be set before
 * executeBinary runs.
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

public abstract class SynchronizationGraphIO
  extends BinaryService
{
  /**
   * Log facility.
   */
  protected final static Logger logger = Logger
    .getLogger (SynchronizationGraphIO.class.getName ());


  /**
   * Choices.
   */
  protected static enum Choice
  {
    
    /**
     * Each constant holds the label shown by toString and the action word given as first argument;
     * CHOICE_1 sends printNumberNodesArcs, CHOICE_4 sends writeGrml.
     */
    CHOICE_1 ("Print the number of nodes and arcs in each component", 
              "printNumberNodesArcs"),
    
    CHOICE_2 ("Print the nodes and arcs of each component",
              "printNodesArcs"),
    
    CHOICE_3 ("Draw each component", "drawComponent"),
    
    CHOICE_4 ("Write modular state space in GrML files", "writeGrml");

    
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
   * Choice between the different function.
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
    
    // The first directory entry starting with symprod is picked and made executable. listFiles
    // gives no ordering, so among several matches the pick is unspecified. With none, symprod
    // remains null and the getAbsolutePath call throws.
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
    
    // Give the execution mode
    command.addArgument (menu.getAction());
    
    // Written with an empty string before any model adds its entries through addToAlphabetFile;
    // the path follows the action as second argument.
    File alphabetFile = new File (this.baseDirectory (), "alphabetFile");
    ModTools.writeItem (alphabetFile, "");
    command.addArgument (alphabetFile.getAbsolutePath ());
    
    // In list order each model contributes one argument from writeGrmlToSimpleModel and a path
    // pair that correctLine later draws on.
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
               .out (new ParameterOutputHandler (this){
                  
         @Override
         public void fallback (String line)
         {
           // result begins null, and appending to null would prefix the text null, so it is reset
           // to empty first.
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
           
           // Keys holding TOTAL or SYNCHRONIZATION act as flush-left headings and the rest are
           // tab-indented beneath them, so key nodes with value 7 becomes a tab then "nodes: 7".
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
