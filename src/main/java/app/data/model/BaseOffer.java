package app.data.model;

/**
 * Common superclass of Dish and OrderLine; it holds no members of its own.
 */
public class BaseOffer {
}
