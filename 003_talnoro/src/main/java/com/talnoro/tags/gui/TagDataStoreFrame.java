/*
 * Runs a modal tag picker over a store. The requested types are narrowed by the filter map, a
 * TagDataStorePanel lists them with any preselected names marked, and OK copies the panel's
 * selection into the result before the dialog is disposed. Because the dialog is modal, the method
 * returns only after it closes.
 */
package com.talnoro.tags.gui;

import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagType;
import com.talnoro.utils.genericGUI.BannerPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** The dialog that lets the user pick tags of a store. */
public class TagDataStoreFrame {

	private TagDataStoreFrame() {
	}

	/**
	 * Passes no filter map, so every given type is shown, or every TagType when none is given.
	 */
	public static List<Tag> selectTags(final TagDataStore store, final Component parent, final BannerPanel.BannerBuilder banner, final List<?> preselected, final TagType... types) {
		return selectTags(store, parent, banner, preselected, null, types);
	}

	/**
	 * Shows the tags of the given types (those the filter map turns off left out), with the
	 * preselected names selected. Returns the chosen tags, or null where the user cancelled.
	 */
	public static List<Tag> selectTags(final TagDataStore store, final Component parent, final BannerPanel.BannerBuilder banner, final List<?> preselected, final Map<TagType, Boolean> filters, final TagType... types) {
		final List<TagType> shown = new ArrayList<TagType>();
		// Null or empty types mean all of TagType. For example, types {USER, SYSTEM} with filters
		// {SYSTEM=false} leave only USER; a type missing from the map, or mapped to true, stays.
		for (final TagType type : types == null || types.length == 0 ? TagType.values() : types) {
			if (filters == null || !Boolean.FALSE.equals(filters.get(type))) {
				shown.add(type);
			}
		}
		final TagDataStorePanel panel = TagDataStorePanel.createFilterSpecificPanel(store, shown.toArray(new TagType[shown.size()]));
		if (preselected != null) {
			final List<String> names = new ArrayList<String>();
			for (final Object o : preselected) {
				// Entries may be Tag objects or anything else, and non-tags are matched by their
				// string form. A name that is not listed is simply not selected.
				names.add(o instanceof Tag ? ((Tag) o).getName() : String.valueOf(o));
			}
			panel.setSelectedTags(names);
		}
		final JDialog dialog = new JDialog(parent == null ? null : SwingUtilities.getWindowAncestor(parent), "Select Tags"); //$NON-NLS-1$
		dialog.setModal(true);
		final List<Tag> result = new ArrayList<Tag>();
		// A one-element array lets the lambda set the flag, since captured locals must be
		// effectively final.
		final boolean[] ok = { false };
		final JButton okButton = new JButton("OK"); //$NON-NLS-1$
		okButton.addActionListener(e -> {
			ok[0] = true;
			result.addAll(panel.getSelectedTags());
			dialog.dispose();
		});
		final JButton cancel = new JButton("Cancel"); //$NON-NLS-1$
		cancel.addActionListener(e -> dialog.dispose());
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancel);
		if (banner != null) {
			dialog.add(banner.build(), BorderLayout.NORTH);
		}
		dialog.add(panel, BorderLayout.CENTER);
		dialog.add(buttons, BorderLayout.SOUTH);
		dialog.setSize(600, 400);
		dialog.setLocationRelativeTo(parent);
		// Blocks until the dialog is disposed or hidden. Closing it with the window's close button
		// leaves ok false, so null is returned just as for Cancel.
		dialog.setVisible(true);
		return ok[0] ? result : null;
	}
}
