package com.talnoro.tags.extensions;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.TagMenu;

import java.util.Collection;

/** Adds menus of its own tags (such as data model tags) to the tag picker of a store. */
public interface ITagPickerMenuProvider {

	/** The menus for the store, or null where there are none. */
	Collection<TagPickerMenu> getTagPickerMenus(TagDataStore tds, TagMenu.TagMenuItemListenerFactory listenerFactory);
}
