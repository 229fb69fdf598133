// Stand-in for the service platform's annotation (host API): an input or output field of a service.
package org.belvinia.alligator.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Parameter {
    String name();
    String help() default "";
    org.belvinia.alligator.service.Parameter.Direction direction() default org.belvinia.alligator.service.Parameter.Direction.IN;
    String[] formalism() default {};
    Class<?> underlying() default Object.class;
    boolean multiline() default false;
    String contenttype() default "";
    /** The label a tool prints for this output; empty means the name. */
    String key() default "";
}
