/*
 * Declares Message, an empty class with no fields or methods.
 */
package it.seat.pusho.model;

public class Message {
}
