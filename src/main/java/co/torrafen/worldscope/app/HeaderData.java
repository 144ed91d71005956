package co.torrafen.worldscope.app;

import co.torrafen.worldscope.app.Activity.WebcamlistLoader;

import java.util.ArrayList;

/**
 * One header of the main screen's sections: the preview image URLs, and per kind what opening it
 * needs.
 */
public class HeaderData {
    public ArrayList<String> urls = new ArrayList<>();

    /** A ready-made list: its action, title and the server's total. */
    public static class HeaderListsData extends HeaderData {
        public WebcamlistLoader.Akcija akcija;
        public String title;
        public int webcamCount;
    }

    /** A favourites group, opened as a list with CMD_LIST_FAVORITES. */
    public static class HeaderFavgroupsData extends HeaderListsData {
        public int favgroup_id;
    }

    /** A recording, found by its webcam. */
    public static class HeaderRecordingsData extends HeaderData {
        public long webcamid;
    }
}
