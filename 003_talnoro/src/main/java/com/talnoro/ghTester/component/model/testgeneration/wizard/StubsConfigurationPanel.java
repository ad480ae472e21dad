/*
 * Builds the stub-generation wizard page, where each contents field of the operation's message
 * tree gets a value type (column 1) and a value (column 2). Two tree models are built from the
 * same schema: the structure model holds occurrence counts and the usage map, and the contents
 * model backs the visible tree table. The include-optional-fields checkbox rewrites the structure
 * model's occurrences and swaps the context's unwrapped settings for a copy carrying the new flag.
 * loadWizardContext must run before processFinish, because it stores the context that
 * processFinish reads to build the generator and open the resulting stub.
 */
package com.talnoro.ghTester.component.model.testgeneration.wizard;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeRenderer;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.PathNode;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.model.testgeneration.IContentsCommand;
import com.talnoro.ghTester.component.model.testgeneration.MEPTestGenerator;
import com.talnoro.ghTester.component.model.testgeneration.TestGenerationUtils;
import com.talnoro.ghTester.component.ui.CommonActionFactory;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.actions.OpenAction;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceExpansionLevel;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.SchemaProperties;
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
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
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

import org.eclipse.core.runtime.IProgressMonitor;

class StubsConfigurationPanel extends WizardPanel {	
	
	/**
	 * Taken from the look-and-feel defaults so disabled rows match a disabled combo box; both keys
	 * must be present when the class loads, since the hex string below reads these colours.
	 */
	private final static Color DISABLED_FOREGROUND = (Color)UIManager.getDefaults().get("ComboBox.disabledForeground"); //$NON-NLS-1$
	private final static Color DISABLED_BACKGROUND = (Color)UIManager.getDefaults().get("ComboBox.disabledBackground"); //$NON-NLS-1$
	/**
	 * Six lowercase hex digits for the tree renderer's colour preference, e.g. RGB (5, 200, 255)
	 * gives "05c8ff" after getHexFormat pads each part.
	 */
	private static final String DISABLED_FOREGROUND_HEX = 
		new StringBuilder(getHexFormat(DISABLED_FOREGROUND.getRed()))
		.append(getHexFormat(DISABLED_FOREGROUND.getGreen()))
		.append(getHexFormat(DISABLED_FOREGROUND.getBlue()))
		.toString();
	
	/**
	 * Created lazily by getTreeTable, which buildPanel calls from the constructor.
	 */
	private JTreeTable							treeTable;
	/**
	 * Source of the occurrence mappings passed to the generator and of the usage map that decides
	 * which fields are enabled.
	 */
	private final StructureTreeModel			structureModel;
	/**
	 * Backs the tree table and supplies the contents mappings captured at finish; it has its own
	 * root node, separate from the structure model's.
	 */
	private final ContentsTreeModel				messageModel;
	private final Project						project;
	/**
	 * Display path to use flag; it stays null until loadWizardContext, and while it is null
	 * useNode reports every node as unused.
	 */
	private Map<String, Boolean>				usage;
	private SchemaProperties					startProps;
	
	private SchemaProperties					endProps;
	
	/**
	 * Captured from the contents model when finishing, then handed to the generator.
	 */
	private volatile Map<String, IContentsCommand> contentsMap;
	
	private IApplicationItem					operation;
	private String 								parentItemID;
	private ComponentTree 						tree;
	private MessageFieldNodeSettings			startSettings;
	private MessageFieldNodeSettings			endSettings;
	
	/**
	 * Set by loadWizardContext and read by processFinish; it is null before then.
	 */
	private WizardContext						context;
	
	private JCheckBox includeOptionalFields;
	
	/**
	 * The operation argument only seeds the schema trees; the operation field used at finish is
	 * read from the wizard context.
	 */
	public StubsConfigurationPanel(final Project project, IApplicationItem operation, boolean includeOptionalFields, final MessageFieldNodeSettings editingSettings) {
		this.project = project;
		structureModel = new StructureTreeModel(
				TestGenerationUtils.generateRootNodeFromSchemaForStub(
						project, operation.getID(), editingSettings),
				includeOptionalFields);
		messageModel = new ContentsTreeModel(
				TestGenerationUtils.generateRootNodeFromSchemaForStub(
						project, operation.getID(), editingSettings));
  		// The panel is built before the checkbox state is set, so the item listener already exists
  		// and fires if the flag is true.
  		buildPanel();
  		getIncludeOptionalFields().setSelected(includeOptionalFields);		
	}
	
