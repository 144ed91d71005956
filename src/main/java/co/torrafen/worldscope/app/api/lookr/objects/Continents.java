package co.torrafen.worldscope.app.api.lookr.objects;

/**
 * A class for request 'Continent' objects.
 *
 */
public class Continents extends ListedObjects {

	@Override
	public String getListedObjects() {
		// Fixed token this kind adds to a combined ';' separated request list.
		return "continents";
	}
}
