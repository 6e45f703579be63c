/*
 * Receives moves of an item between positions and which position to hide.
 */
package com.belvilor.android.vertical_khair.ui.widget.grid;

public interface OnRearrangeListener {
	public abstract void reorderItems(int originalPosition, int newPosition);

	public abstract void setHideItem(int hidePosition);
}
