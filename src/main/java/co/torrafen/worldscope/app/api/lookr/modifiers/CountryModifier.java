/*
 * Gives the base class the name country and the single country value as passed.
 */
package co.torrafen.worldscope.app.api.lookr.modifiers;

public class CountryModifier extends SingleModifierBase {

    public CountryModifier(String country) {
        super("country", country);
    }
}
