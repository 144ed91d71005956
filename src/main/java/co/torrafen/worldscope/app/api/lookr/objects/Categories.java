/*
 * Supplies the fixed token "categories" for a ';'-joined object list.
 */
package co.torrafen.worldscope.app.api.lookr.objects;

public class Categories extends ListedObjects {

	@Override
	public String getListedObjects() {
		return "categories";
	}

}
