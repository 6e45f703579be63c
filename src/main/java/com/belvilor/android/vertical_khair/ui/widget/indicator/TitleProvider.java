/*
 * Supplies the title text for the page at a position.
 */
package com.belvilor.android.vertical_khair.ui.widget.indicator;

public interface TitleProvider {
	public String getTitle(int position);
}
