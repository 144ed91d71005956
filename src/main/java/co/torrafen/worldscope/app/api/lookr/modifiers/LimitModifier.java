package co.torrafen.worldscope.app.api.lookr.modifiers;

public class LimitModifier implements Modifier {
    public static int MAX_LIMIT = 50;

    /**
     * offset of first result.
     */
    int offset;
    /**
     * number of entries(up to 50)
     */
    int limit;

    /**
     * One shared instance: first 50 results, printed as "limit=50,0".
     */
    static LimitModifier defaultModifier = new LimitModifier(0, MAX_LIMIT);

    /**
     * @param offset offset of first result; the number of entries is {@link #MAX_LIMIT}
     */
    public LimitModifier(int offset) {
        this(offset, MAX_LIMIT);
    }

    /**
     * @param offset offset of first result
     * @param limit  number of entries (up to 50)
     */
    public LimitModifier(int offset, int limit) {
        // Offset must be at least 0 and limit at most 50.
        if (limit > MAX_LIMIT || offset < 0)
            throw new IllegalArgumentException(String.format("limit %d is not allowed", limit));
        this.limit = limit;
        this.offset = offset;
    }

    public static LimitModifier getDefaultModifier() {
        return defaultModifier;
    }

    @Override
    public String getModifier() {
        // Limit comes first, then offset; new LimitModifier(100) gives "limit=50,100".
        return "limit=" + limit + "," + offset;
    }
}
