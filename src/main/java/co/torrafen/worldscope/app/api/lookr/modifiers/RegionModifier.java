/*
 * Gives the base class the name region and the first region with any others, joined by
 * getCommaSeparated.
 */
package co.torrafen.worldscope.app.api.lookr.modifiers;

public class RegionModifier extends SingleModifierBase {

    public RegionModifier(String first, String... others) {
        super("region", getCommaSeparated(first, others));
    }
}
