/*
 * The big favorites widget; it inherits everything from FavWidgetProviderBase.
 */
package co.torrafen.worldscope.app.widgets;

public class FavWidgetProviderBig extends FavWidgetProviderBase {
}
