/*
 * Required on the bound class; Binder.update passes path to the new Request and throws
 * IllegalArgumentException without it.
 */
package it.evrelio.core.model.bind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.TYPE)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface RequestInfo {
	String path() default "";
}
