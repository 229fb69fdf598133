/*
 * Offers the synchronization-graph service that prints the nodes and arcs of each component. Its
 * own behaviour is choosing CHOICE_2 of the inherited menu in the constructor; everything else is
 * inherited from SynchronizationGraphIO. The example fills a fresh instance with the five AGV GRML
 * models loaded from resources.
 */
package org.belvinia.service.modgraph.synchronization;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.belvinia.alligator.service.annotation.Example;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.service.modgraph.SynchronizationGraphIO;

@Service (name = "ModGraph-2:Synchronization Graph IO:Print the nodes and arcs of each component",
        help = "Printing and drawing different components.",
        version = "",
        tool = "modgraph",
        authors = "Sample Author (2003-2005)",
        keywords = { })
public final class PrintNodesArcs extends SynchronizationGraphIO {
    public PrintNodesArcs()
    {
        super();
        // This menu value is what sets this service apart from its siblings: PrintNumberNodesArcs
        // uses CHOICE_1 and DrawComponent uses CHOICE_3.
        menu = SynchronizationGraphIO.Choice.CHOICE_2;
    }
    
    // Logs under the SynchronizationGraphIO class name rather than this class's name.
    protected final static Logger logger =
            Logger.getLogger (SynchronizationGraphIO.class.getName ());
    
    @Example (name = "PrintNodesArcsTestExample",
              help = "Test Example for PrintNodesArcs")
    public PrintNodesArcs example()
    {
        final PrintNodesArcs result = new PrintNodesArcs();
        result.models = new ArrayList<>();
        result.models.add(loadModelResource("AGV1.grml"));
        result.models.add(loadModelResource("AGV2.grml"));
        result.models.add(loadModelResource("AGV3.grml"));
        result.models.add(loadModelResource("AGV4.grml"));
        result.models.add(loadModelResource("AGV5.grml"));
        return result;
    }
}
