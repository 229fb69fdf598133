// Stand-in for the service platform's parameter type (host API): only its direction is used.
package org.belvinia.alligator.service;

public final class Parameter {
    public enum Direction { IN, OUT, IN_OUT }

    private Parameter() {
    }
}
