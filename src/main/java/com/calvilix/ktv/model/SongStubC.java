/*
 * Empty class in the model package, with no fields or methods.
 */
package com.calvilix.ktv.model;

public class SongStubC {
}
