/*
 * Builds an orderby part from one or more Sort constants passed to the base class through
 * getCommaSeparated.
 */
package co.torrafen.worldscope.app.api.lookr.modifiers;

public class OrderByModifier extends SingleModifierBase {

    public static enum Sort {
        popularity, hotness, new_, recent_, random, distance, asc, desc;

        @Override
        public String toString() {
            // The constants new_ and recent_ print as "new" and "recent"; every other constant
            // prints its own name.
            if (this == new_)
                return "new";
            else if (this == recent_)
                return "recent";
            else
                return super.toString();
        }
    }

    /**
     * One shared instance, created when the class loads, sorts by popularity, then desc;
     * getDefault always returns this same object.
     */
    static OrderByModifier defaultModifier = new OrderByModifier(Sort.popularity, Sort.desc);

    public OrderByModifier(Sort first, Sort... others) {
        super("orderby", getCommaSeparated(first, others));
    }

    public static OrderByModifier getDefault() {
        return defaultModifier;
    }
}
