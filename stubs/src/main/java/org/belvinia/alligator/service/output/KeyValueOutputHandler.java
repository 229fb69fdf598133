// Stand-in for the service platform's output handler (host API): gets each "key: value" line of a
// task, split at the first ':' with both sides trimmed; other lines are dropped.
package org.belvinia.alligator.service.output;

import org.belvinia.alligator.service.AnnotatedService;

public abstract class KeyValueOutputHandler extends LineOutputHandler {

    public KeyValueOutputHandler(AnnotatedService service) {
        super(service);
    }

    @Override
    public void call(String line) {
        int colon = line.indexOf(':');
        if (colon >= 0) {
            call(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
    }

    public abstract void call(String key, String value);
}
