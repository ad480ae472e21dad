/*
 * Shows a fixed description of one node formatter, looked up once when the panel is built; the
 * formatter ID never changes after construction.
 */
package com.talnoro.ghTester.gui.wizards.schema.selection;

import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.schema.SchemaProvider;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;

/**
 * Fixed information panel about a node formatter.
 *
 */
public class NodeFormatterSelectionPanel extends AbstractSchemaSelectionPanel {
	private final JLabel m_jlDescription = new JLabel();

	private final String m_formatterID;

	public NodeFormatterSelectionPanel(SchemaProvider schemaProvider, String formatterID) {
		// Assigned before buildPanel, which reads it through getSelectedNodeFormatterID to fetch
		// the description.
		m_formatterID = formatterID;
		buildPanel();
	}

	private void buildPanel() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		CompoundBorder descBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5));
		m_jlDescription.setBorder(descBorder);
		m_jlDescription.setBackground(Color.WHITE);
		m_jlDescription.setOpaque(true);

		String desc = NodeFormatterManager.getInstance().getDescription(getSelectedNodeFormatterID());
		// A missing description leaves the label empty; otherwise the html wrapper lets the label
		// render markup in the text.
		if ( desc == null ) {
			m_jlDescription.setText("");
		} else {
			m_jlDescription.setText("<html>" + desc + "</html>");
		}

		add(m_jlDescription, BorderLayout.NORTH);
	}

	public String getSelectedNodeFormatterID() {
		return m_formatterID;
	}

	/**
	 * The ID is fixed, so requests to change it are ignored.
	 */
	public void setNodeFormatterID(String id) {
		// do nothing
	}

	/**
	 * Exact, case-sensitive match; a null argument gives false.
	 */
	public boolean containsFormatterID(String id) {
		return m_formatterID.equals(id);
	}
}
