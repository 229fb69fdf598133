// Stand-in for the service platform's output handler (host API): a "key: value" line whose key is
// an OUT or IN_OUT parameter's key (its name when the key is empty) sets that field; other pairs go
// to fallback(key, value), other lines to fallback(line).
package org.belvinia.alligator.service.output;

import java.lang.reflect.Field;

import org.belvinia.alligator.service.AnnotatedService;
import org.belvinia.alligator.service.Parameter.Direction;
import org.belvinia.alligator.service.ServiceRunner;
import org.belvinia.alligator.service.annotation.Parameter;

public class ParameterOutputHandler extends KeyValueOutputHandler {

    public ParameterOutputHandler(AnnotatedService service) {
        super(service);
    }

    @Override
    public void call(String line) {
        if (line.indexOf(':') < 0) {
            fallback(line);
        } else {
            super.call(line);
        }
    }

    @Override
    public void call(String key, String value) {
        for (Field field : ServiceRunner.parameters(service.getClass())) {
            Parameter p = field.getAnnotation(Parameter.class);
            if (p.direction() != Direction.IN && key.equals(p.key().isEmpty() ? p.name() : p.key())) {
                ServiceRunner.set(service, field, value);
                return;
            }
        }
        fallback(key, value);
    }

    public void fallback(String line) {
    }

    public void fallback(String key, String value) {
    }
}
