/*
 * Adds an "open transport" submenu to the logical view's right-click menu when exactly one
 * operation resource is selected and no dependencies are. The operation's "mep" property in the
 * project's editable resource property cache decides which transport roles are listed. For each
 * role, buildMenuItems looks up the transport ID and uses its "selfDescribing" property for a
 * logical entry, then takes the current environment's binding for that transport for a physical
 * entry. Missing transports or bindings become disabled items with tooltips, and the nested
 * Messages enum maps each role to its labels, tooltips and format patterns.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.architectureschool.model.Dependency;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.editableresources.registry.EditableResourcePropertyCache;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import java.text.MessageFormat;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class OperationResourceUIContribution implements LogicalRightClickMenuDecorator{
	
	/**
	 * Each constant selects one transport role's set of message strings; Stub is the final else
	 * branch in every method, so any constant not matched earlier falls through to the stub
	 * messages.
	 */
	private enum Messages{

		Generic(),
		Publish(),
		Subscribe(),
		Stub();
		
		public String getLogicalLabel(String selfDescribing){
			
			String format;
			if(Generic == this){
				format = GHMessages.OperationResourceUIContribution_openLogical;
			} else if(Publish == this){
				format = GHMessages.OperationResourceUIContribution_openLogicalPublish;
			} else if(Subscribe == this){
				format = GHMessages.OperationResourceUIContribution_openLogicalSubscribe;
			} else {
				format = GHMessages.OperationResourceUIContribution_openLogicalStub;
			}
			
			// The selfDescribing text is passed as argument 0 to the chosen pattern, so the label
			// names the concrete transport.
			return MessageFormat.format(format, selfDescribing);
			
		}
		
		public String getUnsetLogicalLabel(){
			
			if(Generic == this){
				return GHMessages.OperationResourceUIContribution_transport;
			} else if(Publish == this){
				return GHMessages.OperationResourceUIContribution_publishTransport;
			} else if(Subscribe == this){
				return GHMessages.OperationResourceUIContribution_subscribeTransport;
			} else {
				return GHMessages.OperationResourceUIContribution_stubTransport;
			}
			
		}
		
		public String getUnsetLogicalTooltip(){
			
			if(Generic == this){
				return GHMessages.OperationResourceUIContribution_transportNotSet;
			} else if(Publish == this){
				return GHMessages.OperationResourceUIContribution_publishTransportNotSet;
			} else if(Subscribe == this){
				return GHMessages.OperationResourceUIContribution_subscribeTransportNotSet;
			} else {
				return GHMessages.OperationResourceUIContribution_stubTransportNotSet;
			}
			
		}
		
		public String getPhysicalLabel(String selfDescribing){

			String format;
			if(Generic == this){
				format = GHMessages.OperationResourceUIContribution_openPhysicalTransport;
			} else if(Publish == this){
				format = GHMessages.OperationResourceUIContribution_openPhysicalPublishTransport;
			} else if(Subscribe == this){
				format = GHMessages.OperationResourceUIContribution_openPhysicalSubscribeTransport;
			} else {
				format = GHMessages.OperationResourceUIContribution_openPhysicalStubTransport;
			}
			
			return MessageFormat.format(format, selfDescribing);
			
		}

		public String getUnsetPhysicalLabel(){
			
			if(Generic == this){
				return GHMessages.OperationResourceUIContribution_physicalTransport;
			} else if(Publish == this){
				return GHMessages.OperationResourceUIContribution_physicalPublishTransport;
			} else if(Subscribe == this){
				return GHMessages.OperationResourceUIContribution_physicalSubscribeTransport;
			} else {
				return GHMessages.OperationResourceUIContribution_physicalStubTransport;
			}
			
		}

		public String getUnsetPhysicalTooltip(){
			
			if(Generic == this){
				return GHMessages.OperationResourceUIContribution_notBound;
			} else if(Publish == this){
				return GHMessages.OperationResourceUIContribution_publishNotBound;
			} else if(Subscribe == this){
				return GHMessages.OperationResourceUIContribution_subscribeNotBound;
			} else {
				return GHMessages.OperationResourceUIContribution_stubNotBound;
			}
			
		}

		
	}

	@Override
	public boolean willContributeItems(GHTesterWorkspace workspace, View viewPart) {
		
		// Uses the same selection test as buildMenu, so the contribution is offered only for a
		// single selected operation resource.
		if(getSelectedOperation(viewPart) != null){
			return true;
		}
		return false;
	}

	@Override
	public void buildMenu(JPopupMenu menu, GHTesterWorkspace workspace, View viewPart) {
		
		IApplicationItem operation = getSelectedOperation(viewPart);
		
		if(operation == null){
			// Reached only if buildMenu is called while willContributeItems would return false;
			// the submenu title still appears, disabled, so the menu layout stays the same.
			buildDisabledMenu(menu);
		} else {
			buildEnabledMenu(menu, operation.getID(), workspace.getProject(), viewPart);
		}
	}

	
	private IApplicationItem getSelectedOperation(View viewPart){
		
		List<IApplicationItem> appItems = viewPart.getSelectedApplicationItems();
		List<Dependency> dependencies = viewPart.getSelectedDependencies();
		
		// Any selected dependency disqualifies the selection, even when one operation is also
		// selected.
		if(!dependencies.isEmpty()){
			return null;
		}
		
		// Requires exactly one item; selecting two operations returns null.
		if(appItems.size() == 1){
			IApplicationItem item = appItems.get(0);
			if("operation_resource".equals(item.getType())){
				return item;
			}
		}
		
		return null;
		
	}
		
	private void buildEnabledMenu(JPopupMenu menu, String operationId, Project project, View viewPart){
		
		
		JMenu openMenu = new JMenu();
		openMenu.setText(GHMessages.OperationResourceUIContribution_openTransportLabel);
		openMenu.setEnabled(true);
		menu.add(openMenu);

		EditableResourcePropertyCache propertyCache = project.getEditableResourcePropertyCache();
		String mep = propertyCache.getProperty(operationId, "mep");
		// valueOf needs the exact constant name: a null property throws NullPointerException and
		// an unknown name throws IllegalArgumentException, so no entries are added under the
		// submenu.
		MEPType type = MEPType.valueOf(mep);
		String transport;

		// Entry order per pattern: IN_OUT lists invoke as Generic then stub; IN_OUT_PUBLISH lists
		// invoke as Publish, reply as Subscribe, then stub; IN_ONLY lists invoke as Publish then
		// stub.
		if(MEPType.IN_OUT.equals(type)){
			transport = propertyCache.getProperty(operationId, "invoke");
			buildMenuItems(openMenu, viewPart, project, propertyCache, operationId, transport, Messages.Generic);
			transport = propertyCache.getProperty(operationId, "stub");
			buildMenuItems(openMenu, viewPart, project, propertyCache, operationId, transport, Messages.Stub);
		} else if(MEPType.IN_OUT_PUBLISH.equals(type)){
			transport = propertyCache.getProperty(operationId, "invoke");
			buildMenuItems(openMenu, viewPart, project, propertyCache, operationId, transport, Messages.Publish);
			transport = propertyCache.getProperty(operationId, "reply");
			buildMenuItems(openMenu, viewPart, project, propertyCache, operationId, transport, Messages.Subscribe);
			transport = propertyCache.getProperty(operationId, "stub");
			buildMenuItems(openMenu, viewPart, project, propertyCache, operationId, transport, Messages.Stub);
		} else if(MEPType.IN_ONLY.equals(type)){
			transport = propertyCache.getProperty(operationId, "invoke");
			buildMenuItems(openMenu, viewPart, project, propertyCache, operationId, transport, Messages.Publish);
			transport = propertyCache.getProperty(operationId, "stub");
			buildMenuItems(openMenu, viewPart, project, propertyCache, operationId, transport, Messages.Stub);
		} else {
			// Every other MEP type gets only the reply transport, labelled as Subscribe, with no
			// stub entry.
			transport = propertyCache.getProperty(operationId, "reply");
			buildMenuItems(openMenu, viewPart, project, propertyCache, operationId, transport, Messages.Subscribe);
		}

	}
	
	private void buildDisabledMenu(JPopupMenu menu){
		
		JMenu actions = new JMenu();
		actions.setText(GHMessages.OperationResourceUIContribution_openTransportLabel);
		actions.setEnabled(false);
		menu.add(actions);

	}
	
	/**
	 * Adds up to two items for one transport role: a logical open item and a bound physical one.
	 * Example: transport "t1" with selfDescribing "X" and environment binding "b1" with
	 * selfDescribing "Y" gives two enabled items; with no binding for "t1" the second item is
	 * disabled.
	 */
	private void buildMenuItems(JMenu openMenu, View viewPart, Project project, EditableResourcePropertyCache propertyCache, String operationId, String transportId, Messages messages){
		
		IApplicationModel application = project.getApplicationModel();
		
		String logicalLabel = null;
		
		// A null or empty transport ID, or one whose selfDescribing property is null or empty,
		// leaves logicalLabel null and the role counts as unset.
		if(transportId != null && !transportId.isEmpty()){
			String selfDescribing = propertyCache.getProperty(transportId, "selfDescribing");
			if(selfDescribing != null && selfDescribing.length() > 0){
				logicalLabel = messages.getLogicalLabel(selfDescribing);
			}
		}
		
		if(logicalLabel == null){
			JMenuItem disabled = new JMenuItem();
			disabled.setText(messages.getUnsetLogicalLabel());
			disabled.setToolTipText(messages.getUnsetLogicalTooltip());
			disabled.setEnabled(false);
			openMenu.add(disabled);
			// Returning here means no physical item is added when the logical transport is unset,
			// so the role shows a single disabled entry.
			return;
		}
		
		JMenuItem openLogical = new JMenuItem();
		openLogical.setAction(new OpenLogicalResourceAction(logicalLabel, operationId, transportId, viewPart, application));
		openMenu.add(openLogical);
		
		String physicalLabel = null;
		String bindingId = null;

		// The binding comes from the current environment only; with no environment the physical
		// item is always the disabled one.
		Environment env = project.getEnvironmentRegistry().getEnvironment();
		if(env != null){
			bindingId = env.getBinding(transportId);
			if(bindingId != null && !bindingId.isEmpty()){
				String selfDescribing = propertyCache.getProperty(bindingId, "selfDescribing");
				if(selfDescribing != null && selfDescribing.length() > 0){
					physicalLabel = messages.getPhysicalLabel(selfDescribing);
				}
			}
		}
		
		if(physicalLabel != null){
			
			openLogical = new JMenuItem();
			openLogical.setText(physicalLabel);
			// bindingId is non-null and non-empty here, because physicalLabel is set only after
			// that check passes.
			openLogical.setAction(new OpenBoundResourceAction(physicalLabel, operationId, transportId, bindingId, viewPart, application));
			openMenu.add(openLogical);

		} else {
			
			JMenuItem disabled = new JMenuItem();
			disabled.setText(messages.getUnsetPhysicalLabel());
			disabled.setToolTipText(messages.getUnsetPhysicalTooltip());
			disabled.setEnabled(false);
			openMenu.add(disabled);
			
		}

	}
	
}
