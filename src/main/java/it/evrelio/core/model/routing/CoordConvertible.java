/*
 * Contract for a mutable float x and y pair, which Coord implements.
 */
package it.evrelio.core.model.routing;

public interface CoordConvertible {
    float getX();

    float getY();

    void setX(float mX);

    void setY(float mY);
}
