/*
 * A wizard page where the user picks, for each message field in a tree table, a contents command
 * and an optional value, and chooses a merge mode and a data-driven mode. The constructor builds
 * the tree model from the operation's schema and lays out the panel. loadWizardContext then takes
 * the usage map, the filter and any earlier modes from the wizard context. next() writes the
 * contents mappings and chosen modes back and hands over to a FinalPanel. Every renderer and the
 * tooltip ask useNode whether a contents field's parent is in use, and grey the field out when it
 * is not.
 */
package com.talnoro.ghTester.component.model.testgeneration.wizard;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeRenderer;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.PathNode;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.testgeneration.IContentsCommand;
import com.talnoro.ghTester.component.model.testgeneration.MEPTestGenerator;
import com.talnoro.ghTester.component.model.testgeneration.TestGenerationUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceExpansionLevel;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

class ContentsConfigurationPanel extends WizardPanel {
    /** The disabled foreground for a combo box */
    private static final Color DISABLED_FOREGROUND = (Color)UIManager.getDefaults().get("ComboBox.disabledForeground"); //$NON-NLS-1$
    /** The disabled background for a combo box */
    private static final Color DISABLED_BACKGROUND = (Color)UIManager.getDefaults().get("ComboBox.disabledBackground"); //$NON-NLS-1$
    /** The disabled foreground (hex formatted) for a combo box */
    private static final String DISABLED_FOREGROUND_HEX = getHexFormat(DISABLED_FOREGROUND.getRed()) + getHexFormat(DISABLED_FOREGROUND.getGreen()) + getHexFormat(DISABLED_FOREGROUND.getBlue());
    
    private JRadioButton m_jrbMinimalCoverage;
    private JRadioButton m_jrbMaxCoverage;
    private JRadioButton m_jrbDataDriven;
    private JRadioButton m_jrbFixed;
    
    private JTreeTable m_treeTable;
    private final ContentsTreeModel m_messageModel;

    private final Project m_project;
    /**
     * Stays null until loadWizardContext runs, and while it is null useNode reports every node as
     * unused. A path missing from the map counts as used.
     */
    private Map<String, Boolean> m_usage; // key is MessageFieldNode display path.
    
    /**
     * The root node is generated from the schema for the operation's ID and the given settings.
     * buildPanel creates the tree table through getTreeTable.
     */
    public ContentsConfigurationPanel(Project project, IApplicationItem operation, MessageFieldNodeSettings editingSettings) {
        m_project = project;
        
        m_messageModel = new ContentsTreeModel(TestGenerationUtils.generateRootNodeFromSchema(project,
                                                                                              operation.getID(),
                                                                                              editingSettings));
        
        buildPanel();
    }
    
