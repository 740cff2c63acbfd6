/*
 * Plain label and value pair that ForumSessionStore.rows builds from JSON list items.
 */
package com.wellaren.data;

/** One label / value row of a card or a list. */
public final class ProfileRow {
    public String label;
    public String value;
}
