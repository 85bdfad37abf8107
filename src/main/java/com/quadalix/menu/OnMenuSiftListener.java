/*
 * Callbacks by which MenuSift tells its owner about opening, closing and row picks, each carrying
 * the menu's tag.
 */
package com.quadalix.menu;

/** Callbacks of MenuSift; menuTag is the tag the menu was built with. */
public interface OnMenuSiftListener {

	void OnSiftMenuOpen(String menuTag);

	void OnSiftMenuClose(String menuTag);

	/** A row of the main list. */
	void OnSiftMenuSeletcted(String menuTag, int position);

	/** A row of the search list. */
	void OnSiftMenuSearchSeletcted(String menuTag, int position);
}
