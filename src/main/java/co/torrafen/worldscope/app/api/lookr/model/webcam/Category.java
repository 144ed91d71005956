package co.torrafen.worldscope.app.api.lookr.model.webcam;

import co.torrafen.worldscope.app.api.lookr.model.Property;

/**
 *  <p>Represents a webcam category and the number of webcams in it. Same JSON shape (id, name, count) as Property.</p>
 */
public class Category extends Property {
}
