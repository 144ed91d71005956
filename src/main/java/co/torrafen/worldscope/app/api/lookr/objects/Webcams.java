package co.torrafen.worldscope.app.api.lookr.objects;

/**
 * A class for request 'Webcam' objects. Webcam object can combine different parts represented with constants.
 */
public class Webcams extends ListedObjects {

  public @interface Part {
  }

  /** basic webcam parts */
  public static final String PART_BASIC = "basic";
  /** category webcam parts */
  public static final String PART_CATEGORY = "category";
  /** image webcam parts */
  public static final String PART_IMAGE = "image";
  /** location webcam parts */
  public static final String PART_LOCATION = "location";
  /** map webcam parts */
  public static final String PART_MAP = "map";
  /** property webcam parts */
  public static final String PART_PROPERTY = "property";
  /** statistics webcam parts */
  public static final String PART_STATISTICS = "statistics";
  /** timelaps webcam parts */
  public static final String PART_TIMELAPS = "timelapse";
  /** url webcam parts */
  public static final String PART_URL = "url";
  /** user webcam parts */
  public static final String PART_USER = "user";
  /** player webcam parts */
  public static final String PART_PLAYER = "player";

  /** All parts are requested by default */
  public static String[]     DEFAULT_PARTS = new String[] { PART_BASIC, PART_CATEGORY, PART_IMAGE, PART_LOCATION, PART_MAP, PART_PROPERTY,
      PART_STATISTICS, PART_TIMELAPS, PART_URL, PART_USER, PART_PLAYER };

  private static final char  PARTS_SEPARATOR = ',';
  private static final char  SEPARATOR       = ':';

  private final String[]     parts;

  /**
   * Parts are written in the order given, and duplicates are kept.
   */
  public Webcams(@Part final String... parts) {
    this.parts = parts;
  }

  @Override
  public String getListedObjects() {
    final StringBuilder builder = new StringBuilder().append("webcams");
    // With no parts the token is plain "webcams", with no ':' suffix.
    if (parts.length > 0) {
      builder.append(SEPARATOR);

      for (final String part : parts) {
        builder.append(part).append(PARTS_SEPARATOR);
      }
      // Drops the last ','. For example, parts basic and url give "webcams:basic,url".
      builder.deleteCharAt(builder.length() - 1);
    }

    return builder.toString();
  }

}
