/*
 * Edits one FilterProperties value through three sections: a name-pattern checkbox and field, a
 * leaf-type checklist table, and a root filter with automatic or manual mode. setValue copies a
 * value into the widgets, and getValue builds a fresh value from them. Item listeners keep the
 * dependent controls enabled only while their checkbox or radio button allows it. A nested browse
 * action opens a resource selector over the unfiltered tree and records the chosen node's ID as
 * the manual root. That ID is kept in a field, not in a widget.
 */
package com.talnoro.ghTester.component.model.filters.editors;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelTypeExtensionRegistry;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.FilterProperties;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class FilterEditingPanel extends JPanel {

	private JCheckBox  m_usePatternFilterCB;
	private JTextField m_patternsTF;
	
	private JCheckBox      m_useRootFilterCB;
	private JRadioButton   m_rootAutoRB;
	private JRadioButton   m_rootManualRB;
    private LeafTypeTable  m_leafTypeTable;
	/**
	 * Null until setValue or a browse supplies one, and reset to null by the defaults button;
	 * getValue then falls back to the tree root's ID.
	 */
	private String         m_manualRootID;
	private JTextArea      m_patternDescriptionTA;

	private final ComponentTreeModel            m_unfilteredModel;
	private       RootBrowsingAction            m_browseAction;
	private final Project                       m_project;
	private final ApplicationModelUIStateModel  m_stateModel;
	
	/**
	 * Builds the widgets and applies the defaults, so the panel is usable before any value is set.
	 */
	public FilterEditingPanel(Project project, ComponentTreeModel unfilteredModel, ApplicationModelUIStateModel stateModel) {
		m_project = project;
		m_unfilteredModel = unfilteredModel;
		m_stateModel = stateModel;
		
		X_createGUIComponents();
	}
	
	public FilterEditingPanel(Project project, ComponentTreeModel unfilteredModel, ApplicationModelUIStateModel stateModel, FilterProperties value) {
		this(project, unfilteredModel, stateModel);
		
		setValue(value);
	}
	
	/**
	 * The setSelected calls fire the item listeners when the state actually changes, so the
	 * enabled states of dependent controls follow the new value.
	 */
	public void setValue(FilterProperties value) {
		m_usePatternFilterCB.setSelected(value.usePatternFilter());
		m_patternsTF.setText(value.getPatterns());
		
		// When the value has no leaf-type filter, the table keeps its current ticks, which right
		// after construction means every type is ticked.
		if (value.useLeafTypeFilter()) {
			m_leafTypeTable.setIncludedTypes(value.getIncludedLeafTypes());
		}
		
		m_useRootFilterCB.setSelected(value.useRootFilter());
		m_rootAutoRB.setSelected(value.useAutoRootMode());
		m_rootManualRB.setSelected(!value.useAutoRootMode());
		m_manualRootID = value.getManualRootID();
	}
	
	/**
	 * Always returns a new object; later edits to the widgets do not change a value already
	 * returned.
	 */
	public FilterProperties getValue() {
		FilterProperties newValue = new FilterProperties();
		
		newValue.setUsePatternFilter(m_usePatternFilterCB.isSelected());
		newValue.setPatterns(m_patternsTF.getText());
		
		// The leaf-type filter counts as on only when at least one type is unticked, whatever flag
		// the value was loaded with.
		newValue.setUseLeafTypeFilter(m_leafTypeTable.useLeafTypeFilter());
		newValue.setIncludedLeafTypes(m_leafTypeTable.getIncludedTypes());
		
		newValue.setUseRootFilter(m_useRootFilterCB.isSelected());
		// With no manual root chosen, the root of the unfiltered model is stored, so the manual
		// root ID is never null in the result.
		if (m_manualRootID != null) {
			newValue.setManualRootID(m_manualRootID);
		}
		else {
			newValue.setManualRootID(((IComponentNode) m_unfilteredModel.getRoot()).getID());
		}
		
		newValue.setUseAutoRootMode(m_rootAutoRB.isSelected());
		
		return newValue;
	}
	
	/**
	 * Shared by construction and the restore-defaults button; this resets the manual root ID as
	 * well as the visible controls.
	 */
	private void X_restoreDefaults() {
		m_usePatternFilterCB.setSelected(false);
		m_patternsTF.setText("");
		
		m_useRootFilterCB.setSelected(false);
		m_rootAutoRB.setSelected(true);
		m_manualRootID = null;
		
		m_leafTypeTable.restoreDefaults();
	}
	
	private void X_createGUIComponents() {
		
	    // TableLayout takes column sizes then row sizes; the 5-pixel rows are gaps, and the four
	    // sections go in rows 0, 2, 4 and 6.
	    double[][]    size = { {TableLayout.FILL},
	                           {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
	                            TableLayout.PREFERRED, 5, TableLayout.PREFERRED} };
	    
		setLayout(new TableLayout(size));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		add(X_createPatternPanel(), "0,0");
		add(X_createLeafTypePanel(), "0,2");
		add(X_createRootPanel(), "0,4");
		add(X_createDefaultsPanel(), "0,6");
		
		X_restoreDefaults();
	}
	
	private JPanel X_createPatternPanel() {
		
	    double[][]    size = { {TableLayout.FILL},
	                           {TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
	                            5, TableLayout.PREFERRED} };

		JPanel patternPanel = new JPanel(new TableLayout(size));
		
		m_usePatternFilterCB = new JCheckBox(GHMessages.FilterEditingPanel_nameFilterPat);
		m_patternsTF = new JTextField();
		m_patternDescriptionTA = new JTextArea(GHMessages.FilterEditingPanel_thePatterns);
		
		// Giving the text area the panel's background and making it non-editable and unfocusable
		// lets it read as a wrapped label.
		m_patternDescriptionTA.setBackground(patternPanel.getBackground());
		m_patternDescriptionTA.setEditable(false);
		m_patternDescriptionTA.setFocusable(false);
		
		// The disabled states are set explicitly because setSelected(false) on an unticked box
		// fires no event, so the listener below would never disable them.
		m_usePatternFilterCB.setSelected(false);
		m_patternsTF.setEnabled(false);
		m_patternDescriptionTA.setEnabled(false);
		
		m_usePatternFilterCB.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// SELECTED enables both the field and its description; DESELECTED disables them.
				m_patternsTF.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
				m_patternDescriptionTA.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
			}
		});
		
		
		patternPanel.add(m_usePatternFilterCB, "0,0");
		patternPanel.add(m_patternsTF, "0,2");
		patternPanel.add(m_patternDescriptionTA, "0,4");
		
		return patternPanel;
	}
	
	private JPanel X_createLeafTypePanel() {
		
	    double[][]    size = { {TableLayout.FILL},
                                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
                                 TableLayout.PREFERRED} };
	    
	    
		JPanel leafTypePanel = new JPanel(new TableLayout(size));
		leafTypePanel.setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));
		
		leafTypePanel.add(new JLabel(GHMessages.FilterEditingPanel_selectTheLeaf), "0,0");
		
		m_leafTypeTable = new LeafTypeTable();
		// Capping the checkbox and icon columns at 45 pixels leaves the remaining width to the
		// name column.
		m_leafTypeTable.getColumnModel().getColumn(0).setMaxWidth(45);
		m_leafTypeTable.getColumnModel().getColumn(1).setMaxWidth(45);
		
		leafTypePanel.add(m_leafTypeTable, "0,2");
		
		leafTypePanel.add(new JLabel(GHMessages.FilterEditingPanel_atLeastOneType), "0,4");
		
		return leafTypePanel;
	}
	
	private JPanel X_createRootPanel() {

        double[][]    rootSize = { {TableLayout.FILL},
                                   {TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
                                    5, TableLayout.PREFERRED} };
        
		JPanel rootPanel = new JPanel(new TableLayout(rootSize));
		rootPanel.setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));
		
	    double[][]    buttonSize = { {TableLayout.FILL, TableLayout.PREFERRED},
	               {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED} };
		
		JPanel buttonPanel = new JPanel(new TableLayout(buttonSize));
		// A titled border with an empty title just draws a frame around the mode controls.
		buttonPanel.setBorder(BorderFactory.createTitledBorder(""));
		
		m_useRootFilterCB = new JCheckBox(GHMessages.FilterEditingPanel_rootNodeFilter);
		m_rootAutoRB = new JRadioButton(GHMessages.FilterEditingPanel_automatic);
		m_rootManualRB = new JRadioButton(GHMessages.FilterEditingPanel_manual);
		
		m_browseAction = new RootBrowsingAction();
		
		// The group makes the automatic and manual modes mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		group.add(m_rootAutoRB);
		group.add(m_rootManualRB);
		
		m_rootAutoRB.setSelected(true);
		
		// Root mode controls start disabled to match the unticked root checkbox, for the same
		// no-event reason as the pattern section.
		m_rootAutoRB.setEnabled(false);
		m_rootManualRB.setEnabled(false);
		m_browseAction.setEnabled(false);
		
		m_useRootFilterCB.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				boolean useRootFiltering = (e.getStateChange() == ItemEvent.SELECTED);
				
				m_rootAutoRB.setEnabled(useRootFiltering);
				m_rootManualRB.setEnabled(useRootFiltering);
				
				// Browsing needs both root filtering on and manual mode selected; for example,
				// ticking the checkbox while automatic is selected enables only the two radio
				// buttons.
				m_browseAction.setEnabled(m_rootManualRB.isSelected() && useRootFiltering);
			}
			
		});
		
		m_rootManualRB.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Checking isEnabled stops a manual selection from enabling browse while root
				// filtering is off.
				m_browseAction.setEnabled(m_rootManualRB.isEnabled() && (e.getStateChange() == ItemEvent.SELECTED));
			}
		});
		
		// The constraint "0,0,1,0" spans the automatic button across both columns; the manual
		// button shares row 2 with the browse button.
		buttonPanel.add(m_rootAutoRB, "0,0,1,0");
		buttonPanel.add(m_rootManualRB, "0,2");
		buttonPanel.add(new JButton(m_browseAction), "1,2");
		
		rootPanel.add(m_useRootFilterCB, "0,0");
		rootPanel.add(buttonPanel, "0,2");
				
		return rootPanel;
	}
	
	private Component X_createDefaultsPanel() {
		JPanel defaultsPanel = new JPanel(new BorderLayout());
		defaultsPanel.setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));
		
		JButton button = new JButton(GHMessages.FilterEditingPanel_restoreDefault);
		button.setEnabled(true);
		
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_restoreDefaults();
			}
		});
		
		defaultsPanel.add(button, BorderLayout.WEST);
		
		return defaultsPanel;
	}
	
	/**
	 * Opens a resource selector limited to logical containers and the listed resource types,
	 * starting from the current manual root, and stores the picked node's ID.
	 */
	private class RootBrowsingAction extends AbstractAction {
		public RootBrowsingAction() {
			super(GHMessages.FilterEditingPanel_browse);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			List<String> types = X_getTypes();
			
			List<FilterModel> filters = new ArrayList<FilterModel>();
			// The root filter is anchored at the logical root and the type filter uses the same
			// list that is passed as the selectable types below.
			filters.add(FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID()));
			filters.add(FilterModelFactory.createTypeFilter(true, types, null));
				
		    Window parent = GeneralGUIUtils.getWindowForParent(FilterEditingPanel.this);
		    
		    ResourceSelector.Builder b = new ResourceSelector.Builder(parent, m_project, m_unfilteredModel);
		    ResourceSelector dialog = b.stateModel(m_stateModel).filters(filters).selectableTypes(new HashSet<String>(types)).selection(m_manualRootID)
		    	.build();
		    
		    dialog.setVisible(true);
		    
		    // The result is read after setVisible returns; on cancel the previous manual root ID
		    // is kept. Only the first selected element is used.
		    if (!dialog.wasCancelled()) m_manualRootID = ((IComponentNode)dialog.getSelection().getFirstElement()).getID();
		}
		
		/**
		 * Collects the container types that the domain model treats as logical, then appends a
		 * fixed set of resource type names.
		 */
		private List<String> X_getTypes() {
			List<String> types = new ArrayList<String>();
			
			for (String containerType : ApplicationModelTypeExtensionRegistry.getInstance().getContainerTypes()) {
				if (DomainModelManager.getInstance().isLogicalType(containerType)) {
					types.add(containerType);
				}
			}
            
			types.add("logical_grouping_resource");
			types.add("test");
			types.add("performance");
			types.add("template");
			types.add("suite");
			types.add("testdata");
			types.add("stub");
			return types;
		}
	}
}
