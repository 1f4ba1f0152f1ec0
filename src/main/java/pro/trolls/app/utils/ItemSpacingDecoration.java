/*
 * Draws a divider drawable across the RecyclerView's padded width just below each visible child.
 * Drawing happens after the children are drawn, so the divider sits on top of them. No space is
 * reserved for it.
 */
package pro.trolls.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import pro.trolls.app.R;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public ItemSpacingDecoration(Context context) {
        // Loaded once here and reused for every child on every draw.
        divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
    }


    // Draws the divider below every child
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent,
                  RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts at the child's bottom edge plus its bottom margin and is as tall
            // as the drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
