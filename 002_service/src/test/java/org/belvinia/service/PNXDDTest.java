/*
 * Runs the PNXDD service through ServiceRunner on two bundled examples and checks only its textual
 * "Output" entry. The election run fixes the checker, order and formula and expects the
 * state-space figures in a fixed line order. The peterson run gives no formula, and its output
 * must then carry no formula line.
 */
package org.belvinia.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.belvinia.alligator.service.ServiceRunner;
import org.junit.jupiter.api.Test;

class PNXDDTest {

    @Test
    void reportsTheStateSpaceAndPassesTheFormula() throws Exception {
        // The order is given as "Order=O21" but is echoed as "Order: 21", so the report prints the
        // order without its leading letter.
        String out = (String) ServiceRunner.run(PNXDD.class, "election", "Model checker=ZBDMC", "Order=O21",
                "Formula=AG EF leader2").get("Output");
        assertTrue(out.contains("Model checker: ZBDMC\nOrder: 21\nPlaces: 9\nTransitions: 5\nReachable states: 10\nDead states: 1"), out);
        assertTrue(out.contains("Formula: AG EF leader2"), out);
    }

    @Test
    void anEmptyFormulaLeavesOutCtl() throws Exception {
        String out = (String) ServiceRunner.run(PNXDD.class, "peterson").get("Output");
        assertTrue(out.contains("Dead states: 0"), out);
        // With no Formula assignment, no line of the output mentions a formula at all.
        assertFalse(out.contains("Formula"), out);
    }
}
