/*
 * Stand-in for the tag view group of the androidtagview library, which no package registry
 * serves: only what the app calls. Each added tag is a small text view, laid out in rows that
 * wrap; the colours set apply to the tags added after them.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TagContainerLayout extends ViewGroup {
    private int tagBackgroundColor = 0xFFEEEEEE, borderColor = 0xFF888888, tagTextColor = 0xFF000000;
    private final int gap;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = Math.round(6 * context.getResources().getDisplayMetrics().density);
    }

    public void setTagBackgroundColor(int color) {
        tagBackgroundColor = color;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setTagTextColor(int color) {
        tagTextColor = color;
    }

    public void addTag(String text) {
        TextView tag = new TextView(getContext());
        tag.setText(text);
        tag.setTextColor(tagTextColor);
        tag.setPadding(gap * 2, gap, gap * 2, gap);
        GradientDrawable background = new GradientDrawable();
        background.setColor(tagBackgroundColor);
        background.setStroke(Math.max(1, gap / 4), borderColor);
        background.setCornerRadius(gap * 3);
        tag.setBackground(background);
        addView(tag);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
        int height = place(width, false);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /**
     * Puts the tags left to right, starting a new row where one does not fit; returns the height.
     */
    private int place(int width, boolean layout) {
        int x = gap, y = gap, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View tag = getChildAt(i);
            int w = tag.getMeasuredWidth(), h = tag.getMeasuredHeight();
            if (x > gap && x + w + gap > width) {
                x = gap;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            if (layout)
                tag.layout(x, y, x + w, y + h);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
        return y + rowHeight + gap;
    }
}
