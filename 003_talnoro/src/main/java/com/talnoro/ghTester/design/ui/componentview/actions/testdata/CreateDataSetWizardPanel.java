/*
 * Collects where a new Excel or CSV test data file should be created, which resource is its
 * parent, and how a test or stub action should use it, then stores those choices in the shared
 * WizardContext. The constructor reads the project, test definition, root node and selection
 * provider from the context, builds the widgets, lays them out, applies defaults and wires
 * listeners. When the wizard advances, validateNext writes every choice into the context before
 * checking the file, because the check reads the resolved path back from the context. The parentId
 * field is the only state that changes after construction, and both the parent browser and
 * setAttributes use it.
 */
package com.talnoro.ghTester.design.ui.componentview.actions.testdata;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.DataSetReferencer;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodes;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.tests.actions.model.ActionDefinitionRegistry;
import com.talnoro.lang.Visitor;
import com.talnoro.swing.SwingFactory;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Wizard panel for creating an excel or CSV test data file.
 */
class CreateDataSetWizardPanel extends WizardPanel {
	/**
	 * Accepts files ending in .xls or .xlsx, and accepts directories so the chooser can still move
	 * through folders.
	 */
	private static FileFilter EXCEL_FILE_FILTER = new FileFilter() {

		@Override
		public boolean accept(File candidate) {
			if (candidate.isFile() && candidate.getName().endsWith(XLS) || candidate.isFile() && candidate.getName().endsWith(XLSX) || candidate.isDirectory()) {
				return true;
			}
			return false;
		}

		@Override
		public String getDescription() {
			return GHMessages.CreateDataSetWizardPanel_excelWorkBook;
		}
	};
	
	/**
	 * Accepts files ending in .csv, plus directories so folders stay navigable.
	 */
	private static FileFilter CSV_FILE_FILTER = new FileFilter() {

		@Override
		public boolean accept(File candidate) {
			if (candidate.isFile() && candidate.getName().endsWith(DOTCSV) || candidate.isDirectory()) {
				return true;
			}
			return false;
		}

		@Override
		public String getDescription() {
			return GHMessages.CreateDataSetWizardPanel_csvWorkBook;
		}
	};

	private static final String XLS = ".xls";
	private static final String XLSX = ".xlsx";
	private static final String DOTCSV = ".csv";
	/**
	 * Registry type keys preselected in the new-action box: this one for stub definitions, the
	 * next one for tests.
	 */
	private static final String STUB_DEFAULT_ACTION_TYPE = "test_data_lookup_action";
    private static final String TEST_DEFAULT_ACTION_TYPE = "iterate_action";
    private final ScrollingTagAwareTextField excelFileField;
    private final JComboBox<?> dataFileTypeBox;
    private final JTextField parentField;
    
    private final JButton browseFile;
    private final JButton browseParent;
    
    private final JRadioButton noActionOption;
    private final JRadioButton newActionOption;
    private final JRadioButton existingActionOption;
    
    private final JComboBox<?> actionTypesBox;
    private final JComboBox<?> insertAfterBox;
    private final JComboBox<?> existingDataActionsBox;
    /**
     * Application-model ID of the resource that will hold the data set; set from the test's parent
     * at start and changed only by the parent browser.
     */
    private String parentId;

    private final JLabel jLabelNewActionType;
    private final JLabel jLabelInsertAfter;
    private final JLabel jLabelExistingAction;
    
