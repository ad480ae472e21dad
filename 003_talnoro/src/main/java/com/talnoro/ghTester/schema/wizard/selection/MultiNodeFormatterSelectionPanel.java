/*
 * Shows a list of node formatter features and reports which one the user picked. The constructor
 * sorts the supplied features by descriptor name, builds a bannered, scrolling JList over them,
 * and then wires a listener. Each list selection change is passed on through the inherited
 * fireSelectionEvent. The selected formatter ID comes straight from the chosen feature. The schema
 * source ID is derived from that formatter ID: NodeFormatterManager supplies a field expander ID,
 * and FieldExpanderManager supplies that expander's schema type.
 */
package com.talnoro.ghTester.schema.wizard.selection;

import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.ghTester.schema.ui.SchemaLibraryUtils;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Offers the user the option to select from a list of node formatters.
 */
public class MultiNodeFormatterSelectionPanel extends AbstractSchemaSelectionPanel
{
    /**
     * Created in X_buildPanel, so it is null until the constructor has built the panel.
     */
    private JList							m_formatters;
    private final String					m_description;
    /**
     * The very list passed to the constructor, not a copy, so the caller's list ends up in sorted
     * order.
     */
    private final List<? extends NodeFormatterFeature>	m_features;
    
    /**
     * Compare the node formatter features based on their descriptor's name property.
     */
    static final class NodeFormatterFeatureComparator implements Comparator<NodeFormatterFeature>
    {
    	/**
    	 * Holds no state, so one shared instance serves every sort.
    	 */
    	static final Comparator<NodeFormatterFeature>	INSTANCE	= new NodeFormatterFeatureComparator();
    	
    	/**
    	 * Puts nulls first at each level: a null feature, then a null descriptor, then a null name
    	 * sorts before a present one, and two nulls at the same level compare equal. Names are
    	 * compared ignoring case only when both exist, so the names "beta", "Alpha" and a null
    	 * name sort as null, "Alpha", "beta".
    	 */
    	public int compare(NodeFormatterFeature left, NodeFormatterFeature right)
    	{
    		if (left == null)
    		{
    			if (right == null)
    			{
    				return 0;
    			}
    			else
    			{
    				return -1;
    			}
    		}
    		else if (right == null)
    		{
    			return 1;
    		}
    		else
    		{
    			if (left.getDescriptor() == null)
    			{
    				if (right.getDescriptor() == null)
    				{
    					return 0;
    				}
    				else
    				{
    					return -1;
    				}
    			}
    			else if (right.getDescriptor() == null)
    			{
    				return 1;
    			}
    			else
    			{
    				if (left.getDescriptor().getName() == null)
    				{
    					if (right.getDescriptor().getName() == null)
    					{
    						return 0;
    					}
    					else
    					{
    						return -1;
    					}
    				}
    				else if (right.getDescriptor().getName() == null)
    				{
    					return 1;
    				}
    				else
    				{
    					return left.getDescriptor().getName().compareToIgnoreCase(
    							right.getDescriptor().getName());
    				}
    			}
    		}
    	}
    }

    /**
     * Create the panel from a list of node formatters.
     * @param description The panel description.
     * @param formatters The list of formatters.
     */
    public MultiNodeFormatterSelectionPanel(
            final String description,
            final List<? extends NodeFormatterFeature> formatters)
    {
        super();
        m_description = description;
        m_features = formatters;
        // Sorts in place, so the supplied list must be mutable; the JList built next is filled
        // from it and shows this order.
        Collections.sort(m_features, NodeFormatterFeatureComparator.INSTANCE);
        // The JList must exist before listeners can be attached to it, so building comes first.
        X_buildPanel();
        X_addListeners();
        // The list starts with nothing selected, so the user must pick a formatter explicitly.
        m_formatters.setSelectedValue(null, true);
    }

    @Override
    public String getSelectedNodeFormatterID()
    {
        // The selected value is null when the list has no selection, which yields a null ID.
        NodeFormatterFeature nff = (NodeFormatterFeature) m_formatters.getSelectedValue();
        if ( nff != null )
        {
            return nff.getFormatterID();
        }
        else
        {
            return null;
        }
    }

    /**
     * @return the selected Schema source ID, or null if none selected
     */
    public String getSelectedSchemaSourceID()
    {
    	// Chains formatter ID to field expander ID to schema type; with no selection the formatter
    	// ID passed along is null. Returns the schema type's text, or null when no schema type is
    	// found.
    	SchemaType fieldSchema = FieldExpanderManager.getInstance().getSchemaType(
    			NodeFormatterManager.getInstance().getFieldExpanderID(getSelectedNodeFormatterID()));
    	if (fieldSchema != null)
    	{
    		return fieldSchema.text();
    	}
    	else
    	{
    		return null;
    	}
    }

    private void X_buildPanel()
    {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Copies the sorted features into an array, so later changes to the list are not shown.
        m_formatters = new JList(m_features.toArray());
        m_formatters.setCellRenderer(new NodeFormatterFeatureCellRenderer());
        add( SchemaLibraryUtils.createBanner(m_description), BorderLayout.NORTH );
        JPanel main = new JPanel(new BorderLayout());
        main.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        main.add( new JScrollPane(m_formatters) );
        add( main, BorderLayout.CENTER );
    }

    private void X_addListeners()
    {
        m_formatters.addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    // Every selection change, including clearing, is forwarded to the listeners
                    // held by the base class.
                    MultiNodeFormatterSelectionPanel.this.fireSelectionEvent();
                }
            });
    }

    private class NodeFormatterFeatureCellRenderer extends DefaultListCellRenderer
    {
    	@Override
        public Component getListCellRendererComponent(final JList list, final Object value, final int index,
                                                      final boolean isSelected, final boolean cellHasFocus)
        {
            NodeFormatterFeature nff = (NodeFormatterFeature) value;
            SchemaTypeDescriptor descriptor = nff == null ? null : nff.getDescriptor();
            // The descriptor name, rather than the feature, is handed to the default renderer, so
            // the label and its selection colours are set from a plain string; a missing
            // descriptor gives an empty label.
            DefaultListCellRenderer c = (DefaultListCellRenderer)
                super.getListCellRendererComponent(list,
                                                   descriptor == null ? null : descriptor.getName(),
                                                   index,
                                                   isSelected,
                                                   cellHasFocus);

            // Only features with a descriptor get an icon and tooltip, taken from the descriptor's
            // icon path and description.
            if ( descriptor != null )
            {
                c.setText(descriptor.getName());
                c.setIcon(GeneralGUIUtils.getIcon(descriptor.getIconPath()));
                c.setToolTipText(descriptor.getDescription());
            }

            return c;
        }
    }
}
