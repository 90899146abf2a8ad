package com.quaneno.oa.biz.oa.biz.todo;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaneno.oa.biz.oa.api.bean.TodoCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CardStackLayout extends FrameLayout {
    /**
     * Holds the list given to setData itself, not a copy; its size sets how many tabs the height
     * math reserves.
     */
    private List<TodoCard> cards = new ArrayList<>();
    /**
     * Holds every card except topCard; layoutStack sorts it by tag and gives each card an offset
     * by its list position.
     */
    private List<CardView> stackedCards = new ArrayList<>();
    /**
     * The expanded card, left untranslated at offset 0; null until setData has added at least one
     * card.
     */
    private CardView topCard;
    private int topIndex;

    public CardStackLayout(@NonNull Context context) {
        super(context);
    }

    public CardStackLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reloads page 1 of the top card's list; does nothing before any data is set.
     */
    public void refreshTopCard() {
        if (topCard == null) return;

        topCard.refresh();
    }

    public CardStackLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void reorderByTypes(int[] types) {
        if (types == null) {
            return;
        }
        if (stackedCards == null) {
            return ;
        }
        // For each position i, the card whose type equals types[i] gets tag i and child index i.
        // Cards whose type is absent from the array keep their old tags. A type repeated in the
        // array moves the same card again, so its last position wins.
        for (int i = 0; i < types.length; i++) {
            if (topCard != null && types[i] == topCard.getTodoCard().type) {
                topCard.setTag(i);
                removeView(topCard);
                // Removing and re-adding at index i moves the child to drawing position i, or to the
                // end when i is past the last child.
                addView(topCard, Math.min(i, getChildCount()));
                continue;
            }
            for (CardView cardView : stackedCards) {
                if (cardView.getTodoCard() != null && types[i] ==
                        cardView.getTodoCard().type) {
                    cardView.setTag(i);
                    removeView(cardView);
                    addView(cardView, Math.min(i, getChildCount()));
                    break;
                }
            }
        }
        final int height = getMeasuredHeight();
        // Same derivation as in setData; the cast to int happens before multiplying by the card
        // count minus one.
        final int itemHeight = height
                - ((cards.size() - 1) * (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                65, getResources().getDisplayMetrics()))
                - 0;
        final int tabHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
        // Only stacked cards move here; the returned offset is ignored because topCard is not in
        // stackedCards, so the top card stays where it is.
        layoutStack(itemHeight, 0, tabHeight);
    }

    public CardStackLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setData(List<TodoCard> cards) {
        if (cards == null) {
            this.cards.clear();
        } else {
            this.cards = cards;
        }

        // Views are rebuilt from scratch on every call; old CardViews and their listeners are
        // detached.
        stackedCards.clear();
        removeAllViews();
        final int height = getMeasuredHeight();
        final int tabHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
        // Leaves one 65dp tab for every card but the top one. Example: measured height 1000px, 3
        // cards, density 2 (65dp = 130px) gives 1000 - 2*130 = 740.
        final int itemHeight = height
                - ((this.cards.size() - 1) * (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                65, getResources().getDisplayMetrics()))
                - 0;
        for (int i = 0; i < this.cards.size(); i++) {
            final CardView card = new CardView(getContext());
            // The listener captures itemHeight and tabHeight as computed on this call, not
            // recomputed on click.
            final int index = i;
            card.setData(cards.get(i));
            card.setHeaderClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the card that is already expanded does nothing.
                    if (topCard == card) {
                        return;
                    }
                    // The order matters: the new top leaves the stack and the old top joins it
                    // before layoutStack runs, while topCard still names the old card. So
                    // layoutStack skips the old card and returns its slot, which animateTo then
                    // animates to instead of jumping; topCard changes only afterwards.
                    animateToTop(card);
                    stackedCards.remove(card);
                    stackedCards.add(topCard);
                    int end = layoutStack(itemHeight, 0, tabHeight);
                    animateTo(topCard, end);
                    topCard = card;
                    topIndex = index;
                }
            });

            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            // Card 0 stays at 0 as the first top card; card i > 0 goes to itemHeight +
            // (i-1)*tabHeight, the same formula layoutStack uses at position i-1. With the numbers
            // above: 740 and 870.
            if (i > 0) {
                card.setTranslationY(itemHeight
                        + 0
                        + ((i - 1) * tabHeight));
            }
            card.setLayoutParams(lp);
            // The tag is the card's original position; the sort in layoutStack casts it to int.
            card.setTag(i);
            addView(card, i);

            if (i == 0) {
                topCard = card;
            } else {
                stackedCards.add(card);
            }
        }
    }

    // Positions the stacked cards by tag order and returns the offset reserved for the current top card.
    private int layoutStack(int height, int padding, int topHeight) {
        // Orders ascending by tag, so the stacked positions follow setData order or the order from
        // reorderByTypes.
        Collections.sort(stackedCards, new Comparator<CardView>() {
            @Override
            public int compare(CardView cardView, CardView cardView1) {
                if ((int) cardView.getTag() > (int) cardView1.getTag()) {
                    return 1;
                } else if ((int) cardView.getTag() < (int) cardView1.getTag()) {
                    return -1;
                }
                return 0;
            }
        });
        // Stays 0 if topCard is not in the list, as when called from reorderByTypes.
        int end = 0;
        for (int i = 0; i < stackedCards.size(); i++) {
            if (stackedCards.get(i) == topCard) {
                end = height
                        + padding
                        + i * topHeight;
            } else {
                stackedCards.get(i).setTranslationY(height
                        + padding
                        + i * topHeight);
            }
        }
        return end;
    }

    /**
     * Both animations run 500ms; the top card ends at offset 0.
     */
    private void animateToTop(CardView card) {
        ObjectAnimator animY = ObjectAnimator.ofFloat(card, "translationY", 0);
        animY.setDuration(500);
        animY.start();
    }

    private void animateTo(CardView card, int value) {
        ObjectAnimator animY = ObjectAnimator.ofFloat(card, "translationY", value);
        animY.setDuration(500);
        animY.start();
    }
}
