/*
 * Builds a "map=" query part from the north-east and south-west corners and a zoom level.
 */
package co.torrafen.worldscope.app.api.lookr.modifiers;

public class MapModifier implements Modifier {
    double ne_lat;
    double ne_lng;
    double sw_lat;
    double sw_lng;
    /**
     * The four coordinates are package-private so that BboxModifier can read them, while zoom
     * stays private and is only written here.
     */
    private final int zoom;

    public MapModifier(double ne_lat, double ne_lng, double sw_lat, double sw_lng, int zoom) {
        this.ne_lat = ne_lat;
        this.ne_lng = ne_lng;
        this.sw_lat = sw_lat;
        this.sw_lng = sw_lng;
        this.zoom = zoom;
    }

    @Override
    public String getModifier() {
        // Doubles keep ".0", so (1,2,3,4,5) gives "map=1.0,2.0,3.0,4.0,5".
        return "map=" + ne_lat + "," + ne_lng + "," + sw_lat + "," + sw_lng + "," + zoom;
    }
}
