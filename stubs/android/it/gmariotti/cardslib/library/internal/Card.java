// Stand-in for the card library it.gmariotti.cardslib, which no registry serves: a card that a
// CardViewNative shows. Only the members this app calls.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    /** The context the card's views are made with. */
    protected Context v;
    private boolean clickable = true;

    public Card(Context context) {
        v = context;
    }

    /** Whether the card as a whole takes taps; its rows take their own. */
    public void a(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }
}
