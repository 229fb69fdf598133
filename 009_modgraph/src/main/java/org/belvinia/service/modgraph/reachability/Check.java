/*
 * Sets the inherited menu choice to CHOICE_1 and supplies a ready-made example instance. It
 * defines no execution code of its own, so how the analysis runs is inherited from
 * ReachabilityAnalysis, with this choice selecting the mode.
 */
package org.belvinia.service.modgraph.reachability;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.belvinia.alligator.service.annotation.Example;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.service.modgraph.ReachabilityAnalysis;

@Service (
    name      = "ModGraph-2:Reachability Analysis:Check the reachability of a node",
    help      = "Performs reachability and backward reachability "
    + " analysis starting from a given node. ",
    version   = "",
    tool      = "modgraph",
    authors   = "Jane Doe (2003-2005)",
    keywords  = { } )
public final class Check
    extends ReachabilityAnalysis
{

    // Constructors.

    public Check()
    {
        super();
        // Assigned after super() so that it replaces whatever value the superclass constructor
        // left in menu.
        this.menu = ReachabilityAnalysis.Choice.CHOICE_1;
    }

    protected static final Logger logger =
        Logger.getLogger( Check.class.getName() );

    // Examples.

    /**
     * Provide example for test and GUI.
     */
   
    @Example(name="CheckTestExample",
             help="Test Example for Check")
    public Check example()
    {
        // Builds a fresh instance rather than configuring this one: five AGV models are loaded
        // from resources in order, and the start node is "s1".
        Check result = new Check();
        result.models = new ArrayList<>();
        result.models.add(loadModelResource("AGV1.grml"));
        result.models.add(loadModelResource("AGV2.grml"));
        result.models.add(loadModelResource("AGV3.grml"));
        result.models.add(loadModelResource("AGV4.grml"));
        result.models.add(loadModelResource("AGV5.grml"));
        result.node = "s1";
        return result;
    }
}
