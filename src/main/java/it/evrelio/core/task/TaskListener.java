/*
 * Gives GenericTaskListener a name in this package and adds no members.
 */
package it.evrelio.core.task;

public interface TaskListener<T> extends GenericTaskListener<T> {

}
