/*
 * Offers the synchronization-graph service that prints how many nodes and arcs each component has.
 * The constructor picks CHOICE_1 of the inherited menu, and all running is inherited from
 * SynchronizationGraphIO. The example returns a new instance loaded with the five AGV GRML models
 * from resources.
 */
package org.belvinia.service.modgraph.synchronization;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.belvinia.alligator.service.annotation.Example;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.service.modgraph.SynchronizationGraphIO;

@Service (name = "ModGraph-2:Synchronization Graph IO:Print the number of nodes and arcs in each component",
          help = "Printing and drawing different components.",
          version = "",
          tool = "modgraph",
          authors = "Sample Author (2003-2005)",
          keywords = { })
public final class PrintNumberNodesArcs extends SynchronizationGraphIO
{
    public PrintNumberNodesArcs()
    {
        super();
        // This choice is what sets the service apart: PrintNodesArcs sets CHOICE_2 and
        // DrawComponent sets CHOICE_3.
        menu = SynchronizationGraphIO.Choice.CHOICE_1;
    }

    // Logs under the SynchronizationGraphIO class name, like PrintNodesArcs.
    protected final static Logger logger =
            Logger.getLogger (SynchronizationGraphIO.class.getName ());
    
    @Example (name = "PrintNumberNodesArcs Test Example",
              help = "Test Example for PrintNumberNodesArcs")
    public PrintNumberNodesArcs example()
    {
        final PrintNumberNodesArcs result = new PrintNumberNodesArcs();
        result.models = new ArrayList<>();
        result.models.add(loadModelResource("AGV1.grml"));
        result.models.add(loadModelResource("AGV2.grml"));
        result.models.add(loadModelResource("AGV3.grml"));
        result.models.add(loadModelResource("AGV4.grml"));
        result.models.add(loadModelResource("AGV5.grml"));
        return result;
    }
}
