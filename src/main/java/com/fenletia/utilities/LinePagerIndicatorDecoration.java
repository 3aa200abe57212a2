/*
 * Draws one short, round-capped line per adapter item in a strip of fixed height at the bottom of
 * the RecyclerView, over the items. getItemOffsets reserves that strip under every item so the
 * lines sit on empty space. On each draw, onDrawOver reads the item count and the first visible
 * position, centres the row of lines and paints that position's line white and the others
 * translucent white.
 */
package com.fenletia.utilities;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Page indicator for a horizontal, one-item-per-page RecyclerView: one short line per item, drawn
 * in a strip below the items, the line of the page on screen highlighted.
 */
public class LinePagerIndicatorDecoration extends RecyclerView.ItemDecoration {

    /**
     * Density comes from the system resources rather than the view's context; every size below is
     * in dp scaled by it.
     */
    private final float density = Resources.getSystem().getDisplayMetrics().density;
    private final int stripHeight = (int) (16 * density);
    private final float lineLength = 16 * density;
    private final float linePadding = 4 * density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinePagerIndicatorDecoration() {
        paint.setStrokeWidth(2 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0) {
            return;
        }
        // Total row width, e.g. 3 items at density 1: 3*16 + 2*4 = 56 px, so the first line starts
        // at (parentWidth - 56) / 2.
        float width = lineLength * count + linePadding * (count - 1);
        float x = (parent.getWidth() - width) / 2f;
        // Vertical middle of the bottom strip.
        float y = parent.getHeight() - stripHeight / 2f;
        // Requires a LinearLayoutManager. When no item is visible, this position is -1
        // (NO_POSITION) and no line is highlighted.
        int active = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        for (int i = 0; i < count; i++) {
            paint.setColor(i == active ? Color.WHITE : 0x66FFFFFF);
            c.drawLine(x, y, x + lineLength, y, paint);
            x += lineLength + linePadding;
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets the strip as its bottom offset.
        outRect.bottom = stripHeight;
    }
}
