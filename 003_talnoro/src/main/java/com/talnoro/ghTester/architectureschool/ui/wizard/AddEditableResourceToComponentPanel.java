/*
 * Wizard page where the user either names a new component or picks an existing one for the
 * resource, with a sync action panel beneath. Its values pass through the wizard context:
 * loadWizardContext reads the "new" and "component" attributes and validateNext writes them back.
 * Next is enabled according to the chosen sync action, and Finish depends on the flag that
 * AddEditableResourceToComponentPanelDefaults reads.
 */
package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardContext;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class AddEditableResourceToComponentPanel extends AbstractSyncSourceWizardPanel
{
	/**
	 * Context key that AddEditableResourceToComponentPanelDefaults.canAllSubsequentPanelsBeSkipped
	 * checks for Boolean.TRUE.
	 */
	static final String CAN_FINISH_ATTRIBUTE_NAME = "environment.canSkip";

	private final JRadioButton m_jrbCreateNewComponent = new JRadioButton(GHMessages.AddEditableResourceToComponentPanel_createANewCompoment);
	private final JTextField m_jtfNewComponentName= new JTextField();
	private final JLabel m_jlName = new JLabel(GHMessages.AddEditableResourceToComponentPanel_name);
	private final JRadioButton m_jrbAddToComponent = new JRadioButton(GHMessages.AddEditableResourceToComponentPanel_selectAnExistingCom);
	private final SelectComponentPanel m_existingComponentPanel;
	private final SyncActionPanel m_syncActionPanel;
	private final AddEditableResourceToComponentPanelDefaults m_defaults;
	private final GHTesterWorkspace m_testerWorkspace;
	
	private final String m_type;
	
	/**
	 * Starts true, so Next is offered until the sync action panel reports a change.
	 */
	private boolean canGoNext=true;
	
	public AddEditableResourceToComponentPanel(IWorkbenchPage page, GHTesterWorkspace workspace, ComponentTreeModel treeModel, ApplicationModelUIStateModel stateModel, AddEditableResourceToComponentPanelDefaults defaults) {
		this(page, workspace, treeModel, stateModel, defaults, null);
	}
    
    
	
	public AddEditableResourceToComponentPanel(IWorkbenchPage page, GHTesterWorkspace workspace,  ComponentTreeModel treeModel, ApplicationModelUIStateModel stateModel, AddEditableResourceToComponentPanelDefaults defaults, String type)
	{
		super("component.panel");
		// The type name is shown in the banner text, and a null type falls back to the external
		// resource label.
		m_type = type != null ? type : GHMessages.AddEditableResourceToComponentPanel_ExternalResourceTypeName;
		m_testerWorkspace = workspace;
		m_defaults = defaults;
		m_existingComponentPanel = new SelectComponentPanel(page, workspace, treeModel, stateModel);
		
		m_syncActionPanel = new SyncActionPanel(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				syncActionChanged();
				
			}
		});
		
		buildPanel();
		ButtonGroup bg = new ButtonGroup();
		bg.add(m_jrbCreateNewComponent);
		bg.add(m_jrbAddToComponent);
		
		m_jrbCreateNewComponent.setSelected(true);
		
		GuideAccessibles.setGuideAccessibleContainerName(this, "component");
	}

	protected void syncActionChanged(){
		
		// Not synchronising, or showing the items, disables Next; synchronising without the view
		// enables it. Any other value leaves the previous state unchanged.
		switch(m_syncActionPanel.getSelectedAction()){
			
		case SyncActionPanel.DO_NOT_SHOW_SYNC_VIEW_DO_NOT_SYNC :
		case SyncActionPanel.SHOW_SYNC_VIEW_SHOW_SYNC_ITEMS :	
		canGoNext=false;
		break;
		
		case SyncActionPanel.DO_NOT_SHOW_SYNC_VIEW_PERFORM_SYNC : 
			canGoNext=true;
	    break;	
		
		}
		// The buttons are refreshed after every change so that the new hasNext value shows at
		// once.
		getButtonMeditator().updateButtons();
	}
	
	private void buildPanel() {
		setLayout(new BorderLayout());
		
		 BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
		 b.title(GHMessages.AddEditableResourceToComponentPanel_selectACom);
		 b.text(MessageFormat.format(GHMessages.AddEditableResourceToComponentPanel_chooseWhereToPlace,m_type));
		     
		
		// In TableLayout, 5 is a fixed gap. The rows at 0, 2, 4 and 6 hold the name, the two radios
		// and the selector.
		JPanel panel = new JPanel(new TableLayout(new double[][] {{ TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL }}));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		// The existing-component selector is enabled only while its radio is selected. The
		// listener fires on both selection and deselection, so it follows every switch.
		m_jrbAddToComponent.addItemListener(new ItemListener() {
			
			public void itemStateChanged(ItemEvent e) {
				m_existingComponentPanel.setEnabled(m_jrbAddToComponent.isSelected());
			}
		});
		
		
		panel.add(m_jlName, "0,0");
		panel.add(m_jtfNewComponentName, "2,0");
		panel.add(m_jrbCreateNewComponent, "0, 2, 2, 2");
		panel.add(m_jrbAddToComponent, "0, 4, 2, 4");
		panel.add(m_existingComponentPanel, "0, 6, 2, 6");
		
		add(b.build(), BorderLayout.NORTH);
		add(panel, BorderLayout.CENTER);
		add(m_syncActionPanel, BorderLayout.SOUTH);
		
	}

	public boolean hasNext() {
		return canGoNext;
	}
	
	public void loadWizardContext(WizardContext context){
		// A stored component id wins over a stored name; the name field is filled only when
		// "component" is absent.
		Object component = context.getAttribute("component");
		if (component!=null){
			m_existingComponentPanel.setSelectedNode((String)component,false);
		} else{
		Object newName = context.getAttribute("new");
		if (newName!=null){
			m_jtfNewComponentName.setText((String)newName);
		} 
		}
		
		m_syncActionPanel.loadWizardContext(context);
	}
	
	@Override
	public boolean validateNext(List<String> errors){
		// The name is required even when adding to an existing component, and errors from the sync
		// panel are collected first.
		String newName=m_jtfNewComponentName.getText();
		String existingID=null;
		
		m_syncActionPanel.validateNext(getWizardContext(), errors);
		
		if (validateName(newName,errors)){
			// The existing id is read only when that radio is selected; otherwise null is stored
			// under "component".
			if (m_jrbAddToComponent.isSelected()){
				existingID=m_existingComponentPanel.getSelectedId(errors);
			}
			
			// Attributes are written only if the shared list has no errors. For example, name
			// "Foo" with a selector error returns false and leaves the context unchanged.
			if (errors.isEmpty()){
			getWizardContext().setAttribute("new", newName);
			getWizardContext().setAttribute("component", existingID);
			return true;
			}
		}
		return false;
	}
	

	private boolean validateName(String newName, List<String> errors) {
		boolean nameOK=true;
		// Only an empty string is rejected, so a name of spaces passes.
		if (newName.length()==0){
			errors.add(GHMessages.AddEditableResourceToComponentPanel_pleaseEnterAValidName);
			nameOK=false;
		} 
		return nameOK;
	}
	
	   public boolean canFinish() {
			return m_defaults.canAllSubsequentPanelsBeSkipped(getWizardContext());
	}
	   
	   @Override
		public boolean validateFinish(List<String> errors) {
			// Finishing runs the same checks and writes the same context attributes as Next.
			return validateNext(errors);
		}
	   
		public void registerGuideAccessibles(RegistrationContext ctx) {
			ctx.register("name", new GuideAccessible(m_jtfNewComponentName));
			ctx.register("createnew", new GuideAccessible(m_jrbCreateNewComponent));
			ctx.register("selectexisting", new GuideAccessible(m_jrbAddToComponent));
			ctx.register("existing", new GuideAccessible(m_existingComponentPanel));
			m_syncActionPanel.registerGuideAccessibles(ctx);
		}
}
