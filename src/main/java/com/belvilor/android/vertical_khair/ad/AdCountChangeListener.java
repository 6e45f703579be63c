/*
 * Single-method callback interface for objects that track an advertisement count.
 */
package com.belvilor.android.vertical_khair.ad;

public interface AdCountChangeListener {
	
	//广告计数器减1
	public void adCountReduce();
}
