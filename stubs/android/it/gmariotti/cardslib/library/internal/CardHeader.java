// Stand-in for the card library's header (see Card): its layout, inflated by the CardViewNative,
// is bound by a(View).
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    /** The title. */
    public String A;
    private final int layoutId;

    public CardHeader(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /** Binds the inflated header layout. */
    public void a(View view) {
    }
}
