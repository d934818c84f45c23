package it.seat.android.opengl.map.utils;

import java.util.ArrayList;

/**
 * An ArrayList whose add keeps the elements in their natural order; an element equal in order to
 * others goes after them.
 */
public class SortedArrayList<T extends Comparable<? super T>> extends ArrayList<T> {

    @Override
    public boolean add(T element) {
        int index = 0;
        while (index < size() && get(index).compareTo(element) <= 0) index++;
        super.add(index, element);
        return true;
    }
}
