/*
 * Renders a resource id cell as a ResourceLabel using a physical rendering strategy. The same
 * label is reused for every cell, and a localized "none" text is shown when no resource is set.
 */
package com.talnoro.ghTester.architectureschool.role.ui;

import com.talnoro.ghTester.gui.resourceselection.PhysicalRenderingStrategy;
import com.talnoro.ghTester.gui.resourceselection.ResourceLabel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * This class will implement the <code>javax.swing.table.TableCellRenderer</code> 
 * interface to provide a label for the resource.
 *
 */
public class PhysicalResourceCellRenderer implements TableCellRenderer {
	private final ResourceLabel label;
	
    public PhysicalResourceCellRenderer(Project project) {
    	label = new ResourceLabel(project);
    	label.setBorder(BorderFactory.createEmptyBorder());
    	// The strategy is overridden only to supply the text shown for an empty resource.
    	label.setRenderingMode(new PhysicalRenderingStrategy(null) {
    			@Override
    			public String getEmptyResourceErrorString() {
    				return GHMessages.PhysicalResourceCellRenderer_none;
    			}
    		});
    }

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		label.setResourceID((String) value);
		// Padding is set on each call, replacing the empty border set in the constructor.
		label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		return label;
	}
}
