/*
 * Reserves a gap after every adapter item except the last and paints the divider drawable into it.
 * getItemOffsets sizes the gap from the drawable's intrinsic height below the item when vertical,
 * or its intrinsic width to the right for any other orientation. onDraw then sets the drawable's
 * bounds over that same gap for each attached child and draws it.
 */
package com.renvanor.viewhelper.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a drawable between the rows of a list (below each row but the last, or right of it for a
 * HORIZONTAL list), its intrinsic height (width) apart.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One drawable serves all rows, so its bounds are reset before every draw.
     */
    private final Drawable divider;
    private final int orientation;

    public DividerItemDecoration(Context context, int orientation, int drawableRes) {
        this.divider = context.getDrawable(drawableRes);
        this.orientation = orientation;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int last = state.getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The last item has no gap (see getItemOffsets), so it gets no divider.
            if (parent.getChildAdapterPosition(child) >= last) {
                continue;
            }
            if (orientation == LinearLayout.VERTICAL) {
                // Adding the translation keeps the divider with a row that an item animation is
                // moving.
                int top = child.getBottom() + Math.round(child.getTranslationY());
                // Spans the parent's width inside its horizontal padding.
                divider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + Math.round(child.getTranslationX());
                divider.setBounds(left, parent.getPaddingTop(),
                        left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The last item gets an empty offset; in a 10-item list that is position 9.
        if (parent.getChildAdapterPosition(view) >= state.getItemCount() - 1) {
            outRect.setEmpty();
        } else if (orientation == LinearLayout.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
