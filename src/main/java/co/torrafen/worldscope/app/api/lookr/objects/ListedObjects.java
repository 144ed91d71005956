package co.torrafen.worldscope.app.api.lookr.objects;

/**
 * A super class for requested objects. Instances of this class can be combined in a ';' separated list.
 */
public abstract class ListedObjects
{
  private static final char   SEPARATOR = ';';

  /**
   * Returns the parameter as a String.
   * 
   * @return parameter
   */
  abstract public String getListedObjects();

  /**
   * Returns a string combining all specified ListedObjects, separated by ';'.
   * 
   * @param listedObjects
   *          list of ListedObjects to be combined
   * @return ';' separated String
   */
  public static String getCommaSeparated(final ListedObjects... listedObjects) {
    final StringBuilder builder = new StringBuilder();

    // With no arguments the result is the empty string. The trim below would throw on an empty
    // builder, so it needs this guard.
    if (listedObjects.length > 0) {
      for (final ListedObjects lo : listedObjects) {
        builder.append(lo.getListedObjects()).append(SEPARATOR);
      }

      // Drops the trailing separator. For example, Countries and Regions give "countries;regions".
      builder.deleteCharAt(builder.length() - 1);
    }

    return builder.toString();
  }
}
