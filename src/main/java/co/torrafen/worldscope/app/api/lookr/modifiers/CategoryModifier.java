/*
 * Gives the base class the name category and the first category with any others, joined by
 * getCommaSeparated.
 */
package co.torrafen.worldscope.app.api.lookr.modifiers;

public class CategoryModifier extends SingleModifierBase {

    public CategoryModifier(String first, String... others) {
        super("category", getCommaSeparated(first, others));
    }
}
