package co.torrafen.worldscope.app.api.lookr.modifiers;

/**
 * Each implementation returns one query fragment, e.g. "limit=50,0".
 */
public interface Modifier {

    /**
     * @return name of the modifier with its parameters
     */
    String getModifier();


}
