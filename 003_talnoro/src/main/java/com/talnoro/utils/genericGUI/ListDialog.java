package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import com.google.common.base.Function;

/**
 * A dialog that tells the user something about a list of items, and lists them.
 */
public final class ListDialog {

	private ListDialog() {
	}

	/**
	 * @param toText the text shown for each item.
	 * @return the dialog, ready to be shown.
	 */
	public static <T> JDialog create(Component parent, String title, String text, List<T> items, Function<T, String> toText) {
		GHGenericDialog dialog = new GHGenericDialog(parent, title, GHGenericDialog.CLOSE_ONLY, true);
		JLabel label = new JLabel("<html>" + GeneralGUIUtils.escapeHTMLChars(text) + "</html>");
		label.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		dialog.add(label, BorderLayout.NORTH);
		DefaultListModel<String> model = new DefaultListModel<String>();
		for (T item : items) {
			model.addElement(toText.apply(item));
		}
		dialog.add(new JScrollPane(new JList<String>(model)), BorderLayout.CENTER);
		dialog.pack();
		GeneralGUIUtils.centreOnParent(dialog, parent);
		return dialog;
	}
}
