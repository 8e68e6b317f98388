/*
 * Supplies a display title string for an item position.
 */
package com.bridetix.ui.spec;

public interface TitleProvider {

	public String getTitle(int position);
}
