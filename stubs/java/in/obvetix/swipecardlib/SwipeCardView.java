/*
 * Stand-in for the card stack view of the swipecardlib library, which no package registry serves:
 * only what the app calls. It shows the adapter's item at its position as the top card, throws it
 * left, right or up, and follows a finger that drags it.
 */
package in.obvetix.swipecardlib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class SwipeCardView extends FrameLayout {

    public interface OnCardFlingListener {
        void onCardExitLeft(Object dataObject);

        void onCardExitRight(Object dataObject);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onScroll(float scrollProgressPercent);

        void onCardExitTop(Object dataObject);

        void onCardExitBottom(Object dataObject);
    }

    public interface OnItemClickListener {
        void onItemClicked(int itemPosition, Object dataObject);
    }

    private static final int LEFT = 0, RIGHT = 1, TOP = 2, BOTTOM = 3;

    private Adapter adapter;
    /**
     * The adapter position of the top card. It stays across a new adapter or new data: it counts
     * the cards that have left.
     */
    private int position;
    private View topCard;
    private final int[] indicators = new int[4];
    private OnCardFlingListener flingListener;
    private OnItemClickListener itemClickListener;
    private float downX, downY;
    private boolean dragging;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showTopCard();
        }

        @Override
        public void onInvalidated() {
            showTopCard();
        }
    };

    public SwipeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        showTopCard();
    }

    public void setFlingListener(OnCardFlingListener flingListener) {
        this.flingListener = flingListener;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The id of the view in a card that shows while the card leaves to the left.
     */
    public void setLeftImage(int id) {
        indicators[LEFT] = id;
    }

    public void setRightImage(int id) {
        indicators[RIGHT] = id;
    }

    public void setTopImage(int id) {
        indicators[TOP] = id;
    }

    public void throwLeft() {
        exit(LEFT);
    }

    public void throwRight() {
        exit(RIGHT);
    }

    public void throwTop() {
        exit(TOP);
    }

    private void showTopCard() {
        if (topCard != null)
            removeView(topCard);
        topCard = null;
        int count = adapter == null ? 0 : adapter.getCount();
        if (position < count) {
            topCard = adapter.getView(position, null, this);
            addView(topCard, 0);
        }
        if (flingListener != null)
            flingListener.onAdapterAboutToEmpty(Math.max(0, count - position));
    }

    private void exit(int side) {
        if (topCard == null)
            return;
        final View card = topCard;
        topCard = null;
        View indicator = side == BOTTOM ? null : card.findViewById(indicators[side]);
        if (indicator != null)
            indicator.setVisibility(VISIBLE);
        float distance = Math.max(getWidth(), getHeight());
        card.animate().translationX(side == LEFT ? -distance : side == RIGHT ? distance : card.getTranslationX())
                .translationY(side == TOP ? -distance : side == BOTTOM ? distance : card.getTranslationY())
                .alpha(0).setDuration(300).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(card);
                    }
                });
        Object item = adapter.getItem(position++);
        if (flingListener != null) {
            if (side == LEFT)
                flingListener.onCardExitLeft(item);
            else if (side == RIGHT)
                flingListener.onCardExitRight(item);
            else if (side == TOP)
                flingListener.onCardExitTop(item);
            else
                flingListener.onCardExitBottom(item);
        }
        showTopCard();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (topCard == null)
            return false;
        float dx = event.getX() - downX, dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging |= Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                topCard.setTranslationX(dx);
                topCard.setTranslationY(dy);
                if (flingListener != null)
                    flingListener.onScroll(Math.max(-1f, Math.min(1f, dx / limit(getWidth()))));
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClicked(position, adapter.getItem(position));
                } else if (dx > limit(getWidth()))
                    exit(RIGHT);
                else if (dx < -limit(getWidth()))
                    exit(LEFT);
                else if (dy < -limit(getHeight()))
                    exit(TOP);
                else if (dy > limit(getHeight()))
                    exit(BOTTOM);
                else
                    topCard.animate().translationX(0).translationY(0).setDuration(200);
                return true;
            case MotionEvent.ACTION_CANCEL:
                topCard.animate().translationX(0).translationY(0).setDuration(200);
                return true;
        }
        return false;
    }

    /**
     * How far a card must be dragged to leave: a third of the view.
     */
    private static float limit(int size) {
        return size / 3f;
    }
}
