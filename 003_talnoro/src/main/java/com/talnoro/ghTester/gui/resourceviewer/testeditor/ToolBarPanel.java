/*
 * Builds the command bar for a test editor: a tag data store button, an edit-test-data button when
 * the editor supports it, and one menu per group of toolbox items, each item creating a new action
 * definition in the test tree. Each button and menu item is registered with the interactive
 * guides, and menu items also let a guide ask the user to pick an existing action of that type.
 * The panel listens to tree selection and enables the actions that belong only in the action tree
 * when the selection lies under it. dispose must be called to remove that listener.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.SwingAbstractActionIActionWrapper;
import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.eclipse.swt.widgets.Menu;
import com.talnoro.eclipse.ui.IViewPart;
import com.talnoro.eclipse.ui.utils.UIUtils;
import com.talnoro.ghTester.design.ui.componentview.actions.testdata.EditTestDataWizardAction;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.toolbox.ToolBox;
import com.talnoro.ghTester.gui.toolbox.ToolBoxItem;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.toolbox.ToolboxHelper;
import com.talnoro.interactiveguides.GuideContext;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleFeature;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.interactiveguides.guideaccessibles.GuideAwareAction;
import com.talnoro.interactiveguides.guideaccessibles.ReturnFeatureImpl;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class ToolBarPanel extends JPanel implements TreeSelectionListener {

	/**
	 * Actions whose definitions report supportedInActionTreeOnly; valueChanged enables or disables
	 * them together.
	 */
	private final List<NewAction> m_testStepsOnlyActions;

	private final TestTree 			m_tree;
	private final Project			m_project;
	private final TestTreeController	m_controller;
	private final TestDefinition m_testDefinition;


    public ToolBarPanel( TestEditor<?> editor) {
    	m_testStepsOnlyActions = new ArrayList<NewAction>();
    	// The editor's resource must be a TestDefinition, or these casts throw.
    	m_project        = ( (TestDefinition) editor.getResource() ).getProject();
    	m_testDefinition = (TestDefinition) editor.getResource();
        m_controller     = editor.getController();
        m_tree           = editor.getController().getView();

        IViewPart part = editor.getSite().getPage().findView("com.talnoro.ghTester.design.componentview");
        part.getViewSite().getSelectionProvider();

        // The GUI is built first so the listener sees a fully filled list; until the first
        // selection change the actions keep AbstractAction's default enabled state.
        X_buildGUI( editor);
        X_setActions();
    }

    public void dispose() {
    	// Without this the tree keeps a reference to the panel.
    	m_tree.removeTreeSelectionListener( this );
    }

    private void X_buildGUI( TestEditor<?> editor) {
    	setLayout( new BorderLayout() );

    	CommandBar bar = new CommandBar();
    	bar.setOrientation(SwingConstants.HORIZONTAL);

    	X_addOpenTagDataStoreButton(bar, editor.getTagDataStoreFrameProvider());

    	// Both branches end with a separator, because the edit-data button adds its own.
    	if (editor.supportsEditTestDataWizardAction()) {
    		X_addEditDataSetButton(bar, editor);
    	}else{
    		bar.addSeparator();
    	}

    	Map<String,List<JMenuItem>> groups = new HashMap<String,List<JMenuItem>>();
    	// Items come from the toolbox category named by the editor's action definition registry
    	// type.
    	for (ToolBoxItem i : ToolBox.getInstance().getCategory(editor.getActionDefinitionRegistryType().name())){

    		EditableResourceFactory template = i.getFactory();

    		final EditableResourceTypeDescriptor descriptor = EditableResourceManager.getInstance().getDescriptor(template.getType(),
    				"default.descriptor");

    		final NewAction au = new NewAction(template, descriptor);

    		// A definition is created from the factory only to ask whether it belongs to the
    		// action tree only; it is not added anywhere.
    		ActionDefinition actionDefinition = (ActionDefinition)template.create(m_project);
    		if (actionDefinition.supportedInActionTreeOnly()) {
    			m_testStepsOnlyActions.add(au);
    		}

    		final JMenuItem menuItem = new JMenuItem(au);
    		menuItem.setToolTipText(MessageFormat.format( GHMessages.ToolBarPanel_createANew, descriptor.getDisplayType(), descriptor.getDisplayDescription()) );

    		String groupName = descriptor.getGroupName();
    		// Items with no group go under the general group.
    		if (groupName == null){
    			groupName = ActionDefinition.GROUP_NAME_GENERAL;
    		}

    		// Gets or creates the group's list; items keep toolbox order within each group.
    		List<JMenuItem> group = null;
    		if (groups.containsKey(groupName) == false){
    			group = new ArrayList<JMenuItem>();
    			groups.put(groupName, group);
    		}else{
    			group = groups.get(groupName);
    		}

    		group.add(menuItem);

			final GuideAccessible guideAccessible = new GuideAccessible(menuItem);
			guideAccessible.setAction((GuideAwareAction) au);

			// The return feature lets a guide ask for an existing action of this type, lists
			// options by technical description, returns the chosen ID and selects its root in the
			// controller.
			guideAccessible.addFeature(GuideAccessibleFeature.RETURN,new ReturnFeatureImpl<ActionDefinition>() {

				protected String getRequestText() {
					return MessageFormat.format(GHMessages.ToolBarPanel_RequestLabelText, descriptor.getDisplayType().trim().toLowerCase());
				}

				protected Collection<ActionDefinition> getOptions() {
					return m_testDefinition.getActionDefinitionsOfType(template.getType(), false);
				}

				protected DefaultListCellRenderer getOptionsRenderer() {
					return new DefaultListCellRenderer() {
                        @Override
						public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
							super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

							ActionDefinition actionDefinition = (ActionDefinition)value;
							setText(actionDefinition.getTechnicalDescription());
							return this;
		                }
					};
				}

				@Override
				protected String getOptionAsReturnString(ActionDefinition option) {
					return option.getID();
				}

				@Override
				protected void requestFocus(ActionDefinition selection) {
					m_controller.setSelection(selection.getRoot(), true);
				}
			});

			// The menu item is registered under the template's type.
			GuideAccessibles.setGuideAccessible(menuItem, template.getType(), guideAccessible);
    	}

    	List<String>groupNames = new ArrayList<String>(groups.keySet());

    	// The messaging group sorts first, the rest locale-sensitively: {"General", "Messaging",
    	// "Data"} becomes Messaging, Data, General.
    	Collections.sort(groupNames, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				//messaging menu always on top
				if (o1.equals(ActionDefinition.GROUP_NAME_MESSAGING)){
					return -1;
				}
				if (o2.equals(ActionDefinition.GROUP_NAME_MESSAGING)){
					return 1;
				}
				return LocaleSensitiveStringComparator.compare(o1, o2);
			}
		});


    	for(Iterator<String> it = groupNames.iterator(); it.hasNext(); ) {
    		String groupName = it.next();
    		final Menu menu = new Menu(groupName);
    		bar.add( menu );
    		for (JMenuItem mi : groups.get(groupName)){
        		menu.add(mi);
            }
    		// if that wasn't the last then add a separator
    		if(it.hasNext()) {
    			// Separators go only between menus, none after the last.
    			bar.addSeparator();
    		}
    	}

        add( bar, BorderLayout.CENTER );

    }

	private void X_addOpenTagDataStoreButton(CommandBar bar, TagFrameProvider tagFrameProvider) {
		final AbstractAction action = new ShowTagDataStoreAction(tagFrameProvider, GHMessages.ToolBarPanel_openTag);
		JComponent button = bar.add(action);
		final GuideAccessible guideAccessible = new GuideAccessible(button);
		guideAccessible.setAction(action);
		// Registered under the fixed key "opentagdatastore".
		GuideAccessibles.setGuideAccessible(button, "opentagdatastore", guideAccessible);
	}

    private void X_addEditDataSetButton(CommandBar bar, TestEditor<?> editor) {
    	IAction action = new EditTestDataWizardAction( editor.getSite().getPage().getWorkbenchWindow().getFrame(), editor);
    	// The IAction is wrapped as a Swing action, with its icon taken from the action's image
    	// descriptor.
    	JComponent button = bar.add(new SwingAbstractActionIActionWrapper(action, UIUtils.getIcon(action.getImageDescriptor())));
    	bar.addSeparator();
    	final GuideAccessible guideAccessible = new GuideAccessible(button);
    	guideAccessible.setAction(action);
    	GuideAccessibles.setGuideAccessible(button, "edittestdatawizard", guideAccessible);
    }


    private void X_setActions() {
    	m_tree.addTreeSelectionListener( this );
    }

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		boolean init = m_controller.isSelectionUnder( m_testDefinition.getInitTree() );
		boolean action = m_controller.isSelectionUnder( m_testDefinition.getActionTree());
		boolean tear = m_controller.isSelectionUnder( m_testDefinition.getTearDownTree() );
		// Enabled only when the selection is under the action tree and under neither the init nor
		// the teardown tree; a selection under init gives false.
		boolean enable = !init && action && !tear;
		for (NewAction a : m_testStepsOnlyActions ) {
			a.setEnabled( enable );
		}
	}

	/**
	 * Creates a fresh action definition from its factory and adds it to the tree; guides call
	 * perform directly, with a context.
	 */
	private class NewAction extends AbstractAction implements GuideAwareAction {
		private final EditableResourceFactory m_editableResourceFactory;

		public NewAction(EditableResourceFactory editableResourceFactory,EditableResourceTypeDescriptor descriptor) {

			// Label and icon come from the type descriptor.
			super(descriptor.getDisplayType(), GeneralGUIUtils.getIcon(descriptor.getIconURL()));
			m_editableResourceFactory = editableResourceFactory;

            ToolBarPanel.this.setToolTipText(descriptor.getNewItemText());
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// A button or menu click has no guide context, so no return value is set.
			perform(null);
		}

		public void perform(GuideContext context) {
			ActionDefinition actionDefinition = (ActionDefinition)m_editableResourceFactory.create(m_project);

			// Each call creates and inserts a new definition.
			ToolboxHelper.addNewActionDefinitionToTree(actionDefinition, m_tree);

			if (context != null) {
				// The guide receives the new definition's ID.
				context.setReturnValue(actionDefinition.getID());
			}
		}


	}


}
