/*
 * Converts a dp spacing to pixels once, at construction, and gives every item the same inset on
 * all four sides.
 */
package com.lordeza.skyroller;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the given spacing, in dp, around each cell of a list or grid.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
	private final int spacing;

	public SpacingItemDecoration(Context context, float spacingDp) {
		// Example: 4 dp at density 2.625 is 10.5, which rounds to 11 px.
		spacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Neighbouring cells each add their own inset, so the gap between two cells is twice the
		// spacing, against a single spacing at the outer edges.
		outRect.set(spacing, spacing, spacing, spacing);
	}
}
