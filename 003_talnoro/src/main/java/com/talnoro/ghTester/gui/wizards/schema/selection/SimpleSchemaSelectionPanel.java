/*
 * Shows a fixed label naming the schema type it was given; it offers no choice of its own and
 * exposes only that type.
 */
package com.talnoro.ghTester.gui.wizards.schema.selection;

import com.talnoro.schema.SchemaType;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;

/**
 * Fixed information panel about a schema of a given type.
 *
 */
public class SimpleSchemaSelectionPanel extends AbstractSchemaSelectionPanel {
	private final SchemaType m_schemaType;

	public SimpleSchemaSelectionPanel(SchemaType schemaType) {
		// Assigned before buildPanel, which puts it into the label.
		m_schemaType = schemaType;
		buildPanel();
	}

	private void buildPanel() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		CompoundBorder descBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JLabel jlDescription = new JLabel();
		jlDescription.setBorder(descBorder);
		jlDescription.setBackground(Color.WHITE);
		jlDescription.setOpaque(true);

		// The type's toString fills the sentence, and the html wrapper lets the label render
		// markup.
		jlDescription.setText("<html>Schema for " + m_schemaType + " messages</html>");

		add(jlDescription, BorderLayout.NORTH);
	}

	public SchemaType getSchemaType() {
		return m_schemaType;
	}
}
