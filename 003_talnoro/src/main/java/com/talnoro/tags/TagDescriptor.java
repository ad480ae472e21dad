package com.talnoro.tags;

import javax.swing.Icon;

/** How a kind of tag is shown: its label, icon and sort priority, and whether the user may edit it. */
public interface TagDescriptor {

	String getName();

	Icon getIcon();

	int getPriority();

	boolean isEditable();
}
