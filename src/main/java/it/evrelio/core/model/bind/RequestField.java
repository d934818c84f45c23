/*
 * Field annotation that Binder.update reads to pick the source view, request key, mapper, key
 * suffix and whether to skip writing.
 */
package it.evrelio.core.model.bind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface RequestField {
	int viewId() default 0;
	String name() default "";
	Class<? extends Mapper>[] mapper() default {};
	String append() default "";
	boolean tr() default false;
}
