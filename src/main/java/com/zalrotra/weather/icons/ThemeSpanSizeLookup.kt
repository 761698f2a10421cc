package com.zalrotra.weather.icons

import androidx.recyclerview.widget.GridLayoutManager

/** Each theme row takes one span of the grid. */
class ThemeSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    /**
     * Every position takes one span, so spanCount themes share each line.
     */
    override fun getSpanSize(position: Int): Int = 1
}