	private void buildPanel() {
		
		// get the banner panel
		BannerPanel bp = new BannerPanel.BannerBuilder()
				.title(GHMessages.ContentsConfigurationPanel_contentConfiguration)
				.text(GHMessages.ContentsConfigurationPanel_pleaseSelect)
				.build();
		
		// instantiate components
		JScrollPane pane = new JScrollPane(getTreeTable());
		pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		// panel containing optional fields checkbox
		JPanel options = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, 200, TableLayout.PREFERRED},{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
		options.setBorder(new CompoundBorder(new CompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createTitledBorder(GHMessages.StructureConfigurationPanel_option)), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		options.add(getIncludeOptionalFields(), "0,0"); //$NON-NLS-1$
				
		JPanel gui = new JPanel(new BorderLayout());
		gui.add(options, BorderLayout.NORTH);		
		
		// build panel
		setLayout(new BorderLayout());
		add(bp, BorderLayout.NORTH);
		add(pane, BorderLayout.CENTER);	
		add(gui, BorderLayout.SOUTH);
		
	}
	
	/**
	 * Creates the checkbox on first use and attaches the listener that pushes its state into the
	 * structure model and the wizard context.
	 */
	public synchronized JCheckBox getIncludeOptionalFields() {
		if(includeOptionalFields ==null){
			includeOptionalFields = new JCheckBox(MEPTestGenerator.GenerationMode.INCLUDE_OPTIONAL_FIELDS.getDisplayDescription());
			includeOptionalFields.addItemListener(e -> {
				// 1 when ticked and 0 when cleared; this is the occurrence count written below.
				int value = e.getStateChange() == ItemEvent.SELECTED ? 1 : 0;
				Map<String, List<Integer>> occurences = structureModel.getOccurenceMappings();
				occurences.forEach((k, v) -> {
					// Only entries whose first count is 0 or 1 change: that count is removed and
					// the new value appended, so [0] becomes [1] on tick, while [1, 3] becomes [3,
					// 0] on clear.
					if(v.get(0) == 0 || v.get(0) == 1) {
						v.remove(0);
						v.add(value);
					}
				});
				structureModel.m_nodes.forEach((k, v) -> {
					// Column 2 holds the occurrence count as text; a non-numeric value makes
					// parseInt throw.
					int i = Integer.parseInt(structureModel.getValueAt(v, 2).toString());
					if((i == 0 || i == 1) && v.isOptional()){
						structureModel.setValueAt(e.getStateChange() == ItemEvent.SELECTED ? "1" : "0", v, 2); //$NON-NLS-1$ //$NON-NLS-2$
					}

					// Keys ending in a slash and digits, such as "a/b/2", also get their count set
					// whether or not they are optional; returning here only skips this entry.
					if(!k.trim().matches(".*/\\d+$")) //$NON-NLS-1$
						return;
					
					if(e.getStateChange() != ItemEvent.SELECTED) {
						structureModel.setValueAt("0", //$NON-NLS-1$
								v,
								2);
					}else if(e.getStateChange() == ItemEvent.SELECTED){
						structureModel.setValueAt(value + "", //$NON-NLS-1$
								v,
								2);		
					}
				});	
				updateUI();	
				
				if(getWizardContext() != null){
					// The stored settings are replaced by a wrapper, so each toggle wraps the
					// previous wrapper and the chain grows one layer per click.
					MessageFieldNodeSettings unwrappedMFNSettings = (MessageFieldNodeSettings) getWizardContext().getAttribute("tests.unwrapped.mfnSettings"); //$NON-NLS-1$					
					getWizardContext().setAttribute("tests.unwrapped.mfnSettings", copyMFNSettings(unwrappedMFNSettings, e.getStateChange() == ItemEvent.SELECTED)); //$NON-NLS-1$					
				}
			});
		}
		return includeOptionalFields;
	}

	/**
	 * Returns a live delegate rather than a snapshot: every method forwards to mfnSettings at call
	 * time, except isIncludeOptionalFields, which returns the captured flag.
	 */
	private MessageFieldNodeSettings copyMFNSettings(final MessageFieldNodeSettings mfnSettings, final boolean isIncludeOptionalFields){
		return new MessageFieldNodeSettings() {
			
			@Override
			public boolean isAnyOrder() {
				return mfnSettings.isAnyOrder();
			}
			
			@Override
			public boolean isIgnoreAdditional() {
				return mfnSettings.isIgnoreAdditional();
			}
			
			@Override
			public boolean isIgnoreMissing() {
				return mfnSettings.isIgnoreMissing();
			}
			
			@Override
			public boolean isEnableTimeBasedValidation() {
				return mfnSettings.isEnableTimeBasedValidation();
			}
			
			@Override
			public void applySettingsInitially(MessageFieldNode node) {
				mfnSettings.applySettingsInitially(node);
			}
			
			@Override
			public void applySettingsFinally(MessageFieldNode node) {
				mfnSettings.applySettingsFinally(node);
			}
			
			@Override
			public void handleException(FactoryException e) {
				mfnSettings.handleException(e);
			}
			
			@Override
			public boolean isIncludeOptionalFields() {
				return isIncludeOptionalFields;
			}
			
			@Override
			public boolean isIncludeTextNodes() {
				return mfnSettings.isIncludeTextNodes();
			}
			
			@Override
			public int getOverridingOccurences(MessageFieldNode parent, AssocDef child) {
				return mfnSettings.getOverridingOccurences(parent, child);
			}
			
			@Override
			public Object getOverridingExpression(MessageFieldNode node) {
				return mfnSettings.getOverridingExpression(node);
			}
			
			@Override
			public int getMaxDepth(){
				return mfnSettings.getMaxDepth();
			}
			@Override
			public boolean isAlsoSetValue() {
				return mfnSettings.isAlsoSetValue();
			}
			
			@Override
			public int getMaxOptionalFields(){
				return mfnSettings.getMaxOptionalFields();
			}
			
			@Override
			public boolean showOptionalFieldLimitWarning() {
				return mfnSettings.showOptionalFieldLimitWarning();
			}
			
			// The prefix is written through to the wrapped settings, so it changes the original
			// object too.
			@Override
			public void setSchemaPathPrefix(String schemaPathPrefix) {
				mfnSettings.setSchemaPathPrefix(schemaPathPrefix);
				
			}
		};
	}
 
	/**
	 * Message nodes and namespace declarations (xml.Attribute nodes whose name starts with
	 * "xmlns", e.g. "xmlns:soap") are not configurable; null name or meta type counts as a
	 * contents node.
	 */
	private boolean isContentsNode(MessageFieldNode node) {
		String name = node.getName();
		String metaType = node.getMetaType();

		boolean isNS = metaType != null && metaType.equals("xml.Attribute") && name != null && name.startsWith("xmlns"); //$NON-NLS-1$ //$NON-NLS-2$
		return !(node.isMessage() || isNS);
	}
    
    private JTreeTable getTreeTable() {
		
		// The anonymous subclass adds tooltips, background colours and a jump from the type column
		// to the value column after editing.
		if (treeTable == null) {
			
			treeTable = new JTreeTable(messageModel) {
				/**
				 * Returns the appropriate tool tip text for the node.
				 */
				@Override
				public String getToolTipText(MouseEvent event) {
					String ret = null;
					
					TreePath closestPath = treeTable.getTree().getClosestPathForLocation(event.getX(), event.getY());
					if (closestPath != null) {
						MessageFieldNode node = (MessageFieldNode) closestPath.getLastPathComponent(); 
						// Only disabled contents fields get a tooltip; returning null shows none.
						if (isContentsNode(node) && !useNode(node.getParent())) {
							ret = GHMessages.ContentsConfigurationPanel_disabledAsThisField;
						}
					}
					
					return ret;
				}
				
				@Override
				public void editingStopped(ChangeEvent e) {
					// Row and column are read before super.editingStopped, because removing the
					// editor resets both to -1.
					int col = getEditingColumn();
					int row = getEditingRow();
					super.editingStopped(e);
					if (col == 1) {
						IContentsValueType contentsValueType = (IContentsValueType) getValueAt(row, col);
						// Choosing an editable type moves editing straight into the value cell;
						// otherwise a repaint lets the value cell turn grey.
						if (contentsValueType.getSelectedType().isEditable()) {
							editCellAt(row, 2);
							getEditorComponent().requestFocusInWindow();
						} else {
							treeTable.repaint();
						}
					}
				}
				
				public Color getBackgroundColor(Object value, boolean isSelected, int column) {
					MessageFieldNode node = (MessageFieldNode) value;
					boolean contentsNode = isContentsNode(node);
					
					Color ret = null;
					
					if (isSelected) {
						ret = getSelectionBackground();
					} else if (contentsNode) {
						ret = getBackground();
					} else {
						ret = Color.LIGHT_GRAY;
					}
					
					// A disabled parent overrides every other colour, including the selection
					// colour.
					if (contentsNode && !useNode(node.getParent())) {
						ret = DISABLED_BACKGROUND;
					}
					
					return ret;
				}
			};
			
			// Both the table and its inner tree are registered, so the tooltip manager asks each
			// of them for tooltip text.
			ToolTipManager.sharedInstance().registerComponent(treeTable);
			ToolTipManager.sharedInstance().registerComponent(treeTable.getTree());
			
			treeTable.getTree().setCellRenderer(new MessageTreeRenderer() {
				@Override
				protected String getForegroundColorPreference(JTree tree, boolean sel, MessageFieldNode node) {
					// Disabled fields get the disabled foreground as a hex string, because this
					// preference is returned as text rather than a Color.
					if (node != null && isContentsNode(node) && !useNode(node.getParent())) {
						return DISABLED_FOREGROUND_HEX;
					}
					return super.getForegroundColorPreference(tree, sel, node);
				}
				
				@Override
				public JComponent getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

					super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
					MessageFieldNode node = (MessageFieldNode) value;
					// The renderer component is reused for every row, so the enabled state must be
					// set each time, never left from a previous row.
					if (node != null && isContentsNode(node)) {
						setEnabled(useNode(node.getParent()));
					} else {
						setEnabled(true);
					}

					return this;
				}
			});
			
			// The renderer casts each item to IContentsCommand, so the editor's model must hold
			// only those commands.
			JComboBox box = new JComboBox();
			box.setRenderer(new DefaultListCellRenderer() {
				/**
				 * Shows the display name of the contents command.
				 */
				@SuppressWarnings("rawtypes")
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					
					return super.getListCellRendererComponent(list, ((IContentsCommand) value).getDisplayName(), index, isSelected, cellHasFocus);
				}
			});
			treeTable.getColumnModel().getColumn(1).setCellEditor(new ComboBoxCellEditor(box));
			
			treeTable.getColumnModel().getColumn(2).setCellEditor(new TextFieldCellEditor());
			
			// These defaults are chosen by the class the model reports for a column: the value
			// type for the combo column and String for the text column.
			treeTable.setDefaultRenderer(IContentsValueType.class, new ComboBoxCellRenderer());
			
			treeTable.setDefaultRenderer(String.class, new TextFieldCellRenderer());
			
			treeTable.getColumnModel().getColumn(0).setPreferredWidth(350);
			treeTable.getColumnModel().getColumn(1).setMinWidth(120);
			// Equal minimum and maximum widths, together with disabling resizing, pin the type
			// column at 120 px.
			treeTable.getColumnModel().getColumn(1).setMaxWidth(120);
			treeTable.getColumnModel().getColumn(1).setResizable(false);					
			
			expand();
		}
		