    private void buildPanel() {
        BannerPanel bp = new BannerPanel();
        bp.setTitle(GHMessages.ContentsConfigurationPanel_contentConfiguration);
        bp.setSubtitle(GHMessages.ContentsConfigurationPanel_pleaseSelect);
        
        JScrollPane pane = new JScrollPane(getTreeTable());
        pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // One column and three rows (preferred, a 5-pixel gap, preferred), so the buttons go at
        // "0,0" and "0,2" and the gap row stays empty.
        JPanel options = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
        options.setBorder(new CompoundBorder(new CompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5),
                                                                BorderFactory.createTitledBorder(GHMessages.ContentsConfigurationPanel_options)),
                                                                BorderFactory.createEmptyBorder(5,5,5,5)));
        
        m_jrbMaxCoverage = new JRadioButton(MEPTestGenerator.GenerationMode.ALL_COMBINATIONS.getDisplayDescription());
        m_jrbMinimalCoverage = new JRadioButton(MEPTestGenerator.GenerationMode.MINIMAL_COVERAGE.getDisplayDescription());
        ButtonGroup group = new ButtonGroup();
        group.add(m_jrbMaxCoverage);
        group.add(m_jrbMinimalCoverage);
        
        // This is only the starting choice; loadWizardContext replaces it when the context holds a
        // merge mode.
        m_jrbMaxCoverage.setSelected(true);
        options.add(m_jrbMaxCoverage, "0,0"); //$NON-NLS-1$
        options.add(m_jrbMinimalCoverage, "0,2"); //$NON-NLS-1$

        JPanel optionsGui = new JPanel(new BorderLayout());
        optionsGui.add(options, BorderLayout.CENTER);
        
        JPanel dataDriven = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
        dataDriven.setBorder(new CompoundBorder(new CompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5),
                                                                   BorderFactory.createTitledBorder(GHMessages.ContentsConfigurationPanel_dataDriven)),
                                                                   BorderFactory.createEmptyBorder(5,5,5,5)));
        m_jrbFixed = new JRadioButton(MEPTestGenerator.GenerationMode.FIXED.getDisplayDescription());
        m_jrbDataDriven = new JRadioButton(MEPTestGenerator.GenerationMode.DATA_DRIVEN.getDisplayDescription());
        ButtonGroup dataDrivenGroup = new ButtonGroup();
        dataDrivenGroup.add(m_jrbFixed);
        dataDrivenGroup.add(m_jrbDataDriven);
        
        m_jrbFixed.setSelected(true);
        dataDriven.add(m_jrbFixed, "0,0"); //$NON-NLS-1$
        dataDriven.add(m_jrbDataDriven, "0,2"); //$NON-NLS-1$
        
        JPanel dataDrivenGui = new JPanel(new BorderLayout());
        dataDrivenGui.add(dataDriven, BorderLayout.CENTER);
        
        // Two equal FILL columns split by a 5-pixel gap, so the two option boxes share the width
        // evenly at columns 0 and 2.
        JPanel gui = new JPanel(new TableLayout(new double[][] {{TableLayout.FILL, 5, TableLayout.FILL}, {TableLayout.PREFERRED}}));
        gui.add(optionsGui, "0,0"); //$NON-NLS-1$
        gui.add(dataDrivenGui, "2,0"); //$NON-NLS-1$
        
        setLayout(new BorderLayout());
        add(bp, BorderLayout.NORTH);
        add(pane, BorderLayout.CENTER);
        add(gui, BorderLayout.SOUTH);
    }
    
    /**
     * Message nodes and XML namespace attributes (meta type "xml.Attribute" with a name starting
     * "xmlns") are not contents nodes; they get light grey rows and no enabled combo. For example,
     * an attribute named "xmlns:a" returns false, and a plain element returns true.
     */
    private boolean isContentsNode(MessageFieldNode node) {
        final String name = node.getName();
        final String metaType = node.getMetaType();
        boolean isNS = metaType != null &&
                       metaType.equals("xml.Attribute") && //$NON-NLS-1$ 
                       name != null &&
                       name.startsWith("xmlns"); //$NON-NLS-1$
        
        return node.isMessage() || isNS ? false : true;
    }
    
    /**
     * Builds and configures the table only on the first call, and later calls return the same
     * instance; buildPanel makes that first call.
     */
    private JTreeTable getTreeTable() {
        if (m_treeTable == null) {
            m_treeTable = new JTreeTable(m_messageModel) {
                @Override
                public String getToolTipText(MouseEvent event) {
                    String toolTip = null;
                    TreePath closestPath = m_treeTable.getTree().getClosestPathForLocation(event.getX(), event.getY());
                    if (closestPath != null) {
                        MessageFieldNode node = (MessageFieldNode)closestPath.getLastPathComponent();
                        if (isContentsNode(node)) {
                            if (useNode(node.getParent()) == false) {
                                toolTip = GHMessages.ContentsConfigurationPanel_disabledAsThisField;
                            }
                        }
                    }
                    
                    return toolTip;
                }
                
                @Override
                public void editingStopped(ChangeEvent e) {
                    int col = getEditingColumn();
                    int row = getEditingRow();
                    
                    super.editingStopped(e);
                    
                    if (col == 1) {
                        IContentsValueType contentsValueType = (IContentsValueType)getValueAt(row, col);
                        if (contentsValueType.getSelectedType().isEditable()) {
                            editCellAt(row, 2);
                            getEditorComponent().requestFocusInWindow();
                        } else {
                            m_treeTable.repaint();
                        }
                    }
                };
                
                // Selected rows get the selection colour, contents rows the table colour, and
                // other rows light grey. After that, a contents node with an unused parent is
                // forced to the disabled background, even when it is selected.
                public Color getBackgroundColor(Object value, boolean isSelected, int column) {
                    MessageFieldNode node = (MessageFieldNode) value;
                    
                    final boolean contentsNode = isContentsNode(node);
                    Color ret = null;
                    if(isSelected) {
                        ret = getSelectionBackground();
                    }
                    else if(contentsNode) { 
                        ret = getBackground();
                    }else {
                        ret = Color.LIGHT_GRAY;
                    }
                    
                    if(contentsNode) {
                    	if(!useNode(node.getParent())) {
                            ret = DISABLED_BACKGROUND;
                        }
                    }

                    return ret;
                }
            };
            
            // Both the table and its tree are registered; without this, Swing never asks them for
            // tooltip text.
            ToolTipManager.sharedInstance().registerComponent(m_treeTable);
            ToolTipManager.sharedInstance().registerComponent(m_treeTable.getTree());
            
            m_treeTable.getTree().setCellRenderer(new MessageTreeRenderer() {
                /*
                 * (non-Javadoc)
                 * @see com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeRenderer#getForegroundColorPreference(javax.swing.JTree, boolean, com.talnoro.a3.a3utils.MessageFieldNode)
                 */
                @Override
                protected String getForegroundColorPreference(JTree tree, boolean sel, MessageFieldNode node) {
                    // Contents nodes under an unused parent get the hex disabled colour. All other
                    // nodes keep the normal preference.
                    if(node != null && isContentsNode(node)) {
                        if(useNode(node.getParent())) {
                            return super.getForegroundColorPreference(tree, sel, node);
                        }else {
                            return DISABLED_FOREGROUND_HEX;
                        }
                    }
                    return super.getForegroundColorPreference(tree, sel, node);
                }
                /*
                 * (non-Javadoc)
                 * @see com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
                 */
                @Override
                public JComponent getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                    // The super call sets up text and icon first. The enabled state is then set on
                    // every call, because one renderer instance paints all rows and would
                    // otherwise keep the last row's state.
                    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    
                    MessageFieldNode node = (MessageFieldNode)value;
                    
                    if(node != null && isContentsNode(node)) {
                        setEnabled(useNode(node.getParent()));
                    }else {
                        setEnabled(true);
                    }
                    return this;
                }
            });
            
            // One combo box serves as the command editor for every row of column 1; its renderer
            // shows each IContentsCommand by display name.
            JComboBox box = new JComboBox();
            
            box.setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    return super.getListCellRendererComponent(list, ((IContentsCommand)value).getDisplayName(), index, isSelected, cellHasFocus);
                }
            });
            
            // Column 0 is the tree, column 1 holds IContentsValueType and column 2 holds the value
            // string. Editors are bound by column index, and renderers by the class of the cell
            // value.
            m_treeTable.getColumnModel().getColumn(1).setCellEditor(new ComboBoxCellEditor(box));
            m_treeTable.getColumnModel().getColumn(2).setCellEditor(new TextFieldCellEditor());
            
            m_treeTable.setDefaultRenderer(IContentsValueType.class, new ComboBoxCellRenderer());
            m_treeTable.setDefaultRenderer(String.class, new TextFieldCellRenderer());
                            
            m_treeTable.getColumnModel().getColumn(0).setPreferredWidth(350);
            // Equal minimum and maximum widths, plus no resizing, fix the command column at 120
            // pixels.
            m_treeTable.getColumnModel().getColumn(1).setMinWidth(120);
            m_treeTable.getColumnModel().getColumn(1).setMaxWidth(120);
            m_treeTable.getColumnModel().getColumn(1).setResizable(false);
            
            expand();
        }
        
        return m_treeTable;
    }
    
	private void expand() {
		// Expands from the model root down to the depth given by WorkspaceExpansionLevel. This is
		// called again whenever a filter changes the tree.
		GeneralGUIUtils.expandToDepth(m_treeTable.getTree(), new TreePath(m_treeTable.getTree().getModel().getRoot()), new WorkspaceExpansionLevel().getDepth());
	}

    /**
     * Returns false while m_usage is null. Otherwise it returns true unless the map holds false
     * for the node's display path. For example, if a parent's path maps to false, all of its
     * contents children render as disabled; if the path is absent, they render as enabled. Callers
     * pass the parent of the node being drawn.
     */
    private boolean useNode(MessageFieldNode node) {
        boolean ret = false;

        if (m_usage != null) {
            Boolean use = m_usage.get(MessageFieldNodePath.getDisplayPath((PathNode) node));
            ret = use == null || use;
        }
        
        return ret;
    }
    
    /**
     * Pads single-digit results to two digits: 5 becomes "05", and 200 becomes "c8". The input is
     * expected to be a colour component from 0 to 255.
     */
    private static String getHexFormat(int number) {
        String ret = Integer.toHexString(number);
        if(ret.length() == 1) {
            ret = "0" + ret; //$NON-NLS-1$
        }
        return ret;
    }
    
    /**
     * This page can never finish the wizard; the user always has to go on to the FinalPanel.
     */
    public boolean canFinish() {
        return false;
    }
    
    public boolean hasNext() {
        return true;
    }
    
    public void initialiseFromWizardContext(WizardContext context) {
        // Nothing.
    }
    
    /**
     * When an attribute is missing, both comparisons are false. A button in a ButtonGroup cannot
     * be deselected this way, so the earlier selection, such as the buildPanel defaults, stays.
     */
    public void loadWizardContext(WizardContext context) {
        MEPTestGenerator.GenerationMode mode = (MEPTestGenerator.GenerationMode)context.getAttribute("tests.contents.mergeMode"); //$NON-NLS-1$

        m_jrbMaxCoverage.setSelected(mode == MEPTestGenerator.GenerationMode.ALL_COMBINATIONS);
        m_jrbMinimalCoverage.setSelected(mode == MEPTestGenerator.GenerationMode.MINIMAL_COVERAGE);   
        
        MEPTestGenerator.GenerationMode dataDrivenMode = (MEPTestGenerator.GenerationMode)context.getAttribute("tests.contents.dataDrivenMode"); //$NON-NLS-1$
        m_jrbFixed.setSelected(dataDrivenMode == MEPTestGenerator.GenerationMode.FIXED);
        m_jrbDataDriven.setSelected(dataDrivenMode == MEPTestGenerator.GenerationMode.DATA_DRIVEN);
          
        // The model is given the same map instance that useNode reads, so the table data and the
        // greying follow the same usage.
        m_usage = (Map<String, Boolean>) context.getAttribute("tests.usageMap"); //$NON-NLS-1$
        m_messageModel.setUsageMap(m_usage);
        
        AbstractMEPTreeModel.NodeFilter filter = (AbstractMEPTreeModel.NodeFilter) context.getAttribute("tests.editingfilter"); //$NON-NLS-1$
        
        // The filter is applied only when present, and the tree is then expanded again because
        // filtering rebuilds what the tree shows.
        if(filter != null) {
	        m_messageModel.setFilter(filter);
	        expand();
        }
    }
    
    @Override
    public WizardPanel next() {
        // The window and component tree model must already be in the context from earlier pages;
        // they are passed straight to FinalPanel.
        IWorkbenchWindow window = (IWorkbenchWindow)getWizardContext().getAttribute("tests.IWorkbenchWindow"); //$NON-NLS-1$
        ComponentTreeModel model = (ComponentTreeModel)getWizardContext().getAttribute("tests.ComponentTreeModel"); //$NON-NLS-1$
        
        // Any open cell edit has already been committed by validateNext, so these mappings include
        // the last edit.
        getWizardContext().setAttribute("tests.contentsMap", m_messageModel.getContentsMappings()); //$NON-NLS-1$
        
        FinalPanel finalPanel = new FinalPanel(window, m_project, model);
        
        MEPTestGenerator.GenerationMode mode = null;
        // Each pair of buttons is in a ButtonGroup, so when the first button is not selected, the
        // else branch picks the other mode.
        if (m_jrbMaxCoverage.isSelected()) {
            mode = MEPTestGenerator.GenerationMode.ALL_COMBINATIONS;
        } else {
            mode = MEPTestGenerator.GenerationMode.MINIMAL_COVERAGE;
        }
        
        MEPTestGenerator.GenerationMode dataDrivenMode = null;
        if (m_jrbFixed.isSelected()) {
            dataDrivenMode = MEPTestGenerator.GenerationMode.FIXED;
        } else {
            dataDrivenMode = MEPTestGenerator.GenerationMode.DATA_DRIVEN;
        }
        
        getWizardContext().setAttribute("tests.contents.mergeMode", mode); //$NON-NLS-1$
        getWizardContext().setAttribute("tests.contents.dataDrivenMode", dataDrivenMode); //$NON-NLS-1$
        
        return finalPanel;
    }
    
    @Override
    public boolean validateNext(List<String> list) {
        // An open editor must commit before the page can move on. If stopCellEditing rejects the
        // value, the user is asked to close the editor and the page stays put.
        if (m_treeTable.isEditing() && !m_treeTable.getCellEditor().stopCellEditing()) {
            list.add(GHMessages.ContentsConfigurationPanel_pleaseClose);
            return false;
        }
        return true;
    }
    
    /**
     * Selects all the text when editing starts, so typing replaces the old value instead of adding
     * to it.
     */
    private class TextFieldCellEditor extends DefaultCellEditor {
        public TextFieldCellEditor() {
            super(new JTextField());
        }
     
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            JTextField field = (JTextField)super.getTableCellEditorComponent(table, value, isSelected, row, column);
            field.selectAll();
            return field;
        }
    }
    
    /**
     * Paints column 2. A contents node under an unused parent gets disabled colours even when
     * selected. A selected row gets selection colours. Otherwise the text is grey when the
     * selected command is not editable. Non-contents rows get a light grey background unless
     * selected. When column 0 holds null, the default colours are left as they are.
     */
    private class TextFieldCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    
            MessageFieldNode node = (MessageFieldNode)table.getValueAt(row, 0);
            if(node != null) {
                final boolean contentsNode = isContentsNode(node);

                IContentsValueType contentsType = (IContentsValueType) table.getValueAt(row, 1);
                boolean editableContents = contentsType != null && contentsType.getSelectedType().isEditable();
                
                Color fg = null;
                Color bg = null;
                
                if(contentsNode) {
    	            if(!useNode(node.getParent())) {
    	                fg = DISABLED_FOREGROUND;
    	                bg = DISABLED_BACKGROUND;
    	            }else if(isSelected) {
    	                fg = table.getSelectionForeground();
    	                bg = table.getSelectionBackground();
    	            }else {
    	                if (editableContents) {
    	                	fg = table.getForeground();
    	                } else {
    	                	fg = Color.LIGHT_GRAY;
    	                }
    	                
    	                bg = table.getBackground();
    	            }
                } else {
                    if(isSelected) {
                        fg = table.getSelectionForeground();
                        bg = table.getSelectionBackground();
                    }else {
                        fg = table.getForeground();
                        bg = Color.LIGHT_GRAY;
                    }
                }
                
                
                setForeground(fg);
                setBackground(bg);
            }
            return this;
        }
    }
    
    /**
     * For contents rows, a combo box shows only the selected command's name and is disabled when
     * the parent is unused. Other rows get a blank opaque label that is light grey unless
     * selected.
     */
    private class ComboBoxCellRenderer extends JComboBox implements TableCellRenderer {
        private final JLabel m_l;
        
        public ComboBoxCellRenderer() {
            setBorder(null);
            m_l = new JLabel();
            m_l.setOpaque(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JComponent c = null;
            
            MessageFieldNode node = (MessageFieldNode)table.getValueAt(row, 0);
            final boolean contentsNode = isContentsNode(node);
            
            if (contentsNode) {
                c = this;
                // A new one-item model is built on every paint, so the closed combo always shows
                // the row's current command.
                setModel(new DefaultComboBoxModel(new Object[] {((IContentsValueType)value).getSelectedType().getDisplayName()}));
                if (isSelected) {
                    c.setBackground(table.getSelectionBackground());
                    c.setForeground(table.getSelectionForeground());
                } else {
                    c.setBackground(table.getBackground());
                    c.setForeground(table.getForeground());
                }
                
                setEnabled(useNode(node.getParent()));
            } else {
                c = m_l;
                if(isSelected) {
                    c.setBackground(table.getSelectionBackground());
                    c.setForeground(table.getSelectionForeground());
                }else {
                    c.setBackground(Color.LIGHT_GRAY);
                }
                
                setEnabled(true);
            }
            
            return c;
        }
    }
    
    /**
     * Every edit gives the shared combo box a fresh TypeComboModel over the row's value type, so
     * the list shows only the commands that row supports.
     */
    private class ComboBoxCellEditor extends DefaultCellEditor {
        public ComboBoxCellEditor(JComboBox box) {
            super(box);
        }
        
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            JComboBox c = (JComboBox)super.getTableCellEditorComponent(table, value, isSelected, row, column);

            IContentsValueType typeInfo = (IContentsValueType)value;
            c.setModel(new TypeComboModel(typeInfo));
            // Passing the current type matches the model's selection, so JComboBox does not
            // forward it to the model, and editing is not stopped when the editor opens.
            c.setSelectedItem(typeInfo.getSelectedType());
            
            return c;
        }
        
        /**
         * A live view of one IContentsValueType. Its listener methods do nothing, so the combo
         * reads the size and items directly from the value type each time.
         */
        private class TypeComboModel implements ComboBoxModel {
            private final IContentsValueType m_type;
            
            public TypeComboModel(IContentsValueType type) {
                m_type = type;
            }

            @Override
            public void addListDataListener(ListDataListener l) {}
            
            @Override
            public void removeListDataListener(ListDataListener l) {}
            
            @Override
            public Object getElementAt(int index) {
                return m_type.getSupportedTypes().get(index);
            }
            
            @Override
            public Object getSelectedItem() {
                return m_type.getSelectedType();
            }
            
            @Override
            public int getSize() {
                return m_type.getSupportedTypes().size();
            }
            
            @Override
            public void setSelectedItem(Object anItem) {
                // The choice is written straight into the value type and editing stops at once, so
                // a single pick commits. The table's editingStopped override may then move on to
                // the value column.
                m_type.setSelectedType((IContentsCommand)anItem);
                stopCellEditing();
            }
        }
    }
}
