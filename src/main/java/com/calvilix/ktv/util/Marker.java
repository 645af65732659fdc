/*
 * Empty class with only a no-argument constructor and no fields.
 */
package com.calvilix.ktv.util;

public class Marker {

    public Marker() {}

}
