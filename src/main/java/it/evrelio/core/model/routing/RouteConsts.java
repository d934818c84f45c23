/*
 * Groups route option constants with Android support annotations that let lint restrict parameters
 * and fields to the listed values.
 */
package it.evrelio.core.model.routing;

import android.support.annotation.IntDef;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RouteConsts {

    public static final String ROUTE_TYPE_CAR = "c";
    public static final String ROUTE_TYPE_WALK = "p";
    public static final String ROUTE_TYPE_PT = "pt";

    /**
     * SOURCE retention means these typedefs exist only for lint and the compiler; at runtime the
     * values are plain strings or ints and nothing checks them.
     */
    @StringDef({ ROUTE_TYPE_CAR, ROUTE_TYPE_WALK, ROUTE_TYPE_PT })
    @Retention(RetentionPolicy.SOURCE)
    public @interface RouteType {
    }

    /**
     * Short and quick share RouteCarMode with the noztl and notoll options below; the typedef
     * itself does not make them exclusive.
     */
    public static final String ROUTE_MODECAR_SHORT = "s";
    public static final String ROUTE_MODECAR_QUICK = "f";

    public static final String ROUTE_MODECAR_NOZTL = "noztl";
    public static final String ROUTE_MODECAR_NOTOLL = "notoll";

    @StringDef({ ROUTE_MODECAR_SHORT, ROUTE_MODECAR_QUICK, ROUTE_MODECAR_NOZTL, ROUTE_MODECAR_NOTOLL })
    @Retention(RetentionPolicy.SOURCE)
    public @interface RouteCarMode {
    }

    public static final int PUB_TRANS_OFF = 0;
    public static final int PUB_TRANS_ATM = 1;
    public static final int PUB_TRANS_TORINO = 2;

    @IntDef({ PUB_TRANS_OFF, PUB_TRANS_ATM, PUB_TRANS_TORINO })
    @Retention(RetentionPolicy.SOURCE)
    public  @interface PubTransMode {
    }

    public static final int DIR_STRAIGHT_ON = 0;
    public static final int DIR_TURN_LEFT = 1;
    public static final int DIR_TURN_RIGHT = 2;
    public static final int DIR_TURN_LEFT_NOW= 3;
    public static final int DIR_TURN_RIGHT_NOW = 4;
    public static final int DIR_TURN_EXIT = 5;
    public static final int DIR_TURN_MERGE = 6;
    /**
     * Direction codes skip 7 and 8, so code that indexes by direction value cannot assume a dense
     * range.
     */
    public static final int DIR_TURN_FOLLOW = 9;

    /**
     * The bus codes sit apart at 97 to 99 but belong to the same DirMode typedef.
     */
    public static final int DIR_TURN_BUS_ON = 97;
    public static final int DIR_TURN_BUS_STOPS = 98;
    public static final int DIR_TURN_BUS_OFF = 99;

    @IntDef({ DIR_STRAIGHT_ON, DIR_TURN_LEFT, DIR_TURN_RIGHT, DIR_TURN_LEFT_NOW, DIR_TURN_RIGHT_NOW, DIR_TURN_EXIT, DIR_TURN_MERGE,
            DIR_TURN_FOLLOW, DIR_TURN_BUS_ON, DIR_TURN_BUS_STOPS, DIR_TURN_BUS_OFF })
    @Retention(RetentionPolicy.SOURCE)
    public  @interface DirMode {
    }
}
