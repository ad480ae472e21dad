/*
 * Shows an identifier in a read-only text field, with a button beside it that copies the field's
 * current text to the system clipboard. The text comes from the constructor or from setId, and
 * setEnabled greys out both parts together.
 */
package com.talnoro.ghTester.dtcn.gui;

import com.talnoro.ghTester.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UUIDCopyPanel {
	private final JPanel panel;
	private final JTextField uuid;
	private final JButton copyButton;

	public UUIDCopyPanel(String id, Dimension buttonSize) {
		uuid = new JTextField(id);
		uuid.setEditable(false);
		uuid.setToolTipText(GHMessages.DTCNResourcePanel_uuidTooltip);

		copyButton = new JButton(GHMessages.DTCNResourcePanel_uuidCopyButton);
		copyButton.setToolTipText(GHMessages.DTCNResourcePanel_uuidCopyTooltip);
		
		// A null size keeps the button's own preferred size.
		if (buttonSize != null) {		
			copyButton.setPreferredSize(buttonSize);
		}
		
		copyButton.addActionListener(new ActionListener() { 
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reads the field at click time, so text set through setId is what gets copied.
				// The null owner means no notice is given when another program takes over the
				// clipboard.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(uuid.getText()), null);
			}
		});

		// The field fills the width, with a 2-pixel gap before the button at its preferred width.
		panel = new JPanel(new TableLayout(new double[][]{{TableLayout.FILL, 2,TableLayout.PREFERRED},{TableLayout.PREFERRED}}));

		panel.add(uuid, "0,0");
		panel.add(copyButton, "2,0");
	}

	public Component getComponent() {
		return panel;
	}
	
	public void setId(String id) {
		uuid.setText(id);
	}
	
	public void setEnabled(boolean enable) {
		uuid.setEnabled(enable);
		copyButton.setEnabled(enable);
	}
}
