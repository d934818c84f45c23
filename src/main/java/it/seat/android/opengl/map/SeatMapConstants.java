/*
 * Holds the map's zoom range, tile size and world width, plus the DrawBit names that
 * SeatMap.toggleDrawBit sends to the OpenGL map as strings.
 */
package it.seat.android.opengl.map;

public class SeatMapConstants {
    static final int MAX_ZOOM_LEVEL = 18;
    static final int MIN_ZOOM_LEVEL = 0;
    static final int POINTS_PER_TILE = 512;
    /**
     * Earth's equatorial circumference in meters, about 40,075 km.
     */
    static final double WORLD_WIDTH_IN_METERS = 4.007501668557849E7;
    static double METERS_PER_PIXEL_AT_MAX_ZOOM;

    public static final int BASE_ZOOM_LEVEL = 16;
    public static final String TAG = "SeatMap";

    /**
     * Constants travel by name, not ordinal; the dashed markers note ordinals 7, 15 and 23,
     * closing groups of eight.
     */
    public enum DrawBit {
        kSolid,
        kWire,
        kSplitSolid,
        kSplitWire,

        kGhostPipeline,
        kDefBack,
        kGrid,
        kDebugTile,     // -------- 7

        kDebugWorld,
        kSkybox,
        kRaster,
        kPolyFill,
        kPolyWire,
        kBuildFill,
        kBuildWallWire,
        kBuildRoofWire,   // -------- 15

        kPoint,
        kStreet,
        kStreetSec,
        kCivicNums,
        kLabel,
        kRasterGhost,
        kPolyFillGhost,
        kPolyWireGhost,    // ------- 23

        kBuildFillGhost,
        kBuildWallWireGhost,
        kBuildRoofWireGhost,
        kPointGhost,
        kStreetGhost,
        kStreetSecGhost,
    }
}
