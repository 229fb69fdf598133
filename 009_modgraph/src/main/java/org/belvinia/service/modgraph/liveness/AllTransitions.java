/*
 * Declares the service that checks liveness of all transitions, which has no execution code of its
 * own. It selects menu entry CHOICE_3 and relies on the inherited LivenessAnalysis behaviour to
 * build and run the command.
 */
package org.belvinia.service.modgraph.liveness;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.belvinia.alligator.service.annotation.Example;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.service.modgraph.LivenessAnalysis;

@Service
(
  name     = "ModGraph-2:Liveness Analysis:Liveness of all transitions",
  help     = "Performs liveness analysis on a set of transitions.",
  version   = "",
  tool      = "modgraph",
  authors   = "Alex Example (2003-2005)",
  keywords  = {}
)

public final class AllTransitions extends LivenessAnalysis
{
    protected final static Logger logger =
        Logger.getLogger (AllTransitions.class.getName ());

    // The menu choice is set once here, so every instance runs the same mode.
    public AllTransitions ()
    {
        this.menu = Choice.CHOICE_3;
    }

    @Example (name = "AllTransitionsTestExample",
              help = "Test Example for AllTransitions")
    public AllTransitions example ()
    {
        // Builds a new instance with the five AGV model resources in order instead of changing
        // this one.
        AllTransitions result = new AllTransitions ();
        result.models = new ArrayList<> ();
        result.models.add (loadModelResource ("AGV1.grml"));
        result.models.add (loadModelResource ("AGV2.grml"));
        result.models.add (loadModelResource ("AGV3.grml"));
        result.models.add (loadModelResource ("AGV4.grml"));
        result.models.add (loadModelResource ("AGV5.grml"));
        return result;
    }

}
