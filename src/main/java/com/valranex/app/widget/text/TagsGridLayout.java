package com.valranex.app.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cc.emu.res.R;

import com.valranex.app.listener.OnItemClickListener;

/**
 * Flow layout that wraps children into rows. horizontalSpacing is used as the gap between rows and
 * as the top inset; verticalSpacing as the gap between items in a row.
 */
public abstract class TagsGridLayout<T> extends LinearLayout {

    protected int horizontalSpacing = 0;
    protected int verticalSpacing = 0;

    protected int contentHeight = 0;
    protected int currentPosition = 0;

    protected boolean hasTopPadding = true;

    protected int currentLineWidth = 0;
    protected int currentHeight = 0;

    protected int maxLines = Integer.MAX_VALUE;
    protected int currentLines = 0;

    protected boolean itemFullWidth = false;

    protected OnItemClickListener<T> onItemClickListener = null;
    private LinesListener linesListener = null;

    public interface LinesListener {
        void onLinesLaidOut(int currentLines, int maxLines);
    }

    public TagsGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTagsGridView);
        horizontalSpacing = a.getDimensionPixelOffset(R.styleable.CustomTagsGridView_CustomTagsGridView_horizontalSpacing, 0);
        verticalSpacing = a.getDimensionPixelOffset(R.styleable.CustomTagsGridView_CustomTagsGridView_verticalSpacing, 0);
        itemFullWidth = a.getBoolean(R.styleable.CustomTagsGridView_CustomTagsGridView_item_full, false);
        a.recycle();
    }

    public void setItemFullWidth(boolean fullWidth) {
        itemFullWidth = fullWidth;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public void setMaxLines(int max) {
        this.maxLines = max;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int xPos = getPaddingLeft();
        // Wraps against the current width, independently of onMeasure. Unlike onMeasure, this loop
        // does not stop at maxLines.
        int yPos = hasTopPadding ? horizontalSpacing : 0;
        final int realWidth = getRealWidth();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getMeasuredWidth() + xPos > getPaddingLeft() + realWidth) {
                xPos = getPaddingLeft();
                // A new row starts below the wrapping child's own height, not the tallest child of
                // the previous row.
                yPos += child.getMeasuredHeight() + horizontalSpacing;
            }
            // Ends as the bottom of the last child plus one row gap.
            contentHeight = yPos + child.getMeasuredHeight() + horizontalSpacing;

            child.layout(xPos, yPos, xPos + child.getMeasuredWidth(), yPos + child.getMeasuredHeight());
            xPos += child.getMeasuredWidth() + verticalSpacing;
        }

        if (linesListener != null) {
            // currentLines comes from the last measure pass.
            linesListener.onLinesLaidOut(currentLines, maxLines);
        }
    }

    public void setHasTopPadding(boolean hasTopPadding) {
        this.hasTopPadding = hasTopPadding;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured width is always the spec size, whatever the mode.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int availableWidth = maxWidth - getPaddingLeft() - getPaddingRight();
        currentLineWidth = 0;
        // Height starts with the top inset, gains the first child's height at index 0, then
        // spacing plus height for each new row.
        currentHeight = hasTopPadding ? horizontalSpacing : 0;
        currentLines = 0;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View view = getChildAt(i);
            view.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
            currentHeight = (i == 0 ? currentHeight + view.getMeasuredHeight() : currentHeight);

            final boolean isOutOfBounds = (currentLineWidth + view.getMeasuredWidth()) > availableWidth;
            if (isOutOfBounds) {
                // Counts wraps, so a single row leaves currentLines at 0.
                currentLines++;
                // Stops before starting row maxLines+1. With maxLines 2 the third row's first
                // child triggers this: currentLines becomes 3 if more children follow, 2 if it is
                // the last.
                if (currentLines >= maxLines) {
                    currentLines += (i != getChildCount() - 1 ? 1 : 0);
                    break;
                }
                // An empty row that still overflows means the child alone is wider than the row;
                // it is forced to exactly the row width.
                if (currentLineWidth == 0) {
                    handleRowStart(view, i, count, availableWidth);
                } else {
                    handleRowWrap(view, i, count, availableWidth);
                }
                continue;
            }
            addToRow(view, i, count, availableWidth);
        }
        setMeasuredDimension(maxWidth, currentHeight);
    }

    /**
     * Called when the view is first and must be placed in a new row.
     *
     * @param view           the view which will start the row.
     * @param index          the index of the view.
     * @param availableWidth the maximum width available to fill.
     * @param count          the total number of views.
     */
    protected void handleRowStart(View view, int index, int count, int availableWidth) {
        //Fill the row with this first view.
        measureExactWidth(view, availableWidth);
        currentLineWidth = 0;
        //Only if this isn't the first view add the spacing on top.
        currentHeight = index > 0 ? currentHeight + horizontalSpacing + view.getMeasuredHeight() : currentHeight;
    }

    /**
     * Called when the {@code view} will not fit in the current row and must add
     * a new row.
     *
     * @param view           the view which will cause the row wrapping.
     * @param index          the index of the view.
     * @param availableWidth the maximum width available to fill.
     * @param count          the total number of views.
     */
    protected void handleRowWrap(View view, int index, int count, int availableWidth) {
        if (index > 0) {
            // The previous row's last child absorbs the leftover space. Example: available 300,
            // items 100 and 120 with spacing 15 give currentLineWidth 250; the others take 115, so
            // the 120 item is widened to 185.
            if (itemFullWidth) {
                View prevView = getChildAt(index - 1);
                final int prevWidth = prevView.getMeasuredWidth();
                final int currentWidth = currentLineWidth - prevWidth - verticalSpacing;
                final int availableExtra = availableWidth - currentWidth;
                measureExactWidth(prevView, availableExtra);
            }
            // Height grows by one row gap plus the new row's first child.
            currentHeight += (horizontalSpacing + view.getMeasuredHeight());
        }
        currentLineWidth = 0;
        // Rechecked against an empty row; a child wider than the whole row goes through
        // handleRowStart.
        if (currentLineWidth + view.getMeasuredWidth() > availableWidth) {
            handleRowStart(view, index, count, availableWidth);
        } else {
            addToRow(view, index, count, availableWidth);
        }
    }

    /**
     * Called to add a {@code view} in the current row.
     *
     * @param view           the view to be added in the row.
     * @param index          the index of the view.
     * @param availableWidth the maximum width available to fill.
     * @param count          the total number of views.
     */
    protected void addToRow(View view, int index, int count, int availableWidth) {
        // The last child fills the rest of its row; the row width is not advanced because nothing
        // follows.
        if (index == count - 1 && itemFullWidth) {
            final int availableExtra = availableWidth - currentLineWidth;
            measureExactWidth(view, availableExtra);
            return;
        }
        // currentLineWidth includes one spacing after each placed item, so the fit test already
        // counts the gap before the next item.
        currentLineWidth += view.getMeasuredWidth() + verticalSpacing;
    }

    /**
     * Measures the {@code view} so that its final width is exactly
     * the value of {@code width}.
     *
     * @param view  the view to measure precisely.
     * @param width the exact width of the view.
     */
    protected void measureExactWidth(View view, int width) {
        // Height is pinned to the previous measurement so only the width changes.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    public int getRealWidth() {
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }

    public int getContentHeight() {
        return contentHeight;
    }


    /**
     * Deselects the old child before selecting the new one; an out-of-range index is stored but
     * selects nothing.
     */
    public void setSelection(int index) {
        setHomeTabSelect(false);
        currentPosition = index;
        setHomeTabSelect(true);
    }

    public void setHomeTabSelect(boolean select) {
        if (currentPosition >= 0 && currentPosition < getChildCount()) {
            View tab = getChildAt(currentPosition);
            tab.setSelected(select);
        }
    }

    public int getCurrentLines() {
        return currentLines;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    public void setOnCustomTagsGridViewListener(LinesListener listener) {
        linesListener = listener;
    }
}
