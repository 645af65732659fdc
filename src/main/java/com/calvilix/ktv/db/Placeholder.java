/*
 * Empty public class in the db package; it has no members.
 */
package com.calvilix.ktv.db;

public class Placeholder {
}