		return treeTable;
	}
    
    private void expand() {
    	GeneralGUIUtils.expandToDepth(treeTable.getTree(), new TreePath(treeTable.getTree().getModel().getRoot()), new WorkspaceExpansionLevel().getDepth());
    }
    
    /**
     * Returns false when no usage map is loaded, true for a path missing from the map, and
     * otherwise the stored flag; e.g. {"/a/b": false} disables the fields under /a/b. Callers pass
     * the parent, so a field follows its container's use flag.
     */
    private boolean useNode(MessageFieldNode node) {
		boolean ret = false;
    	
    	if (usage != null) {
    		Boolean use = usage.get(MessageFieldNodePath.getDisplayPath((PathNode) node));
    		ret = use == null || use;
    	}
    	
    	return ret;
    }
    
    /**
     * Pads single-digit values to two characters, e.g. 10 gives "a" then "0a"; values 0 to 255
     * always yield two digits.
     */
    private static String getHexFormat(int number) {
    	String ret = Integer.toHexString(number);
    	
    	if (ret.length() == 1) {
    		ret = "0" + ret; //$NON-NLS-1$
    	}
    	
    	return ret;
    }
	
	public boolean canFinish() {
		return true;
	}
	
	/**
	 * Always true, so the wizard calls processFinish; finish is never blocked by validation.
	 */
	public boolean requiresFinishProcessing() {
		return true;
	}
	
	@Override
	public boolean validateFinish(List<String> list) {
		return true;
	}
	
	@Override
	public boolean processFinish(final IProgressMonitor monitor) {
		// Context values must be loaded first, because the generator is built from the fields this
		// call fills in.
		loadWizardContextForStub(context);
		
		MEPTestGenerator generator =
				new MEPTestGenerator(project.getApplicationModel(), parentItemID, operation.getID(),
										project, monitor, startSettings, endSettings, startProps, endProps, false, true);
		EditableResource stubResource = generator.generateStubs(contentsMap, structureModel.getOccurenceMappings());
		
		// With no resource nothing is opened, and the method still reports success.
		if (stubResource != null) {
			tree.setSelectedNode(stubResource.getItem().getID(), false);

			OpenAction openAction = (OpenAction) CommonActionFactory.getInstance().createAction("OPEN", tree); //$NON-NLS-1$
			openAction.openEditor(stubResource.getItem());

			// The editor is looked up only after openEditor, so it exists by the time it is saved.
			ResourceViewerUtils.findWorkspaceEditor(stubResource.getItem().getID()).doSave();
		}
		
		
		return true;
	}
	
	@SuppressWarnings("unchecked")
	public void loadWizardContext(WizardContext context) {
		// The next assignment replaces this value with the structure model's map, so enablement
		// always follows the structure model.
		this.usage = (Map<String, Boolean>) context.getAttribute("stubs.usageMap"); //$NON-NLS-1$
		this.usage = structureModel.getUsageMap();
		messageModel.setUsageMap(usage);
		
		AbstractMEPTreeModel.NodeFilter filter = (AbstractMEPTreeModel.NodeFilter) context.getAttribute("stubs.editingfilter"); //$NON-NLS-1$
		// A filter changes which nodes are visible, so the tree is expanded again afterwards.
		if (filter != null) {
			messageModel.setFilter(filter);
			expand();
		}
		
		this.context = context;
	}
	
	/**
	 * Reads the attributes that processFinish passes to the generator; missing start or end
	 * settings fall back to the unwrapped settings, which the checkbox listener may have swapped
	 * for a wrapper holding its flag.
	 */
	private void loadWizardContextForStub(WizardContext context) {
		this.startProps = (SchemaProperties) context.getAttribute("tests.startBindingsMap"); //$NON-NLS-1$
		this.endProps = (SchemaProperties) context.getAttribute("tests.endBindingsMap"); //$NON-NLS-1$
		this.contentsMap = messageModel.getContentsMappings(); // used by the generater later
		
		this.operation = (IApplicationItem) context.getAttribute("stubs.operation"); //$NON-NLS-1$
		this.parentItemID = (String) context.getAttribute("stubs.parentItem"); //$NON-NLS-1$
		tree = (ComponentTree) context.getAttribute("stubs.ComponentTree"); //$NON-NLS-1$
		
		this.startSettings = (MessageFieldNodeSettings) context.getAttribute("tests.start.mfnSettings"); //$NON-NLS-1$
		this.endSettings = (MessageFieldNodeSettings) context.getAttribute("tests.end.mfnSettings"); //$NON-NLS-1$
		MessageFieldNodeSettings unwrapped = (MessageFieldNodeSettings) context.getAttribute("tests.unwrapped.mfnSettings"); //$NON-NLS-1$
		if (startSettings == null) {
			startSettings = unwrapped;
		}
		
		if (endSettings == null) {
			endSettings = unwrapped;
		}   
	}
	
	@Override
	public WizardPanel next() {
		// Null means there is no later page.
		return null;
	}
	
	@Override
	public boolean validateNext(List<String> list) {
		// An open editor is stopped first; if stopping is refused, a message is added and
		// navigation is blocked.
		if (treeTable.isEditing() && !treeTable.getCellEditor().stopCellEditing()) {
			list.add(GHMessages.ContentsConfigurationPanel_pleaseClose);
			return false;
		}
		
		return true;
	}

	
	/**
	 * Selecting all the text on entry means typing replaces the old value instead of appending to
	 * it.
	 */
	private class TextFieldCellEditor extends DefaultCellEditor {
		
		public TextFieldCellEditor() {
			super(new JTextField());
		}
		
		/**
		 * Selects all the text in the cell.
		 */
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			
			JTextField field = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
			field.selectAll();
			return field;
		}
    }
	
	private class TextFieldCellRenderer extends DefaultTableCellRenderer {
        
		/**
		 * Highlights for nodes that may not have their values changed.
		 */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			// Column 0 gives the row's node and column 1 its value type, so this renderer relies
			// on that column order.
			MessageFieldNode node = (MessageFieldNode) table.getValueAt(row, 0);
			if (node != null) {
				boolean contentsNode = isContentsNode(node);
				IContentsValueType contentsType = (IContentsValueType) table.getValueAt(row, 1);
				boolean editableContents = contentsType != null && contentsType.getSelectedType().isEditable();
				
				Color fg = null;
				Color bg = null;
				
				if (contentsNode) {
					// Priority runs disabled, then selected, then plain; plain contents cells use
					// grey text when their type is not editable.
					if (!useNode(node.getParent())) {
						fg = DISABLED_FOREGROUND;
						bg = DISABLED_BACKGROUND;
					} else if (isSelected) {
						fg = table.getSelectionForeground();
						bg = table.getSelectionBackground();
					} else {
						if (editableContents) {
							fg = table.getForeground();
						} else {
							fg = Color.LIGHT_GRAY;
						}
						bg = table.getBackground();					
					}
				} else if (isSelected) {
					fg = table.getSelectionForeground();
					bg = table.getSelectionBackground();
				} else {
					fg = table.getForeground();
					bg = Color.LIGHT_GRAY;
				}
				
				setForeground(fg);
				setBackground(bg);	
			}
			
			return this;
		}
    }
	
	/**
	 * Renders the type column as a one-item combo box for contents fields and as a plain opaque
	 * label for other rows.
	 */
	private class ComboBoxCellRenderer extends JComboBox implements TableCellRenderer {
		
		private final JLabel m_l;
		
		public ComboBoxCellRenderer() {
	        setBorder(null);
	        m_l = new JLabel();
	        m_l.setOpaque(true);
	    }

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
			JComponent c = null;
			
			MessageFieldNode node = (MessageFieldNode) table.getValueAt(row, 0);
			boolean contentsNode = isContentsNode(node);
			
			if (contentsNode) {
				c = this;
				
				// A fresh one-item model shows only the selected type's name; the full list
				// appears only in the editor.
				setModel(new DefaultComboBoxModel(new Object[] {((IContentsValueType) value).getSelectedType().getDisplayName() }));
				
				if (isSelected) {
					c.setBackground(table.getSelectionBackground());
					c.setForeground(table.getSelectionForeground());
				} else {
					c.setBackground(table.getBackground());
					c.setForeground(table.getForeground());
				}
				
				// The shared combo component is reused for each row, so its enabled state is set
				// on every call.
				setEnabled(useNode(node.getParent()));
			} else {
				c = m_l;
				if (isSelected) {
					c.setBackground(table.getSelectionBackground());
					c.setForeground(table.getSelectionForeground());
				} else {
					c.setBackground(Color.LIGHT_GRAY);
				}
				
				setEnabled(true);
			}
			
			return c;
		}
	}
	
	/**
	 * Each edit installs a new TypeComboModel over the row's value type, so the choices come from
	 * that type's supported list.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private class ComboBoxCellEditor extends DefaultCellEditor {
		
		public ComboBoxCellEditor(JComboBox box) {
			super(box);
		}
		
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			
			JComboBox c = (JComboBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
			IContentsValueType typeInfo = (IContentsValueType) value;
			c.setModel(new TypeComboModel(typeInfo));
			c.setSelectedItem(typeInfo.getSelectedType());
			
			return c;
		}
		
		// Listener registration is ignored, so the model never notifies the combo; reads and
		// writes go straight to the value type.
		private class TypeComboModel implements ComboBoxModel {
			
			private final IContentsValueType		m_type;
			
			public TypeComboModel(IContentsValueType type) {
				this.m_type = type;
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
				m_type.setSelectedType((IContentsCommand) anItem);
				// Picking an item ends editing at once, which runs the table's editingStopped
				// logic and may move editing to the value cell.
				ComboBoxCellEditor.this.stopCellEditing();
			}
		}
	}
}
