/*
 * Shows a description label above a scrolling list of NodeFormatterFeature entries and reports the
 * chosen entry's formatter ID. Each list selection change, whether made by the user or through
 * setSelectedSourceID, is passed on through the inherited fireSelectionEvent. The list must exist
 * before listeners are added or a selection is set, so the constructor builds the panel first.
 */
package com.talnoro.ghTester.gui.wizards.schema.selection;

import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.utils.GeneralUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows a list of known Schemas of the Type supplied
 */
public class TypedListSchemaSelectionPanel extends AbstractSchemaSelectionPanel {
	
	/**
	 * Created in X_buildPanel, so it is null until the constructor has run that method.
	 */
	private JList m_jlSchemas;
	private final String m_description;
	private final Vector<NodeFormatterFeature> m_features;
	
	/**
	 * Order matters: the list is built, then the listener is attached, then the initial selection
	 * is set, so that last step already notifies selection listeners.
	 */
	public TypedListSchemaSelectionPanel(String description, Vector<NodeFormatterFeature> features) {
		m_description = description;
		m_features = features;
		
		X_buildPanel();
		X_addListeners();
		
		setSelectedSourceID(null);
	}

	public void setSelectedSourceID(String sourceID) {
		// When the lookup finds nothing, JList receives null and clears the selection; the true
		// flag scrolls a found entry into view.
		m_jlSchemas.setSelectedValue(X_getFromModel(sourceID), true);
	}

	/**
	 * Returns null when nothing is selected, so callers must treat null as "no formatter chosen".
	 */
	public String getSelectedNodeFormatterID() {
		NodeFormatterFeature nff = (NodeFormatterFeature)m_jlSchemas.getSelectedValue();
		if ((nff != null)){
			return nff.getFormatterID();
		} else {
			return null;
		}
	}
	
	/**
	 * Linear scan in list order that returns the first feature whose equals accepts the given ID,
	 * or null when none does.
	 */
	private NodeFormatterFeature X_getFromModel(String sourceID) {
		for (Iterator iterator = m_features.iterator(); iterator.hasNext();) {
			NodeFormatterFeature candidate = (NodeFormatterFeature)iterator.next();
			if (candidate.equals(sourceID)) {
				return candidate;
			}
		}
		 return null;
	}
	
	private void X_buildPanel() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		JLabel label = new JLabel();
		CompoundBorder createCompoundBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5));
		label.setBorder(createCompoundBorder);
		label.setBackground(Color.WHITE);
		label.setOpaque(true);
		// Wrapping the text in html lets a long description wrap across lines inside the label
		// instead of being cut off.
		label.setText("<html>" + m_description + "</html>");

		m_jlSchemas = new JList<>(m_features);
		m_jlSchemas.setCellRenderer(new NodeFormatterFeatureCellRenderer());
		
		add(label, BorderLayout.NORTH);
		
		JPanel main = new JPanel(new BorderLayout());
		main.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		main.add(new JScrollPane(m_jlSchemas));
		
		add(main, BorderLayout.CENTER);
	}
	
	private void X_addListeners() {
		// Fires on every change step the JList reports, including intermediate adjusting events
		// while the user drags.
		m_jlSchemas.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				fireSelectionEvent();
			}
		});
	}

	private class NodeFormatterFeatureCellRenderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(final JList list, final Object value,
				final int index, final boolean isSelected, final boolean cellHasFocus) {
			final NodeFormatterFeature nff = (NodeFormatterFeature) value;
			
			// Passing the name to the default renderer keeps its standard selection colours and
			// focus border; icon and tooltip are then added from the feature.
			final DefaultListCellRenderer c = (DefaultListCellRenderer) super
					.getListCellRendererComponent(list, nff.getName(), index, isSelected,cellHasFocus);
			
			if (value != null) {
				c.setText(nff.getName());
				c.setIcon(GeneralUtils.getIcon(nff.getIconPath()));
				c.setToolTipText(nff.getDescription());
			}
			

			return c;
		}
	}
}
