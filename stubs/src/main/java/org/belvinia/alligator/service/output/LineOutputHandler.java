// Stand-in for the service platform's output handler (host API): gets each stdout line of a task.
package org.belvinia.alligator.service.output;

import org.belvinia.alligator.service.AnnotatedService;

public abstract class LineOutputHandler {

    protected final AnnotatedService service;

    public LineOutputHandler(AnnotatedService service) {
        this.service = service;
    }

    public abstract void call(String line);
}
