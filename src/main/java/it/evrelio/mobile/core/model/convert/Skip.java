/*
 * Marks fields and is kept at run time, so it can be found by reflection. It carries no values.
 */
package it.evrelio.mobile.core.model.convert;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Skip {
}
