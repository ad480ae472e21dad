package com.talnoro.tags.gui.components;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/** A text field whose right-click menu inserts tag references ({@code %%name%%}) at the caret. */
public class TagAwareTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	/** The height that lines up a tag-aware field with other controls. */
	public static final int PREFERRED_HEIGHT = 22;

	private TagDataStore m_tagDataStore;

	public TagAwareTextField(final TagDataStore tagDataStore) {
		m_tagDataStore = tagDataStore;
		installPopup(this, () -> createRightClickMenu());
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	public void setTagDataStore(final TagDataStore tagDataStore) {
		m_tagDataStore = tagDataStore;
	}

	/** Shows the text in the given colours, such as a table's selection colours where the field renders a cell. */
	public void overrideColours(final Color background, final Color foreground) {
		setBackground(background);
		setForeground(foreground);
	}

	protected TagMenu createTagMenu(final TagDataStore tagDataStore, final String defaultTagValue) {
		return new TagMenu(tagDataStore, defaultTagValue);
	}

	/** Cut, copy, paste and the tag menu; null where the field is not editable. */
	public JPopupMenu createRightClickMenu() {
		return createMenu(this, isEditable() ? createTagMenu(m_tagDataStore, getSelectedText()) : null, null);
	}

	interface MenuFactory {
		JPopupMenu create();
	}

	/** Shows the menu the factory makes on the platform's popup trigger. */
	static void installPopup(final JTextComponent text, final MenuFactory factory) {
		text.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				show(e);
			}

			@Override
			public void mouseReleased(final MouseEvent e) {
				show(e);
			}

			private void show(final MouseEvent e) {
				if (e.isPopupTrigger()) {
					final JPopupMenu menu = factory.create();
					if (menu != null) {
						menu.show(text, e.getX(), e.getY());
					}
				}
			}
		});
	}

	/** The edit entries, then the tag menu, whose picks are inserted as references at the caret. */
	static JPopupMenu createMenu(final JTextComponent text, final TagMenu tagMenu, final TagAwareTextPaneListener listener) {
		if (!text.isEditable()) {
			return null;
		}
		final JPopupMenu menu = new JPopupMenu();
		menu.add(text.getActionMap().get(DefaultEditorKit.cutAction)).setText("Cut"); //$NON-NLS-1$
		menu.add(text.getActionMap().get(DefaultEditorKit.copyAction)).setText("Copy"); //$NON-NLS-1$
		menu.add(text.getActionMap().get(DefaultEditorKit.pasteAction)).setText("Paste"); //$NON-NLS-1$
		if (tagMenu != null) {
			menu.addSeparator();
			tagMenu.addTagMenuListener(tagName -> {
				insert(text, TagUtils.asTagReference(tagName));
				if (listener != null) {
					listener.tagInserted();
				}
			});
			menu.add(tagMenu);
		}
		return menu;
	}

	/** Replaces the selection (or inserts at the caret) with the text. */
	static void insert(final JTextComponent text, final String insertion) {
		final int start = text.getSelectionStart();
		try {
			text.getDocument().remove(start, text.getSelectionEnd() - start);
			text.getDocument().insertString(start, insertion, null);
		} catch (final BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}
}
