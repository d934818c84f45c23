/*
 * Base for home list entries: an immutable type code plus the search token. Subclasses derive the
 * displayed name and icon from that token.
 */
package it.seat.pg.wear.home.vm;

import android.content.Context;

public abstract class HomeItemVm<T> {
    public final int type;
    public final T searchToken;

    public HomeItemVm(int type, T searchToken) {
        this.type = type;
        this.searchToken = searchToken;
    }

    public abstract String getName();
    public abstract int getIconRes(Context context);
}
