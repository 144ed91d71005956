/*
 * Builds a property part from one or more property names; the constants give the names live, hd
 * and editors.
 */
package co.torrafen.worldscope.app.api.lookr.modifiers;

public class PropertyModifier extends SingleModifierBase {

    public static final String PROPERTY_LIVE = "live";
    public static final String PROPERTY_HD = "hd";
    public static final String PROPERTY_EDITORS = "editors";

    @interface Property {
    }

    public PropertyModifier(String first, String... others) {
        super("property", getCommaSeparated(first, others));
    }


}
