// Stand-in for the card library's card view (see Card): shows a CardWithList's header and rows.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        setClickable(card.isClickable());
        if (!(card instanceof CardWithList))
            return;
        CardWithList list = (CardWithList) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (list.getHeader() != null) {
            View header = inflater.inflate(list.getHeader().getLayoutId(), this, false);
            list.getHeader().a(header);
            addView(header);
        }
        for (final CardWithList.ListObject item : list.getItems()) {
            View row = list.a(item, inflater.inflate(list.d(), this, false));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.getListener() != null)
                        item.getListener().a(item);
                }
            });
            addView(row);
        }
    }

    public void replaceCard(Card card) {
        setCard(card);
    }
}
