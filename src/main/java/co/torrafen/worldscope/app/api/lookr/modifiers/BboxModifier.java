/*
 * Builds a "bbox=" query part from the four corner coordinates, for example
 * "bbox=1.0,2.0,3.0,4.0". The zoom passed to MapModifier is fixed at 0 and is not written.
 */
package co.torrafen.worldscope.app.api.lookr.modifiers;

public class BboxModifier extends MapModifier {

    public BboxModifier(double ne_lat, double ne_lng, double sw_lat, double sw_lng) {
        super(ne_lat, ne_lng, sw_lat, sw_lng, 0);
    }

    @Override
    public String getModifier() {
        return "bbox=" + ne_lat + "," + ne_lng + "," + sw_lat + "," + sw_lng;
    }
}
