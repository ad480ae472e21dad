/*
 * Builds an HTML banner for the given description: an editor pane made to look like a white
 * multiline label with 5-pixel padding, inside an etched scroll pane that scrolls only vertically.
 */
package com.talnoro.ghTester.schema.ui;

import com.talnoro.utils.genericGUI.LookAndFeelTweaks;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.JTextComponent;

public class SchemaLibraryUtils {

	public static JScrollPane createBanner(String desc) {
		JTextComponent label = new JEditorPane( "text/html", null); //$NON-NLS-1$
		LookAndFeelTweaks.makeMultilineLabel(label);
		label.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		label.setBackground(Color.WHITE);
		label.setOpaque(true);

		// desc is inserted as raw HTML, so any markup in it is rendered.
		label.setText("<html>" + desc + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$
		// Moving the caret to 0 keeps the view at the start of the text.
		label.setCaretPosition(0);
		LookAndFeelTweaks.htmlize(label);

		JScrollPane comp = new JScrollPane(label, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		comp.setBorder(BorderFactory.createEtchedBorder());
		return comp;
	}

}
