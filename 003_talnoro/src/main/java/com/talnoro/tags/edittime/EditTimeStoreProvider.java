package com.talnoro.tags.edittime;

import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.TagType;
import com.talnoro.tags.TagUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Asks for the values of the tags that a trial run (of a query, command or function) uses, in a
 * copy of the store, so the run does not change the resource's own tags.
 */
public final class EditTimeStoreProvider {

	private EditTimeStoreProvider() {
	}

	/**
	 * A copy of the template's tags; where the named tags include writable ones, the user first
	 * types their values in a dialog. Null where the user cancelled.
	 */
	public static TagDataStore showEditTimeStore(final TagDataStore template, final UIProperties properties, final Set<String> tagNames) {
		final DefaultTagDataStore store = new DefaultTagDataStore();
		for (final String name : template.getNames()) {
			store.add(template.getType(name) == TagType.SYSTEM ? template.getTag(name) : TagUtils.copyOf(template.getTag(name)));
		}
		if (!TagDataStores.containsMutableTags(store, tagNames)) {
			return store;
		}
		final JDialog dialog = new JDialog(properties.getWindow(), properties.getTitle());
		dialog.setModal(true);
		final JTable table = new JTable(new TagValueTableModel(store, EnumSet.of(TagType.USER), tagNames));
		final boolean[] ok = { false };
		final JButton run = new JButton(properties.getOkText());
		run.addActionListener(e -> {
			if (table.isEditing()) {
				table.getCellEditor().stopCellEditing();
			}
			ok[0] = true;
			dialog.dispose();
		});
		final JButton cancel = new JButton("Cancel"); //$NON-NLS-1$
		cancel.addActionListener(e -> dialog.dispose());
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(run);
		buttons.add(cancel);
		final JLabel description = new JLabel(properties.getDescription());
		description.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		dialog.add(description, BorderLayout.NORTH);
		dialog.add(new JScrollPane(table), BorderLayout.CENTER);
		dialog.add(buttons, BorderLayout.SOUTH);
		dialog.setSize(500, 300);
		dialog.setLocationRelativeTo(properties.getParent());
		dialog.setVisible(true);
		return ok[0] ? store : null;
	}
}
