/*
 * Gives each view model an integer view type, which the multi-type adapter uses to pick the binder
 * that displays it.
 */
package it.seat.mobile.multitypeadapter;

public interface RvBindableVm {

    int getType();
}
