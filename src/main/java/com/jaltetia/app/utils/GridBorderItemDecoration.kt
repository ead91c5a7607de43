/*
 * Reserves horizontalWidth on each side and verticalWidth above and below every item, then paints
 * those margins grey. Neighbouring cells each paint their own band, so a line between two cells is
 * twice as thick as a line at the grid's edge.
 */
package com.jaltetia.app.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jaltetia.app.R

/**
 * Draws a border of the given widths around each cell of a grid.
 */
class GridBorderItemDecoration(
    context: Context,
    private val horizontalWidth: Int,
    private val verticalWidth: Int
) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { color = ContextCompat.getColor(context, R.color.grey) }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(horizontalWidth, verticalWidth, horizontalWidth, verticalWidth)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val left = child.left.toFloat()
            val top = child.top.toFloat()
            val right = child.right.toFloat()
            val bottom = child.bottom.toFloat()
            // The side bands span the full height plus the vertical margins, so they also fill the
            // corners. The top and bottom bands span only the child's width. Example: with both
            // widths 1, a child at left 10, top 10, right 110, bottom 60 gets a left band from x 9
            // to 10 covering y 9 to 61.
            canvas.drawRect(left - horizontalWidth, top - verticalWidth, left, bottom + verticalWidth, paint)
            canvas.drawRect(right, top - verticalWidth, right + horizontalWidth, bottom + verticalWidth, paint)
            canvas.drawRect(left, top - verticalWidth, right, top, paint)
            canvas.drawRect(left, bottom, right, bottom + verticalWidth, paint)
        }
    }
}
