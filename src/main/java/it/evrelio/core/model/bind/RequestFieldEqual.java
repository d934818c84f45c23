/*
 * Requires a non-null value equal to each value already recorded under the listed request names;
 * an empty list checks only for null.
 */
package it.evrelio.core.model.bind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface RequestFieldEqual {
	int message() default 0;
	String[] fields() default {};
}
