/*
 * Builds a Google Static Maps image URL from a center, size, zoom, optional image format and
 * markers. Callers set up a Builder, whose constructor rejects sizes over 640 pixels, and call
 * build. getUrl then assembles the query string from the built object's fields. The Builder has
 * setters only for format and markers, so every Map it builds keeps maptype at default_maptype and
 * language at null.
 */
package co.torrafen.worldscope.app.lib;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Map
{
  private final double         latitude;
  private final double         longitude;
  private final int            width;
  private final int            height;
  private final int            zoom;
  private final format_enum    format;
  private final maptype_enum   maptype;
  private final String         language;
  private final List<Point>    markers;

  public static enum markersize_enum
  {
    tiny,
    mid,
    small
  }

  public static enum maptype_enum
  {
    default_maptype,
    roadmap,
    satellite,
    terrain,
    hybrid
  }

  public static enum format_enum
  {
    default_format,
    png8,
    png32,
    gif,
    jpg,
    jpg_baseline
  }

  private Map(final Builder builder) {
    this.latitude = builder.latitude;
    this.longitude = builder.longitude;
    this.width = builder.width;
    this.height = builder.height;
    this.zoom = builder.zoom;
    this.format = builder.format;
    this.maptype = builder.maptype;
    this.language = builder.language;
    // The marker list is shared with the Builder, not copied, so markers added to the Builder
    // after build also appear in this Map's URL.
    this.markers = builder.markers;
  }

  public String getUrl() {
    final StringBuilder url = new StringBuilder();

    // Locale.US keeps '.' as the decimal separator. %f prints six decimals, so a center of
    // 48.2,16.37 becomes center=48.200000,16.370000.
    url.append(String.format(Locale.US, "http://maps.google.com/maps/api/staticmap?sensor=true&center=%f,%f&zoom=%d&size=%dx%d", latitude, longitude, zoom, width, height));

    if (format != format_enum.default_format) {
      String formatS = null;
      // jpg_baseline becomes "jpg-baseline" because an enum name cannot contain '-'.
      switch (format) {
      case png8:
        formatS = "png8";
        break;
      case png32:
        formatS = "png32";
        break;
      case gif:
        formatS = "gif";
        break;
      case jpg:
        formatS = "jpg";
        break;
      case jpg_baseline:
        formatS = "jpg-baseline";
        break;

      }

      url.append("&format=" + formatS);
    }

    // Skipped for default_maptype. Because the Builder never changes maptype, this branch never
    // runs for Maps it builds.
    if (maptype != maptype_enum.default_maptype) {
      String maptypeS = null;
      switch (maptype) {
      case roadmap:
        maptypeS = "roadmap";
        break;
      case satellite:
        maptypeS = null;
        break;
      case terrain:
        maptypeS = "terrain";
        break;
      case hybrid:
        maptypeS = "hybrid";
        break;

      }

      url.append("&maptype=" + maptypeS);
    }

    // Never taken for Builder-made Maps, whose language is always null.
    if (language != null) {
      url.append("&language=" + language);
    }

    // Each marker is printed as lat,lon|, and the trailing '|' is removed. A marker at 48.2,16.37
    // is stored as (48200000, 16370000) and printed as 48.200000,16.370000.
    if (markers.size() > 0) {
      url.append("&markers=");

      // marker coordinates are stored as micro-degrees
      for (final Point m : markers) {

        url.append(String.format(Locale.US, "%f,%f|", m.x / 1E6, m.y / 1E6));
      }
      url.deleteCharAt(url.length() - 1);
    }

    return url.toString();
  }

  public static class Builder
  {
    private final double         latitude;
    private final double         longitude;
    private final int            width;
    private final int            height;
    private final int            zoom;
    private final maptype_enum   maptype    = maptype_enum.default_maptype;
    private format_enum          format     = format_enum.default_format;
    private final String         language   = null;
    private final List<Point>    markers    = new ArrayList<Point>();

    /**
     * Only the upper bound is checked: 640x640 passes, while 641x100 throws.
     */
    public Builder(final double latitude, final double longitude, final int width, final int height, final int zoom) {
      if (width > 640 || height > 640)
        throw new IllegalArgumentException("illegal width or height (" + width + "X" + height + ")");
      this.latitude = latitude;
      this.longitude = longitude;
      this.width = width;
      this.height = height;
      this.zoom = zoom;
    }

    public Builder format(final format_enum format) {
      this.format = format;

      return this;
    }

    public Builder marker(final double latitude, final double longitude) {
      // Keeps x = latitude and y = longitude in millionths of a degree. The int cast truncates
      // toward zero and drops digits past the sixth decimal. 180E6 is below 2^31, so any valid
      // coordinate fits in an int.
      markers.add(new Point((int) (latitude * 1E6), (int) (longitude * 1E6)));

      return this;
    }

    public Map build() {
      return new Map(this);
    }
  }
}
