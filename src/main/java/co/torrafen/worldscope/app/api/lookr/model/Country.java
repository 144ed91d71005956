package co.torrafen.worldscope.app.api.lookr.model;

/**
 *  <p>Represents a country (id holds its ISO code, "HR") and the number of webcams in it. Same JSON shape (id, name, count) as Property.</p>
 */
public class Country extends Property {
}
