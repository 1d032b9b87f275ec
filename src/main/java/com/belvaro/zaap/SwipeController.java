/*
 * Lets the user drag list rows sideways with no lasting effect. Dragging to reorder is switched
 * off, and swipe completion is set out of reach, so the row always settles back.
 */
package com.belvaro.zaap;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Card swiping for the lists of ChooseTypeActivity, PickProjectActivity and ProjectDetailActivity.
 * A card follows the finger sideways and goes back in place when let go; nothing is removed.
 */
public class SwipeController extends ItemTouchHelper.Callback {

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // A drag flag of 0 turns off reordering, so only left and right swipes are tracked.
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    // No distance or fling completes a swipe, so the card always returns.
    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return Float.MAX_VALUE;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return Float.MAX_VALUE;
    }

    /**
     * Left empty, because with the limits above no swipe completes.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
