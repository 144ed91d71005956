/*
 * The small favorites widget; all behaviour comes from FavWidgetProviderBase.
 */
package co.torrafen.worldscope.app.widgets;

public class FavWidgetProvider extends FavWidgetProviderBase {
}
