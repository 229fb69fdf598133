/*
 * Builds a GRML automaton document from the plain text model that GrmlToSimpleModel writes. The
 * constructor starts a tree whose root carries the automaton formalism and the input's base name.
 * readFile walks the text, adding a node per line under "states" and an arc per line under
 * "transitions". writeFile then pretty-prints the tree to <base name>.grml beside the input.
 * writeSimpleModelToGrml runs the two in that order, and getFileContent reads the written file
 * back.
 */
package org.belvinia.service.modgraph.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Builds a GRML automaton from the simple text format, one tree per instance.
 */
public class SimpleModelToGrml {
    File file;
    File newFile;
    Element root = new Element("model");
    Document document = new Document(root);
    /**
     * Each "states" header sets this flag, so only the first state after the header is marked
     * initial.
     */
    private boolean initialState= false;
    private String fileContent = "";

    
    public SimpleModelToGrml(String fileName){
        file = new File(fileName);
        
        // The formalism and name attributes are added to this instance's root.
        Attribute formalism = new Attribute("formalismUrl","http://formalisms.belvinia.org/automaton.fml") ;
        root.setAttribute(formalism);
        
        Element attributeName = new Element("attribute");
        attributeName.setAttribute("name","name");
        attributeName.setText(getName(file));
        root.addContent(attributeName);
        
    }
    
    public String writeSimpleModelToGrml() throws IOException{
        readFile();
        return writeFile();
    }
    /**
     * Appends to this instance's tree, so a second call adds every node and arc again. Lines
     * before any header are ignored.
     */
    public void readFile() throws IOException{
        
        boolean state = false;
        boolean transition = false;
        
        BufferedReader In = new BufferedReader(new FileReader(file.getAbsolutePath()));
        try {
            String line =null;
            int i=0;
        
            line = In.readLine();
        
            while (line != null){
                // i counts every line read, headers included, and becomes the arc id. In "states",
                // "s1", "s2", "transitions", "(s1, a ,s2)" the arc gets id 5.
                i++;
                if (line.equals("states")){
                    state = true;
                    transition=false;
                    initialState = true;
                }
                else if (line.equals("transitions")){
                    state = false;
                    transition =true;
                }else {
                    if(state) 
                        readState(line);
                    else if(transition)
                        readTransitions(line,i);
                }
                line = In.readLine();
            }
        } finally {
            In.close();
        }
    }
    private void readState(String line) {
      Element node = new Element("node");
      Element attributeName = new Element("attribute");
      Element attributeType = new Element("attribute");
                  
      attributeType.setAttribute("name","type");
      if(initialState){
          initialState = false;
          Element attributeInitialState =new Element("attribute");
          // Nests the initialState attribute inside the type attribute, the node's second child,
          // which is where GrmlToSimpleModel looks for it.
          attributeInitialState.setAttribute("name", "initialState").setAttribute("x", "0").setAttribute("y", "0").setText("1");
          attributeType.addContent(attributeInitialState);
      }
      
      attributeName.setAttribute("name", "name").setAttribute("x", "0").setAttribute("y", "0").setText(line);
      
      // The state line serves as both id and name, so transitions must name states exactly as
      // written here.
      node.setAttribute("nodeType", "state").setAttribute("x", "0").setAttribute("y", "0").setAttribute("id", line)
              .addContent(attributeName).addContent(attributeType);

      root.addContent(node);
       
    }

    private void readTransitions(String line, Integer i) {
        // An empty line (such as a blank last line) holds no transition.
        if (line.trim().isEmpty()) return;
        //remove paranthesis
        line=line.substring(1);
        line=line.substring(0, line.length()-1);
        
        String[] tmp = line.split(",");
        
        Element arc = new Element("arc");
        Element attributeLabel = new Element("attribute");
        Element attributeShared = new Element("attribute");
        
        // The shared element gets no text. GrmlToSimpleModel.addToAlphabetFile treats "" as
        // different from "0", so every arc written here counts as shared.
        attributeShared.setAttribute("name","shared");
        attributeLabel.setAttribute("name", "label").setAttribute("x", "0").setAttribute("y", "0").setText(tmp[1].trim());
        
        arc.setAttribute("arcType", "transition").setAttribute("source", tmp[0].trim()).setAttribute("target",tmp[2].trim()).setAttribute("id",i.toString())
                .addContent(attributeLabel).addContent(attributeShared);
        root.addContent(arc);
    }
    
    public static String getName(File file){
        return FilenameUtils.removeExtension(file.getName());
    }
    
    /**
     * Keeps each digit character of the base name in order and appends "0", so AGV12.txt gives
     * 120.
     */
    public String getNumber(File file){
        String tmp = getName(file);
        String digits = new String();

        for (int i = 0; i < tmp.length(); i++) 
          try {
            digits = digits + Integer.parseInt(tmp.charAt(i)+"")+"";
          } catch (NumberFormatException e) {}

        return digits+"0";
    }
    
    private String writeFile() throws IOException{
        String fileName = getName(file);
        String folder= file.getParent();

        // Names the output after the input without its extension, so /d/AGV1_1 gives
        // /d/AGV1_1.grml.
        File tmp = new File(folder, fileName+".grml");
        
        try (FileOutputStream out = new FileOutputStream(tmp.getAbsolutePath())) {

            XMLOutputter output = new XMLOutputter(Format.getPrettyFormat());
            // conversion of the document into an XML file
            output.output(document, out);
        } catch (IOException ex) {
            Logger.getLogger(SimpleModelToGrml.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
        newFile = tmp;
        return  newFile.getAbsolutePath();
    }

    public String getFileContent() {
        BufferedReader In = null;
        String line = null;
        
        // Read afresh on every call.
        fileContent = "";
        try {
            // Before writeFile has set newFile this throws; the catch logs it and the method
            // returns "".
            In = new BufferedReader(new FileReader(newFile.getAbsolutePath()));
            //use loop to readLine in all read the lines form the BufferReader
            line = In.readLine();
            
            while(line != null){
                fileContent += line + "\n";
                line = In.readLine();
            }
        } catch (Exception ex) {
            Logger.getLogger(SimpleModelToGrml.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            IOUtils.closeQuietly(In);
        }
        return fileContent;
    }

}
