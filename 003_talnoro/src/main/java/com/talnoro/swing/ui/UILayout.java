package com.talnoro.swing.ui;

/** How a {@link UIComponent} lays out its entries. */
public enum UILayout {
	/** One row an entry: a label beside each property, a titled box round each group. */
	FORM,
	/** One tab an entry, titled by its label. */
	TABS
}
