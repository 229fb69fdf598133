// Stand-in for the service platform's annotation (host API): marks a class as a service.
package org.belvinia.alligator.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Service {
    String name() default "";
    String shortname() default "";
    String help() default "";
    String version() default "";
    String tool() default "";
    String[] authors() default {};
    String[] keywords() default {};
}
