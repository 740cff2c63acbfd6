// Stand-in for the card library's list card (see Card): a header and one row per item, each row
// inflated from d() and bound by a(item, view); a tap on a row calls its item's listener.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.ArrayList;
import java.util.List;

public abstract class CardWithList extends Card {
    private CardHeader header;
    private List<ListObject> items = new ArrayList<ListObject>();

    public CardWithList(Context context) {
        super(context);
    }

    /** Builds the card: header, settings, then items. */
    public void w() {
        header = a();
        b();
        items = c();
    }

    protected abstract CardHeader a();

    protected abstract void b();

    protected abstract List<ListObject> c();

    /** Binds one item to its row view and returns it. */
    public abstract View a(ListObject item, View view);

    /** The row layout. */
    public abstract int d();

    public CardHeader getHeader() {
        return header;
    }

    public List<ListObject> getItems() {
        return items;
    }

    public interface ListObject {
        d_2 getListener();
    }

    public static class DefaultListObject implements ListObject {
        private d_2 listener;

        public DefaultListObject(Card parentCard) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }

        @Override
        public d_2 getListener() {
            return listener;
        }
    }

    /** Called with the item whose row is tapped. */
    public interface d_2 {
        void a(ListObject item);
    }
}
