/*
 * Converts a GRML automaton file into a plain text model and collects its shared event labels into
 * an alphabet file. writeGrmlToSimpleModel parses the input with JDOM, and readFile turns nodes
 * into states and arcs into transitions held in two vectors. writeFile then writes "states" and
 * "transitions" sections to a file beside the input, in the text format SimpleModelToGrml reads
 * back. addToAlphabetFile reads the transitions vector, so it belongs after the parse. The parsed
 * document and root are static, so each parse replaces them for every instance.
 */
package org.belvinia.service.modgraph.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class GrmlToSimpleModel {
    File file;
    File new_file = null;
    String modelId;
    String fileContent = "";
    /**
     * Each entry is {node id, derived state name}.
     */
    Vector<String[]> states;
    /**
     * Each entry is {source id, target id, arc id, label, shared value}. Label and shared are ""
     * when the arc lacks that child.
     */
    Vector<String[]> transitions;
    static Document document;
    static Element root;
    
    public GrmlToSimpleModel(String fileName) {
        file = new File(fileName);
        states = new Vector<>();
        transitions = new Vector<>();
    }
    
    public static String getName(File file){
        return FilenameUtils.removeExtension(file.getName());
    }
    
    /**
     * If parsing fails, the error is logged and thrown, so no earlier parse is converted.
     */
    public String writeGrmlToSimpleModel(){
        SAXBuilder sxb = new SAXBuilder();
        // do not resolve external entities or DTDs
        sxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        sxb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        try {
            document = sxb.build(file);
            root = document.getRootElement();
        } catch (JDOMException ex) {
            Logger.getLogger(GrmlToSimpleModel.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalArgumentException(ex);
        } catch (IOException ex) {
            Logger.getLogger(GrmlToSimpleModel.class.getName()).log(Level.SEVERE, null, ex);
            throw new UncheckedIOException(ex);
        }
        if (file == null) return "null";
        readFile();
        return writeFile();
    }
    
    private void readFile() {
        // Requires an "attribute" child on the root. Its text becomes the model id used in state
        // names and in the output file name.
        modelId = root.getChild("attribute", root.getNamespace()).getText();
        List<Element> listNode = root.getChildren("node", root.getNamespace());
        List<Element> listArc = root.getChildren("arc", root.getNamespace());
        
        //Parcourir la liste contenant states and les stocker dans un vector
        Iterator<Element> i = listNode.iterator();
        while (i.hasNext()) {
            Element courant = i.next();
            String id = courant.getAttributeValue("id");
            String name = courant.getChildText("attribute", root.getNamespace());
            // Reads the initialState value from the second child element, the type attribute in
            // the layout SimpleModelToGrml writes. A node with fewer than two children throws
            // here.
            String initialState = courant.getChildren().get(1).getChildText("attribute", root.getNamespace());
            String node[] = new String[2];
            node[0] = id;
            // Removes every "s" from the name and puts the model id and "00" in front. For model
            // id "1" and name "s3" this gives "1003", and an initial state becomes "100300".
            node[1] = modelId + "00" + name.replace("s", "");
            if (initialState!= null && initialState.equals("1"))
                 node[1] += "00"; 
            states.add(node);
        }
        //Parcourir la liste contenant arcs et les stocker dans un vector
        i = listArc.iterator();
        while (i.hasNext()) {
            Element courant = i.next();
            String id = courant.getAttributeValue("id");
            String name = getArcName(courant);
            String target = courant.getAttributeValue("target");
            String source = courant.getAttributeValue("source");
            String shared = getArcSharedValue(courant);
            String arc[] = new String[5];
            arc[0] = source;
            arc[1] = target;
            arc[2] = id;
            arc[3] = name;
            arc[4] = shared;
            transitions.add(arc);
            //sort
            Collections.sort(transitions, TRANSITION_ORDER);
        }
    }
    
    /**
     * Returns the file from the last writeFile. If none has been written yet, it writes one from
     * whatever has been read so far.
     */
    public File getPath() {
        if(new_file == null){
            writeFile();
        }
        return  new_file;
    }
    
    private String writeFile() {
        String fileName = getName(file);
        String folder = file.getParent();
        // For input /d/AGV1.grml with model id 1, the output is /d/AGV1_1, with no extension.
        String fullName = fileName + "_" + modelId ;
        File tmp = new File(folder, fullName);
        // A model id holding a path separator would change the name File keeps. Such an id is
        // rejected, so the output stays beside the input.
        if (!tmp.getName().equals(fullName)) {
            throw new IllegalArgumentException("Invalid model identifier: " + modelId);
        }
        // The written text looks like "states\n1003\n1004\ntransitions\n(1003, a ,1004)\n".
        try (Writer writer = new FileWriter(tmp)) {
            // If writing fails, the error is logged and thrown.
            fileContent = writeStates() + writeTransitions()+"\n";
            writer.write(fileContent);
        } catch (IOException ex) {
            Logger.getLogger(GrmlToSimpleModel.class.getName()).log(Level.SEVERE, null, ex);
            throw new UncheckedIOException(ex);
        }
        new_file = tmp;
        return tmp.getAbsolutePath();
    }
     
    private String writeStates () {
        String body = "";
        Iterator<String[]> i = states.iterator();
        while(i.hasNext()){
            String []courant = i.next();
            String state = null;
            if (courant[1] == null) state = courant[0];
            else state = courant[1];
            body += state + "\n";
        }
        return "states\n"+ body;
    }
    
    private String writeTransitions () {
         String text = "transitions";
         Iterator<String[]> i = transitions.iterator();
         while(i.hasNext()){
            String []courant = i.next();
            // Writes each transition as "(source, label ,target)" with both ends mapped to state
            // names. SimpleModelToGrml strips the outer characters, splits on commas and trims, so
            // the spacing around the commas does not matter there.
            text += "\n(" + getStateName(courant[0]) + ", ";
            if (courant[3] == null) text += courant[2];
            else text +=  courant[3];
            text += " ," + getStateName(courant[1]) + ")";
         }
        return text;
    }

    /**
     * Existing lines are read without duplicates. Each transition whose shared value is not "0"
     * then adds its label, or its id when the label is empty, and the sorted set rewrites the
     * file. An arc with no shared child has "", so it counts as shared. A read error is logged,
     * and the file is still rewritten from what was collected. For example, lines b and a plus a
     * shared label A give A, a, b.
     */
    public void addToAlphabetFile(File alphabetFile){
        Vector<String> v_alpha = new Vector<>();
        BufferedReader In = null;
        try {
            In = new BufferedReader(new FileReader(alphabetFile.getAbsolutePath()));
            String line = In.readLine();
            while(line != null){// Lire le fichier des alphabets
                if(!v_alpha.contains(line))
                   v_alpha.add(line);
                line = In.readLine();
            }
            Iterator<String[]> i = transitions.iterator();
            while(i.hasNext()) // les alpahbets de l'edge
            {
                String []courant = i.next();
                String id = courant[2];
                String name = courant[3];
                String shared = courant[4];
                if(!shared.equals("0"))
                {
                    String s=null;
                    if (name == null || name.isEmpty()) s = id ;
                    else s = name;
                    if(!v_alpha.contains(s))
                       v_alpha.add(s);
                }
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(GrmlToSimpleModel.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(GrmlToSimpleModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            IOUtils.closeQuietly(In);
        }
        Collections.sort(v_alpha, ALPHABETICAL_ORDER);
        Iterator<String> i = v_alpha.iterator();
        String s_alpha = "";
        while(i.hasNext())
         s_alpha += i.next()+"\n"; 
        ModTools.writeItem(alphabetFile, s_alpha);
    }
    
    /**
     * Compares ignoring case, then breaks ties case-sensitively, so "A" and "a" stay distinct and
     * "A" sorts first.
     */
    private static Comparator<String> ALPHABETICAL_ORDER = new Comparator<String>() {
        @Override
        public int compare(String str1, String str2) {
          int res = String.CASE_INSENSITIVE_ORDER.compare(str1, str2);
          if (res == 0) {
            res = str1.compareTo(str2);
          }
          return res;
        }
      };
    /**
     * Orders by source id, then by label, both ignoring case. Labels are never null here because
     * getArcName returns "" when there is none.
     */
    private static Comparator<String[]> TRANSITION_ORDER= new Comparator<String[]>() {
        @Override
        public int compare(String[] o1, String[] o2) {
          int res = String.CASE_INSENSITIVE_ORDER.compare(o1[0], o2[0]);
          if (res == 0) {
            res = String.CASE_INSENSITIVE_ORDER.compare(o1[3], o2[3]);
          }
          return res;
        }      
      };
    /**
     * Searches the states linearly by node id. An id with no matching state is returned unchanged.
     */
    private String getStateName(String string) {
        Iterator<String[]> i = states.iterator();
        while(i.hasNext()){
            String []courant = i.next();
            if(courant[0].equals(string))
                if (courant[1]!= null)
                    return courant[1]; 
                else return courant[0]; 
        }
       return string;
    }

    public String getFileContent(){
        return fileContent;
    }
    
     /**
      * Returns the text of the first child element that has any attribute whose value is "label",
      * or "" if there is none.
      */
     private String getArcName(Element element) {
        for (Element courant:element.getChildren()){
            for(Attribute courant2:courant.getAttributes())
                if (courant2.getValue().equals("label") )
                    return courant.getText();
        }
        return "";
    }
     
    /**
     * Uses the same search as getArcName, here for the value "shared". SimpleModelToGrml writes
     * this element with empty text.
     */
    private String getArcSharedValue(Element element) {
        for (Element courant:element.getChildren()){
            for(Attribute courant2:courant.getAttributes())
                if (courant2.getValue().equals("shared") )
                    return courant.getText();
        }
        return "";
    }
        
}
