/*
 * Gives the base class the name continent and the single continent value as passed.
 */
package co.torrafen.worldscope.app.api.lookr.modifiers;

public class ContinentModifier extends SingleModifierBase {


    public ContinentModifier(String continent) {
        super("continent", continent);
    }
}
