/*
 * Requires the mapped value to be a String matching Binder's email pattern; null and other types
 * fail.
 */
package it.evrelio.core.model.bind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface RequestFieldEmail {
	int message() default 0;
}
