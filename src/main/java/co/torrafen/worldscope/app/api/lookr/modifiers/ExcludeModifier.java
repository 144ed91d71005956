/*
 * Builds an exclude part from one or more ids, and throws IllegalArgumentException if there are 25
 * or more others.
 */
package co.torrafen.worldscope.app.api.lookr.modifiers;

public class ExcludeModifier extends SingleModifierBase {

    public ExcludeModifier(String first, String... others) {
        super("exclude", getCommaSeparated(first, others));
        if (others.length >= 25) {
            throw new IllegalArgumentException();
        }
    }
}
