/*
 * Defines the schema source filters offered in the project selection panel and builds their combo
 * box. Each constant decides from a SchemaSource's source type whether it is shown. Choosing an
 * item rebuilds the tree model with that filter and then restores the panel's previous selection.
 */
package com.talnoro.ghTester.gui.wizards.schema.selection.project;

import com.talnoro.ghTester.gui.wizards.schema.selection.ProjectSchemaSelectionPanel;
import com.talnoro.schema.SchemaSource;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public enum Filter {
	All {
		@Override
		public boolean acceptSource(SchemaSource source) {
			return true;
		}		
	},
	Files {
		
		@Override
		public boolean acceptSource(SchemaSource source) {
			// Only FILE sources pass; every other source type is rejected.
			switch (source.getSourceType()) {
			case FILE:
				return true;
			default:
				return false;
			}
		}
		
	},
	Urls {

		@Override
		public boolean acceptSource(SchemaSource source) {
			switch (source.getSourceType()) {
			case URL:
				return true;
			default:
				return false;
			}
		}
		
	};
	
	public abstract boolean acceptSource(SchemaSource source);
	
	/**
	 * All is the first constant, and the combo model selects its first item by default, so the
	 * combo starts in step with the tree model's default.
	 */
	public static Filter getDefaultFilter(){
		return All;
	}
	
	
	public static void addFilters(ProjectSchemaSelectionPanel sp, JPanel panel, DefaultSchemaSourceTreeModel model) {
		JLabel comp = new JLabel("Filters");
		comp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5), comp.getBorder()));
		panel.add(comp);
	
		// Lists every constant in declaration order: All, Files, Urls.
		JComboBox jComboBox = new JComboBox(new DefaultComboBoxModel(Filter.values()));
		jComboBox.addItemListener(new UpdateTree(sp, model));
		panel.add(jComboBox);
	}
	
	private static final class UpdateTree implements ItemListener {
		private final DefaultSchemaSourceTreeModel m_model;
		private final ProjectSchemaSelectionPanel m_sp;
		
		
		private UpdateTree(ProjectSchemaSelectionPanel sp, DefaultSchemaSourceTreeModel model) {
			m_sp = sp;
			m_model = model;
		}

		public void itemStateChanged(ItemEvent e) {
			// A combo change also fires a DESELECTED event for the old item; acting only on
			// SELECTED rebuilds the tree once.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				// Read before setFilter because rebuilding the model replaces the whole tree,
				// which can drop the current selection.
				String schemaId = m_sp.getSelectedSchemaSourceId();
				m_model.setFilter((Filter)e.getItem());
				
				m_sp.showAllIds();
				m_sp.setSelectedSourceID(schemaId);
			}	
		}
	}
	
}
