/*
 * Maps each simple-model path to the model path it came from. correctLine uses this map to turn
 * paths in script output into automaton names.
 */
package org.belvinia.service.modgraph.tools;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.logging.Logger;

public class MapModelName {
  protected final static Logger logger =
    Logger.getLogger (MapModelName.class.getName ());

  private BiMap<String, String> mapAutomatonName = HashBiMap.create();

  public BiMap<String, String> getMapAutomatonName() {
    return mapAutomatonName;
  }

  public void addModelName(String model, String smodel) {
    // Keyed by simple-model path. The BiMap throws IllegalArgumentException if the model path is
    // already mapped from a different simple-model path.
    mapAutomatonName.put(smodel, model);
  }

  // Replaces simple model paths found in the line by readable automaton names
  public String correctLine (String line) {

    // The inverse's values are the simple-model paths. For model /d/m.xml and simple model /d/m_7,
    // removing the model path minus its last four characters leaves _7, and dropping the
    // underscore gives 7. A line mentioning "automaton" gets 7; any other line gets Automaton_7.
    for (Object obj : mapAutomatonName.inverse().values().toArray()) {
      if (line.contains(obj.toString())) {

        String model = mapAutomatonName.get(obj.toString());
        String smodel = obj.toString();
        smodel = smodel.replace(model.substring(0, model.length()-4), "");
        smodel = smodel.replace("_","");
        if (line.contains("automaton"))
          line = line.replace(obj.toString(), smodel);
        else
          line = line.replace(obj.toString(), "Automaton_"+smodel);
      }
    }

    return line;
  }
}
