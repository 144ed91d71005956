package co.torrafen.worldscope.app.api.lookr.modifiers;

import java.util.List;

public class WebcamModifier extends SingleModifierBase {

    public final static int PER_PAGE_LIMIT = 25;


    /**
     * @param first  first webcam ID
     * @param others other ids, must be fewer than {@link #PER_PAGE_LIMIT}
     */
    public WebcamModifier(String first, String... others) {
        super("webcam", getCommaSeparated(first, others));
        // This counts only the others, so 1 plus 24 is the most allowed, 25 ids in total.
        if (others.length >= PER_PAGE_LIMIT)
            throw new IllegalArgumentException();
    }

    /**
     * @param ids list of ids(see {@link #WebcamModifier(String, String...)}
     */
    public WebcamModifier(List<String> ids) {
        super("webcam", getCommaSeparated(ids));
        // Here the whole list counts, so at most 24 ids pass, one fewer than the varargs form.
        if (ids.size() >= PER_PAGE_LIMIT) {
            throw new IllegalArgumentException();

        }
    }

}
