package org.belvinia.service.modgraph.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class ModTools {
    
    public static void writeItem(File file, String itemlist)  {

        // A null list is written as an empty file.
        if (itemlist == null) itemlist = "";
        
         try (Writer writer = new FileWriter(file)) {
           writer.write(itemlist);
         } catch (IOException ex) {
           Logger.getLogger(GrmlToSimpleModel.class.getName()).log(Level.SEVERE, null, ex);
           throw new UncheckedIOException(ex);
         }
     }
    
    /**
     * Returns the file with each line ending in "\n"; on any error it returns whatever was read so
     * far.
     */
    public static String printContentFile(File alphabetFile){
        BufferedReader In = null;
        String line = null;
        String fileContent = "";
        try {
            In = new BufferedReader(new FileReader(alphabetFile.getAbsolutePath()));
            //use loop to readLine in all read the lines form the BufferReader
            line = In.readLine();
            while(line != null){// Lire le fichier des alphabets
                fileContent += line + "\n";
                line = In.readLine();
            }
        } catch (Exception ex) {
            Logger.getLogger(ModTools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            IOUtils.closeQuietly(In);
        }
        return fileContent;
    }
    

}