    /**
     * Every context attribute read here is cast without a check, so the launching wizard must
     * supply all four. The step order matters: the boxes must exist before buildGUI places them,
     * and setDefaultState must pick a radio button before setEnabledStates reads the selection.
     */
    public CreateDataSetWizardPanel(WizardContext context) {
    	Project project = (Project) context.getAttribute("project");
    	TestDefinition testDef = (TestDefinition) context.getAttribute("test.definition");
    	TestNode root = (TestNode) context.getAttribute("root.node");
    	ISelectionProvider selectionProvider = (ISelectionProvider) context.getAttribute("selection.provider");
    	
    	jLabelNewActionType = new JLabel(GHMessages.CreateDataSetWizardPanel_newActionType);
        jLabelInsertAfter = new JLabel(GHMessages.CreateDataSetWizardPanel_anInsertAfter);
        jLabelExistingAction = new JLabel(GHMessages.CreateDataSetWizardPanel_existingAction);
       
        dataFileTypeBox = createTestDataFileTypesBox();
        excelFileField = new ScrollingTagAwareTextField(new ProjectTagDataStore(project));
        
        parentField = new JTextField();
        parentField.setEditable(false);
        
        browseFile = new JButton(GHMessages.CreateDataSetWizardPanel_browse);
        browseParent = new JButton(GHMessages.CreateDataSetWizardPanel_browse);

        noActionOption = new JRadioButton(GHMessages.CreateDataSetWizardPanel_donnotUseThisTest);
        newActionOption = new JRadioButton(GHMessages.CreateDataSetWizardPanel_useThisTestData1);
        existingActionOption = new JRadioButton(GHMessages.CreateDataSetWizardPanel_useThisTestData2);
        
        ButtonGroup bg = new ButtonGroup();
        bg.add(noActionOption);
        bg.add(newActionOption);
        bg.add(existingActionOption);
        
        actionTypesBox = createTestDataTypesBox(project);
        insertAfterBox = createInsertAfterBox(root);
        existingDataActionsBox = EditTestDataWizardUtils.createExistingTestDataActionsBox(root);
        
        buildGUI();
        setDefaultState(project, testDef, selectionProvider);
        setEnabledStates();
        
        addActions(testDef);
    }
    
    /**
     * Always true, so finish below always applies the lookup panel's default attributes.
     */
    public boolean hasNext() {
    	return true;
    }
    
    @Override
    public boolean validateNext(List<String> list) {
    	// setAttributes must run first: validateExcelFile reads "file.path.resolved" from the
    	// context, not from the text field.
    	setAttributes();
    	return validateExcelFile(list);
    }
    
    @Override
    public WizardPanel next() {
    	// The next step is always the tag-selection panel, created by name through the context's
    	// panel provider.
    	return getWizardContext().getWizardPanelProvider().createNewPanel(EditTestDataWizard.WizardPanels.SELECT_TAGS.name());
    }
    
    /**
     * Finishing is never allowed from this panel; the user must move on to the tag-selection step.
     */
    public boolean canFinish() {
    	return false;
    }
    
    public void finish() {
    	if(hasNext()) {
    		EditLookupTestDataWizardPanel.setDefaultAttributes(getWizardContext());
    	}
    	EditTestDataWizardUtils.doFinish(getWizardContext(), GeneralGUIUtils.getWindowForParent(this));
    }
    
    /**
     * The context gets both the path as typed, which may contain tags such as the project root
     * tag, and its tag-resolved form, each with the file type's extension added. It also gets the
     * parent ID, the chosen action option and the current selection of every combo box, even boxes
     * that are disabled.
     */
    private void setAttributes() {
    	WizardContext cxt = getWizardContext();
    	Project project = (Project) cxt.getAttribute("project");
    	String unresolvedPath = excelFileField.getText();
    	unresolvedPath = ensureHasExtension(unresolvedPath);
    	
    	String resolvedPath = getResolvedFilePath(project);
    	resolvedPath = ensureHasExtension(resolvedPath);
    	
    	cxt.setAttribute("file.path.unresolved", unresolvedPath);
    	cxt.setAttribute("file.path.resolved", resolvedPath);
    	cxt.setAttribute("parent.id", parentId);
    	cxt.setAttribute("edit.option", getOption());
    	cxt.setAttribute("new.action.type", actionTypesBox.getSelectedItem());
    	cxt.setAttribute("insert.after", insertAfterBox.getSelectedItem());
    	cxt.setAttribute("existing.action", existingDataActionsBox.getSelectedItem());
    	cxt.setAttribute("Dataset_Type", dataFileTypeBox.getSelectedItem());
    }
    
    /**
     * Adds the default extension for the chosen file type only when the path lacks it. Excel
     * example: "data" becomes "data.xls", while "data.xlsx" stays as it is. CSV example: "data"
     * becomes "data.csv". The suffix test uses endsWith, so it matches case exactly.
     */
    private String ensureHasExtension(String path) {
    	if (!(path.endsWith(XLS)) && !(path.endsWith(XLSX)) && dataFileTypeBox.getSelectedItem().toString().equalsIgnoreCase("Excel")) {
    		path += XLS;
    	}
    	else if(!(path.endsWith(DOTCSV)) && dataFileTypeBox.getSelectedItem().toString().equalsIgnoreCase("CSV")){
    		path += DOTCSV;
    	}
    	
		return path;
    }
    
