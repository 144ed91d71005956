package co.torrafen.worldscope.app.api.lookr.model;

/**
 *  <p>Represents a continent (id holds its code, "EU") and the number of webcams in it. Same JSON shape (id, name, count) as Property.</p>
 */
public class Continent extends Property {
}
