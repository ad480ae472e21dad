/*
 * Lets the user choose one schema source, choosing the widget from how many sources are given.
 * With more than one source it shows a tree, if the first source has a grouping path, or otherwise
 * a list sorted by display name. With exactly one source that source's ID is fixed and no picker
 * is shown, and with none the ID is null. A banner from the descriptor's description always sits
 * at the top. Selection changes in either widget are forwarded through fireSelectionEvent.
 * getSelectedSchemaSourceID consults the tree first, then the fixed ID, then the list, and
 * setSelectedSchemaSourceID drives whichever widget exists.
 */
package com.talnoro.ghTester.schema.wizard.selection;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.SchemaSourceIDMapper;
import com.talnoro.ghTester.schema.ui.SchemaLibraryUtils;
import com.talnoro.ghTester.schema.wizard.selection.project.DefaultSchemaSourceTreeModel;
import com.talnoro.ghTester.schema.wizard.selection.project.ModelParams;
import com.talnoro.ghTester.schema.wizard.selection.project.SchemaNode;
import com.talnoro.ghTester.schema.wizard.selection.project.SchemaNodeRenderer;
import com.talnoro.ghTester.schema.wizard.selection.project.View;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.jtree.VetoTreeSelectionModel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public abstract class SchemaSourceSelectionPanel extends AbstractSchemaSelectionPanel
{
    /**
     * At most one of the list and the tree is created, and both stay null with zero or one source.
     */
    private JList<SchemaSource>                          m_sources_list = null;
    private JTree                             m_sources_tree = null;
    /**
     * Holds the sole source's ID when exactly one source is given, otherwise null; it is ignored
     * when a tree exists.
     */
    private       String                           m_fixedId;
    private final SchemaTypeDescriptor             m_descriptor;
    /**
     * Set only when the tree is built.
     */
    private ModelParams modelParams = null;
    /**
     * Also maps source IDs back to tree paths for setSelectedSchemaSourceID.
     */
    private DefaultSchemaSourceTreeModel schemaSourceModel = null;

    /**
     * Create the panel from a list of Collection of schema sources.
     * In the case where we have just one schema source. that is selected by default and
     * no table is offered. The source ID may be null.
     * @param descriptor The schema source descriptor.
     * @param sources The collection of sources.
     */
    public SchemaSourceSelectionPanel(final SchemaTypeDescriptor descriptor, final Collection<SchemaSource> sources, final Project project, final SchemaType sourceType, final SchemaSourceIDMapper mapper)
    {
        super();
        m_descriptor = descriptor;
        // One full-width column with three rows: the banner at preferred height, a 5-pixel gap,
        // and the picker filling the rest.
        setLayout(new TableLayout(new double[][]{ {TableLayout.FILL},
                                                   {TableLayout.PREFERRED, 5, TableLayout.FILL},
                                                 }));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // The sources collection must be non-null; its size decides which of the three modes is
        // used.
        if ( sources.size() > 1 )
        {
        	JPanel main = new JPanel(new BorderLayout());
            main.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

            // Only the first source's grouping path decides between tree and list. The tree is
            // then filled from the project's schema provider rather than from this collection, so
            // project must be non-null here.
            SchemaSource source1 = sources.iterator().next();
            if ( source1.getGroupingPath() != null )
            {
            	createSchemaTree(project, sourceType, mapper);
            	main.add( new JScrollPane(m_sources_tree) );
            }
            else
            {
            	createSchemaList(sources);
                main.add( new JScrollPane(m_sources_list) );
                // The list opens with no selection.
                m_sources_list.setSelectedValue(null, true);
                m_fixedId = null;
            }

            // Column 0, row 2 of the table layout, below the gap.
            add( main, "0,2" );
        }
        else if ( sources.size() == 1 )
        {
        	m_sources_list = null;
        	// The single source counts as selected without any user action.
        	m_fixedId = sources.iterator().next().getID();
        }
        else
        {
        	m_sources_list = null;
            m_fixedId = null;
        }
        
        // The banner goes in row 0 in every case, even when no picker is shown.
        add( SchemaLibraryUtils.createBanner(descriptor.getDescription()), "0,0" );
    }

	private void createSchemaList(final Collection<SchemaSource> sources) {
		// Sorts a copy, so the caller's collection keeps its order.
		List<SchemaSource> list = new ArrayList<SchemaSource>(sources);
        Collections.sort( list,
                          new Comparator<SchemaSource>()
                              {
                                  public int compare(SchemaSource s1, SchemaSource s2)
                                  {
                                      return StringUtils.nullSafeCompare(s1.getDisplayName(), s2.getDisplayName());
                                  }
                              });
        m_sources_list = new JList<SchemaSource>(list.toArray(new SchemaSource[0]));
        m_sources_list.setCellRenderer(new SchemaSourceCellRenderer());
        // Selection changes are forwarded through the base class's fireSelectionEvent.
        m_sources_list.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                SchemaSourceSelectionPanel.this.fireSelectionEvent();
            }
        });
	}
	
	private void createSchemaTree(final Project project, final SchemaType sourceType, final SchemaSourceIDMapper mapper)
	{
		modelParams = new ModelParams(project, project.getSchemaProvider(), sourceType, mapper);
		schemaSourceModel = new DefaultSchemaSourceTreeModel(modelParams); 
		// The tree is shown in the grouped view.
		schemaSourceModel.setView(View.Group);
		m_sources_tree = new JTree(schemaSourceModel);
		
		// Wraps the tree's own selection model and installs the wrapper in its place.
		VetoTreeSelectionModel vetoTreeSelectionModel = new VetoTreeSelectionModel(m_sources_tree.getSelectionModel());
		m_sources_tree.setSelectionModel(vetoTreeSelectionModel);
		// Several paths may be selected at once; getSelectedSchemaSourceID then returns the first
		// leaf among them.
		m_sources_tree.getSelectionModel().setSelectionMode(
	        	TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		
		// JTree shows no renderer tooltips until it is registered with the shared ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(m_sources_tree);

	    m_sources_tree.setCellRenderer(new SchemaNodeRenderer(modelParams, schemaSourceModel));
	    
	    m_sources_tree.addTreeSelectionListener(new TreeSelectionListener(){
			public void valueChanged(TreeSelectionEvent e) {
				SchemaSourceSelectionPanel.this.fireSelectionEvent();
			}});
	    
	    // Expands from the root with depth 1 when the panel is built.
	    GeneralGUIUtils.expandToDepth(m_sources_tree, new TreePath(m_sources_tree.getModel().getRoot()), 1);
	}
    
    /**
     * Given a valid pre-defined schema source id, show this location as the selected item
     * in the panel.
     * 
     * @param schemaSourceId
     *            the schema source id. If <code>null</code> then no selection.
     */
    @Override
	public final void setSelectedSchemaSourceID(String schemaSourceId) {
        // The list and tree cases are handled separately, and at most one of the two widgets
        // exists.
        if (m_sources_list != null) 
        {
            // alter the selection within the list, safe to manipulate directly.
        	if ( schemaSourceId != null )
        	{
        		// Linear scan by ID: the first matching source is selected and scrolled into view,
        		// and an unknown ID leaves the current selection unchanged.
        		for (int i = 0; i < m_sources_list.getModel().getSize(); i++) 
        		{
        			Object option = m_sources_list.getModel().getElementAt(i);
        			if (option instanceof SchemaSource && schemaSourceId.equals(((SchemaSource)option).getID())) 
        			{
        				m_sources_list.setSelectedValue(option, true);
        				break;
        			}
        		}
        	}
        	else
        	{
        		// A null ID clears the list selection.
        		m_sources_list.setSelectedValue(null, true);
        	}
        }
        if (m_sources_tree != null) {
			if (schemaSourceId == null) {
				m_sources_tree.getSelectionModel()
						.clearSelection();
			} else {
				// The model maps the ID to its path; an ID it does not know gives null, and the
				// tree selection stays as it was.
				TreePath path = schemaSourceModel
						.getTreePath(schemaSourceId);
				if (path == null) {
					return;
				}
				// Taken before the new path is set, so that reselecting the same source can be
				// detected.
				TreePath oldSelection = m_sources_tree.getSelectionPath();
				m_sources_tree.setSelectionPath(path);
				// Expands the ancestors so that the selected node is visible.
				m_sources_tree.makeVisible(path);
				// Setting the already selected path changes nothing, so the tree sends no
				// selection event; firing here still tells listeners that a selection was made.
				if (oldSelection != null && oldSelection.equals(path))
					fireSelectionEvent();
			}
		}
    }

    /**
     * @return the selected Schema source ID, or null if none selected
     */
    public String getSelectedSchemaSourceID()
    {
    	// The tree takes precedence over the other modes. With several paths selected, the first
    	// leaf that is not the root is returned in selection order, so group nodes are skipped and
    	// a selection made only of groups gives null.
    	if (m_sources_tree !=null){
    		TreePath[] paths = m_sources_tree.getSelectionPaths();
    		if (paths == null) {
    			return null;
    		}
    		for (TreePath path : paths) {
    			// Casts each selected node to SchemaNode to test whether it is a leaf and to read
    			// its ID.
    			SchemaNode node = (SchemaNode)path.getLastPathComponent();
    			if (node.isLeaf() && !node.isRoot()) {
    				return node.getSchemaId();
    			}
    		}
    		return null;
    	}
        else if ( m_sources_list == null )
        {
            // No list means zero or one source, so the answer is the fixed ID or null.
            return m_fixedId;
        }
        else
        {
            // A list with nothing selected returns null.
            Object o = m_sources_list.getSelectedValue();
            if ( o instanceof SchemaSource )
                return ((SchemaSource) o).getID();
            else
                return null;
        }
    }

    private class SchemaSourceCellRenderer extends DefaultListCellRenderer
    {
    	@Override
        public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected,
                                                      final boolean cellHasFocus)
        {
            SchemaSource source = (SchemaSource)value;

            DefaultListCellRenderer c = (DefaultListCellRenderer) super.getListCellRendererComponent(list, source == null ? null : source.getDisplayName(), index, isSelected, cellHasFocus);

            if ( value != null )
            {
                // Every source shares the descriptor's icon, and its text is the display name
                // passed to the default renderer.
                c.setIcon(GeneralGUIUtils.getIcon(m_descriptor.getIconPath()));
            }

            return c;
        }
    }
}
