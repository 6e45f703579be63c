/*
 * Gives the title string shown for a page position.
 */
package com.belvilor.android.vertical_khair.ui.widget.pageindicator;

public interface TitleProvider {
	public String getTitle(int position);
}
