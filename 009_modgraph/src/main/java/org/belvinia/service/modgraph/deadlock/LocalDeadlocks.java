/*
 * Declares the local-deadlock service, which has no execution code of its own. It selects menu
 * entry CHOICE_2 and leaves building and running the command to the inherited DeadlockAnalysis
 * behaviour.
 */
package org.belvinia.service.modgraph.deadlock;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.belvinia.alligator.service.annotation.Example;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.service.modgraph.DeadlockAnalysis;

@Service
(
  name      = "ModGraph-2:Deadlock Analysis:Find all reachable local deadlocks",
  help      = "Performs deadlock analysis.",
  version   = "",
  tool      = "modgraph",
  authors   = "Alex Example (2003-2005)",
  keywords  = {}
)

public final class LocalDeadlocks extends DeadlockAnalysis
{
    protected final static Logger logger =
        Logger.getLogger (LocalDeadlocks.class.getName ());

    // The menu choice is fixed at construction, so every instance, including the one example
    // returns, runs the same analysis mode.
    public LocalDeadlocks ()
    {
        this.menu = Choice.CHOICE_2;
    }
        
    @Example (name = "LocalDeadlocksTestExample",
              help = "Test Example for LocalDeadlocks")
    public LocalDeadlocks example ()
    {
        // Returns a fresh instance loaded with five model resources, AGV1 to AGV5, rather than
        // configuring this one.
        LocalDeadlocks ldeadlocks = new LocalDeadlocks ();
        ldeadlocks.models = new ArrayList<> ();
        ldeadlocks.models.add (loadModelResource ("AGV1.grml"));
        ldeadlocks.models.add (loadModelResource ("AGV2.grml"));
        ldeadlocks.models.add (loadModelResource ("AGV3.grml"));
        ldeadlocks.models.add (loadModelResource ("AGV4.grml"));
        ldeadlocks.models.add (loadModelResource ("AGV5.grml"));
        return ldeadlocks;
    }
}
