package co.torrafen.worldscope.app.api.lookr.objects;

/**
 * A class for request 'Region' objects.
 *
 */
public class Regions extends ListedObjects {

	@Override
	public String getListedObjects() {
		// Fixed token this kind adds to a combined ';' separated request list.
		return "regions";
	}
}
