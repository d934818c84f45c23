/*
 * Holds only the ImageType enum, a fixed set of four image kinds.
 */
package com.lorrinor.paginegialle.dream.model;

public class Utils {
    public enum ImageType {
        insertionist,
        users,
        google,
        excellence
    }
}
