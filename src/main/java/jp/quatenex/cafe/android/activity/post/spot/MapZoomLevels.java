/*
 * Named zoom levels holding the integers callers use as zoom values, for example STREET for
 * MapController.setZoom and BUILDING for a geo URI.
 */
package jp.quatenex.cafe.android.activity.post.spot;

public enum MapZoomLevels {
    CONTINENT(2),
    COUNTRY(4),
    NATIONWIDE(6),
    METROPOLIS(8),
    PREFECTURE(9),
    COUNTY(10),
    CITY_NETWORK(11),
    CITY(12),
    LOCALITY(13),
    THROUGHFARE(14),
    WARD(15),
    MAIN_PLACES(16),
    STREET(17),
    PREMISES(18),
    BUILDING(20);

    private final int level;

    private MapZoomLevels(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
