package co.torrafen.worldscope.app.lib;

import co.torrafen.worldscope.app.WorldscopeApplicationBase;
import co.torrafen.worldscope.app.WorldscopePreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the wallpaper statistics feed: webcam ids, one a line (text/plain), for the webcams whose
 * UTC offset in hours lies in [hourLow, hourHigh] (the window wraps past +-12 when hourLow >
 * hourHigh). {base}/top50?low=L&high=H gives the 50 most viewed, {base}/random50?low=L&high=H 50
 * at random. The caller closes the stream.
 */
public class WallpaperStatsReader {

    private final BufferedReader reader;

    public WallpaperStatsReader(InputStream input) {
        reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
    }

    public static String uriDajTop50(int hourLow, int hourHigh) {
        return uri("top50", hourLow, hourHigh);
    }

    public static String uriDajRandom50(int hourLow, int hourHigh) {
        return uri("random50", hourLow, hourHigh);
    }

    private static String uri(String list, int hourLow, int hourHigh) {
        return WorldscopePreferences.getInstance(WorldscopeApplicationBase.getInstance()).getWallpaperStatsBase()
                + "/" + list + "?low=" + hourLow + "&high=" + hourHigh;
    }

    /** The next webcam id, or null at the end of the feed; blank lines are skipped. */
    public String getNext() throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (!line.isEmpty()) {
                return line;
            }
        }
        return null;
    }
}
