package com.talnoro.tags.extensions;

import com.talnoro.tags.TagDescriptor;
import com.talnoro.utils.genericGUI.menu.TabbedMenu;

/** A menu of tags that a plug-in adds to the tag picker. */
public interface TagPickerMenu {

	TabbedMenu getMenu();

	TagDescriptor getDescriptor();
}
