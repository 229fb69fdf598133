// Stand-in for the service platform's annotation (host API): a method returning a pre-filled service.
package org.belvinia.alligator.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Example {
    String name() default "";
    String help() default "";
}
