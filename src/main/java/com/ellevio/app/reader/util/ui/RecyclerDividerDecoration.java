/*
 * Draws the theme's list divider under each visible RecyclerView child and reserves room for it
 * through item offsets. The constructor loads the divider drawable once, and onDraw and
 * getItemOffsets both read it. onDraw always paints horizontal strips below children whatever the
 * orientation. The orientation only decides whether getItemOffsets reserves space at the bottom
 * (1) or on the right (0).
 */
package com.ellevio.app.reader.util.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class RecyclerDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Taken from the theme's listDivider attribute; both onDraw and getItemOffsets dereference it,
     * so they depend on the theme supplying one.
     */
    private Drawable mDivider;

    // 0: horizontal list, 1: vertical list
    private int mOrientation;

    /**
     * Shifts only the drawn divider's left edge; getItemOffsets ignores it, so item spacing is
     * unchanged.
     */
    private int mLeftMargin;

    public RecyclerDividerDecoration(Context context) {

        final TypedArray styledAttributes = context.obtainStyledAttributes(
                new int[] { android.R.attr.listDivider });
        mDivider = styledAttributes.getDrawable(0);
        // The TypedArray is recycled only after the drawable has been read from it.
        styledAttributes.recycle();

        mOrientation = 1;

        mLeftMargin = 0;
    }

    public void setLeftMargin(int value) {
        mLeftMargin = value;
    }

    /**
     * Accepts only 0 or 1 and throws IllegalArgumentException otherwise; the new value affects
     * offsets only from the next layout pass.
     */
    public void setOrientation(int orientation) throws Exception {

        if (orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException("setOrientation() - Invalid parameter");
        }

        mOrientation = orientation;
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        final int left = parent.getPaddingLeft() + mLeftMargin;
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: a child with bottom 100 and bottomMargin 4, and a divider 2 pixels high,
            // gives a strip from y 104 to 106.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Orientation 1 reserves the divider's height below each item, which is the space onDraw
        // paints into; orientation 0 reserves its width on the right.
        if (mOrientation == 1) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
