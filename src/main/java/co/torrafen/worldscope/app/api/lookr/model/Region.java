package co.torrafen.worldscope.app.api.lookr.model;

/**
 *  <p>Represents a region (id holds its code, "HR.21") and the number of webcams in it. Same JSON shape (id, name, count) as Property.</p>
 */
public class Region extends Property {
}
