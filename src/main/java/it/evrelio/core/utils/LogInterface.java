/*
 * Contract for the logging backend behind Ln, with one method per level, each returning an int.
 */
package it.evrelio.core.utils;

public interface LogInterface {

    public int v(Object msg, Object... obs);

    public int d(Object msg, Object... obs);

    public int i(Object msg, Object... obs);

    public int w(Object msg, Object... obs);

    public int e(Throwable tr);

    public int e(Object msg, Object... obs);
}
