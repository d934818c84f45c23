/*
 * Returns 1, 2, 3 and so on, one per call, under a class-wide lock.
 */
package it.seat.android.opengl.map.utils;

public class IdGenerator {

	private static int id = 0;

    public static synchronized int getNewId(){
        return ++id;
    }
}
