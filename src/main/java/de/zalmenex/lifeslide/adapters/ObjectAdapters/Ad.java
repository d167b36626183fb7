/*
 * Declares an empty class with no fields or methods.
 */
package de.zalmenex.lifeslide.adapters.ObjectAdapters;

public class Ad {
}
