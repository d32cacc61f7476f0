// Stand-in for the DragSortListView library (com.mobeta.android.dslv), written for this app;
// it is not the real library.
package com.mobeta.android.dslv;

/**
 * Drop listener: told when a dragged row is let go at another position.
 */
public interface k {
	/**
	 * Called only when sorting is enabled and from != to.
	 */
	void a_(int from, int to);
}