    private boolean validateExcelFile(List<String> list) {
    	// A blank field adds a message to the list and stops the wizard. This test runs on the raw
    	// text, before any extension is added.
    	if (StringUtils.isBlank(excelFileField.getText())) {
    		list.add(GHMessages.CreateDataSetWizardPanel_anExcel);
    		return false;
    	}
    	
    	String xlsPath = (String) getWizardContext().getAttribute("file.path.resolved");
    	File target = new File(xlsPath);
        // The file only needs to exist for the overwrite prompt to appear; a missing file passes
        // without a prompt.
        if (target.exists()) {
        	// YES_OPTION is the first (confirming) dialog option. Declining keeps the
        	// user on this panel without adding a message to the list.
        	if (GeneralGUIUtils.showConfirmDialog(MessageFormat.format(GHMessages.CreateDataSetWizardPanel_overwriteExisting, target.getName()), GHMessages.CreateDataSetWizardPanel_replaceFile, this) == GeneralGUIUtils.YES_OPTION) {
        		return true;
        	}
        	
        	return false;
        }
    	
    	return true;
    }

    private void setDefaultState(Project project, TestDefinition testDef, ISelectionProvider selectionProvider) {
    	// The default parent is the parent, in the application model, of the item for the test
    	// being edited.
    	IApplicationItem parent = project.getApplicationModel().getItem(testDef.getID()).getParent();
    	parentId = parent.getID();
    	parentField.setText(parent.getName());
    	
    	if (testDef instanceof StubDefinition) {
            actionTypesBox.setSelectedItem(STUB_DEFAULT_ACTION_TYPE);
        } else {
            actionTypesBox.setSelectedItem(TEST_DEFAULT_ACTION_TYPE);
        }
    	
        // When the user has an action selected in the editor, it becomes the insert-after target.
        // With no selection, the box keeps its own initial item.
        ActionDefinition selectedAction = EditTestDataWizardUtils.getEditorSelection(selectionProvider);
        
        if (selectedAction != null) {
            insertAfterBox.setSelectedItem(selectedAction);
        }
        
        // Existing data actions take priority: if there are any, the existing-action option is
        // chosen and an action is selected in its box. Otherwise a new action is the default.
        if (existingDataActionsBox.getModel().getSize() > 0) {
            existingActionOption.setSelected(true);
            setExistingActionSelection(selectedAction);
        } else {
            newActionOption.setSelected(true);
        }
    }
    
    /**
     * A selected action that already references data sets is chosen directly. Otherwise the first
     * action in the box that already has a test data reference is chosen. If no action has one,
     * the box keeps its initial selection. Each element is cast to DataSetReferencer.
     */
    private void setExistingActionSelection(ActionDefinition selectedAction) {
        ComboBoxModel<?> model = existingDataActionsBox.getModel();

        if (selectedAction instanceof DataSetReferencer) {
            existingDataActionsBox.setSelectedItem(selectedAction);
        } else {
            for (int index = 0; index < model.getSize(); index++) {
                DataSetReferencer action = (DataSetReferencer) model.getElementAt(index);

                if (action.getTestDataReference() != null)  {
                    existingDataActionsBox.setSelectedItem(action);
                    break;
                }
            }
        }
    }
    
