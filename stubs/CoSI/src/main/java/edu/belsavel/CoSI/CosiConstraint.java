/* Stand-in for the maker's CoSI library: marks a no-argument method as a constraint that re-runs when a value it read changes. */
package edu.belsavel.CoSI;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Activated by Cosi.completeInitialization; a method of any visibility; lower priorities run first. */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CosiConstraint {
    int priority() default 0;
}
