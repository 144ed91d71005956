package co.torrafen.worldscope.app;

/**
 * A main-screen section that lists headers and tells the main screen which one is selected.
 */
public interface HeadersContainable {
    void onSelected();

    void onUnSelected();

    int getSelectedItemPosition();

    HeaderData getSelectedHeaderData();
}