    private void addActions(final TestDefinition testDef) {
    	final Project project = testDef.getProject();
    	
    	// Opens a file chooser using the filter for the chosen type, since any choice other than
    	// "CSV" gets the Excel filter. The chosen file is stored with the project root replaced by
    	// the PROJECT/ROOT_DIRECTORY tag, so the path is relative to the project.
    	browseFile.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				GHFileChooser fc = new GHFileChooser();
				fc.setFileFilter(!dataFileTypeBox.getSelectedItem().equals("CSV") ? EXCEL_FILE_FILTER : CSV_FILE_FILTER);
				fc.setCurrentDirectory(getCurrentDirectory(project));
				
				if (fc.showDialog(CreateDataSetWizardPanel.this, GHMessages.CreateDataSetWizardPanel_select) == GHFileChooser.APPROVE_OPTION) {
					File target = fc.getSelectedFile();
					excelFileField.setText(TaggedFilePathUtils.createTagReplacedPath(target.toURI(), project.getProjectRootURI(), "PROJECT/ROOT_DIRECTORY"));
				}
				
			}
		});
    	
    	// Lets the user pick a container resource, starting from the current parentId. The field
    	// and parentId change only when the dialog is not cancelled and the pick has a non-null ID
    	// that differs from the current one.
    	browseParent.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				IAdaptable input = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
                ResourceSelector selector = ResourceSelector.Builder.createContainerResourceSelector(
                		CreateDataSetWizardPanel.this, project, input, parentId).build();
                
                selector.setVisible(true);

                if (!selector.wasCancelled()) {
                    IComponentNode node = (IComponentNode) selector.getSelection().getFirstElement();
                    String newNodeID = node.getID();
                    
                    if (newNodeID != null && !newNodeID.equals(parentId)) {
                        parentId = newNodeID;
                        parentField.setText(node.getName());
                    }
                }
				
			}
		});
    	
    	// Shared by the radio buttons and the two action boxes. It refreshes which controls are
    	// enabled, then lets the wizard re-evaluate its buttons.
    	ActionListener actionListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setEnabledStates();
				getButtonMeditator().updateButtons();
			}
		};
		
        noActionOption.addActionListener(actionListener);
        newActionOption.addActionListener(actionListener);
        existingActionOption.addActionListener(actionListener);
        existingDataActionsBox.addActionListener(actionListener);
        actionTypesBox.addActionListener(actionListener);
    }
    
    /**
     * The type and insert-after controls are active only for the new-action option, and the
     * existing-action picker only for the existing-action option. The existing-action option is
     * disabled when the box of existing data actions is empty.
     */
    private void setEnabledStates() {
        jLabelNewActionType.setEnabled(newActionOption.isSelected());
        actionTypesBox.setEnabled(newActionOption.isSelected());
        jLabelInsertAfter.setEnabled(newActionOption.isSelected());
        insertAfterBox.setEnabled(newActionOption.isSelected());

        jLabelExistingAction.setEnabled(existingActionOption.isSelected());
        existingDataActionsBox.setEnabled(existingActionOption.isSelected());
        existingActionOption.setEnabled(existingDataActionsBox.getModel().getSize() > 0);
    }

    /**
     * Lists every action below the root, in depth-first order.
     */
    private JComboBox<?> createInsertAfterBox(TestNode root) {
    	JComboBox<?> box = new JComboBox<>(getActionsList(root).toArray());

        box.setRenderer(new ActionListCellRenderer() {
            private static final long serialVersionUID = 1L;

            // For an action whose getRoot() is the same object as the wizard's root node, null is
            // passed on to the base renderer in place of the definition.
            @Override
            protected ActionDefinition getActionDefinition(Object value) {
                ActionDefinition actionDefinition = super.getActionDefinition(value);
                
                if (root == actionDefinition.getRoot()) {
                    return null;
                }
                
                return actionDefinition;
            }
        });
        
        return box;
    }
    
    private JComboBox<?> createTestDataFileTypesBox() {
    	// The strings "Excel" and "CSV" are compared elsewhere, case-insensitively in
    	// ensureHasExtension and exactly in the browse listener, so renaming either one changes
    	// how files are typed and filtered.
    	final String type[] = new String[] { "Excel" , "CSV"};
    	return new JComboBox<String>(type);
    }

    private JComboBox<?> createTestDataTypesBox(final Project project) {
    	JComboBox<?> box = new JComboBox<>(getDataSetActionTypes(project).toArray());
        box.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            // Each item is a registry type key. The cell shows that type's display name and icon
            // from its default descriptor instead of the raw key.
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                EditableResourceTypeDescriptor descriptor = EditableResourceManager.getInstance().getDescriptor((String) value, "default.descriptor");
                setText(descriptor.getDisplayType());
                setIcon(GeneralGUIUtils.getIcon(descriptor.getIconURL()));
                return this;
            }
        });
        
        return box;
    }
    
    private void buildGUI() {
        // TableLayout constraints read "col,row" or "col1,row1,col2,row2" for a span. The gap
        // columns and rows of 5 pixels sit at odd indices, so components go in the even ones. For
        // example, "2,0,6,0" stretches the type box from the second column to the browse-button
        // column.
        JPanel main = new JPanel(new TableLayout(new double[][]{ 
        		{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED }, // columns
        		{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL } })); // rows
        main.setBorder(GeneralGUIUtils.emptyBorder());

        main.add(new JLabel(GHMessages.CreateDataSetWizardPanel_dataFileType), "0,0");
        main.add(dataFileTypeBox, "2,0,6,0");
        
        main.add(new JLabel(GHMessages.CreateDataSetWizardPanel_excelTestData), "0,2");
        main.add(excelFileField, "2,2,4,2");
        main.add(browseFile, "6,2");
        
        main.add(new JLabel(GHMessages.CreateDataSetWizardPanel_testDataSet), "0,4");
        main.add(parentField, "2,4,4,4");
        main.add(browseParent, "6,4");

        // The 40-pixel first column indents the labels under each radio button; the radio buttons
        // span all four columns.
        JPanel testActionPanel = new JPanel(new TableLayout(new double[][]{ 
        		{ 40, TableLayout.PREFERRED, 5, TableLayout.FILL }, 
        		{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));
        testActionPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.CreateDataSetWizardPanel_action));

        testActionPanel.add(noActionOption, "0,0,3,0");

        testActionPanel.add(newActionOption, "0,2,3,2");

        testActionPanel.add(jLabelNewActionType, "1,4");
        testActionPanel.add(actionTypesBox, "3,4");
        testActionPanel.add(jLabelInsertAfter, "1,6");
        testActionPanel.add(insertAfterBox, "3,6");

        testActionPanel.add(existingActionOption, "0,8,3,8");
        testActionPanel.add(jLabelExistingAction, "1,10");
        testActionPanel.add(existingDataActionsBox, "3,10");
        
        main.add(testActionPanel, "0,6,6,6");

        setLayout(new BorderLayout());
        add(BannerPanel.create(GHMessages.CreateDataSetWizardPanel_createTestData, GHMessages.CreateDataSetWizardPanel_specifyWhere), BorderLayout.NORTH);
        add(main, BorderLayout.CENTER);
    }

    private List<ActionDefinition> getActionsList(TestNode root) {
        final List<ActionDefinition> actions = new ArrayList<>();
        TestNodes.doDepthFirstWalk(root, new Visitor<TestNode>() {
            @Override
            public void visit(TestNode visited) {
                // The root node has no parent and is skipped. Every other node's resource is cast
                // to ActionDefinition.
                if (visited.getParent() != null) {
                    actions.add((ActionDefinition) visited.getResource());
                }
            }

        });

        return actions;
    }
    
    /**
     * A throwaway instance of every registered action type is created just to test whether it
     * implements DataSetReferencer. The LinkedHashSet keeps the registry's order and drops
     * duplicate type names.
     */
    private Collection<String> getDataSetActionTypes(Project project) {
        Set<String> types = new LinkedHashSet<String>();
        
        for (String type: ActionDefinitionRegistry.getInstance().getActionDefinitionTypes()) {
            EditableResourceFactory tmp = ActionDefinitionRegistry.getInstance().getFactory(type);
            EditableResource resource = tmp.create(project);
            
            if (resource instanceof DataSetReferencer) {
                types.add(tmp.getType());
            }
        }
        
        return types;
    }
    
    private File getCurrentDirectory(Project project) {
    	// With a path typed, the chooser starts at the resolved file path itself. Without one, it
    	// starts at the folder of the current parent resource, under the project root.
    	if (StringUtils.isNotBlank(excelFileField.getText())) {
    		return new File(getResolvedFilePath(project));
    	}
    	
    	return new File(project.getProjectRootPath(), ApplicationModelPathUtils.getPathForID(parentId, project.getApplicationModel()));
    }
    
    private String getResolvedFilePath(Project project) {
    	// A fresh tag store is used for each resolution and disposed in the finally block, so it
    	// is released even when resolution throws.
    	ProjectTagDataStore tds = new ProjectTagDataStore(project);
		try {
			return TaggedFilePathUtils.resolveTaggedFilePath(excelFileField.getText(), tds);
		}
		finally {
			tds.dispose();
		}
    }
    
    /**
     * Checks the radio buttons in order. When neither the new nor the existing option is selected,
     * the result is NONE.
     */
    private EditTestDataWizard.ActionOption getOption() {
    	if (newActionOption.isSelected()) {
            return EditTestDataWizard.ActionOption.NEW;
        } 
    	else if (existingActionOption.isSelected()) {
            return EditTestDataWizard.ActionOption.EXISTING;
        }
        
        return EditTestDataWizard.ActionOption.NONE;
    }
}
