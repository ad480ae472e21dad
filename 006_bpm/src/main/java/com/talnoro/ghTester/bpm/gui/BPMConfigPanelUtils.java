/*
 * Static helpers that fill the combo boxes of BPM configuration panels from a BPMNodeModel, and
 * that build the connection resource selector. Each fill method clears its box and adds a leading
 * entry first: a connection-settings fallback for identity, an empty string for procedure, and
 * null for step and queue. As a result, a null model leaves only that entry. fillStep takes the
 * selected procedure as input, so its contents follow whichever procedure is passed. getStep maps
 * a procedure and step name back to a BPMStep.
 */
package com.talnoro.ghTester.bpm.gui;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.bpm.core.BPMConstants;
import com.talnoro.ghTester.bpm.model.BPMGroup;
import com.talnoro.ghTester.bpm.model.BPMIdentityType;
import com.talnoro.ghTester.bpm.model.BPMNodeModel;
import com.talnoro.ghTester.bpm.model.BPMProcedure;
import com.talnoro.ghTester.bpm.model.BPMQueue;
import com.talnoro.ghTester.bpm.model.BPMStep;
import com.talnoro.ghTester.bpm.model.BPMUser;
import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.EditorUtils;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IAdaptable;

public class BPMConfigPanelUtils {
	
	public static final String NO_BINDING_TEXT = GHMessages.BPMConfigPanelUtils_noBindingText;

    public static void fillIdentity(final IconizedItemsComboBox identity,
            final BPMNodeModel model) {
        // The selection is captured before the box is cleared so that it can be chosen again after
        // the items are rebuilt.
        final IconizedComboItem selection = identity.getSelectedItem();
        // The fallback entry is shown with the single-user icon type. It is selected when there
        // was no prior selection or the prior text was blank.
        final IconizedComboItem fallback = new IconizedComboItem(BPMIdentityType.USE_CONNECTION_SETTINGS, BPMIdentityType.SINGLE_USER);
        identity.removeAllItems();
		identity.addItem(fallback);
        
        if (model != null) {
            if (model.getUsers() != null) {
                for (final BPMUser user : model.getUsers()) {
                    identity.addItem(new IconizedComboItem(user.getName(), BPMIdentityType.SINGLE_USER));                
                }
            }
            if (model.getGroups() != null) {
                for (final BPMGroup group : model.getGroups()) {
                    identity.addItem(new IconizedComboItem(group.getName(), BPMIdentityType.GROUP_OF_USERS));
                }
            }
        }

        identity.setSelectedItem((selection != null && !StringUtils.isBlank(selection.getText())) ? selection : fallback);
    }

    public static void fillProcedure(final JComboBox procedure,
            final BPMNodeModel model) {
        procedure.removeAllItems();
        // The empty string stands for no procedure; fillStep treats it as blank when it is passed
        // back.
        procedure.addItem("");

        if (model != null) {
            for (final BPMProcedure item : model.getProcedures()) {
                procedure.addItem(item.getName());
            }
        }
    }

    public static void fillStep(final JComboBox step,
            final Object procedureItem, final BPMNodeModel model) {
        step.removeAllItems();
		// A null first entry allows no step to be selected.
		step.addItem(null);
        
        if (model != null) {
            // The procedure item is cast to String, so the procedure box must hold strings such as
            // those added by fillProcedure.
            if (StringUtils.isNotBlank((String) procedureItem)) {
				final BPMProcedure procedure = model.getProcedure((String) procedureItem);
                if (procedure != null) {
                    fillStep(step, procedure.getSteps());
                }
            } else if (model.getProcedures().isEmpty()) {
                fillStep(step, model.getSteps());
            }
        }
    }
    
    /**
     * Each entry joins the step name, the delimiter and the short description; for example, step A
     * with description Approve becomes "A : Approve".
     */
    private static void fillStep(JComboBox step, Collection<BPMStep> steps) {
		for (BPMStep item : steps) {
            String shortDescription = item.getShortDescription();
                if (StringUtils.isNotBlank(shortDescription)) {
                    // Trimming applies only to the combined text with a real description; the
                    // placeholder entry is added untrimmed.
                    step.addItem(StringUtils.trim(item.getName() + BPMConstants.STEP_DELIMITER + shortDescription));
                } else {
                    step.addItem(item.getName() + BPMConstants.STEP_DELIMITER + "DESCRIPTION NOT AVAILABLE");
            }
        }
    }

    public static void fillQueue(final JComboBox queue,
            final BPMNodeModel model) {
        queue.removeAllItems();
	    queue.addItem(null);
        
        if (model != null) {
            for (final BPMQueue item : model.getQueues()) {
                queue.addItem(item.getName());
            }
        }
    }

    public static void showError(final Component component) {
        GeneralGUIUtils.showError(GHMessages.BPMConfigPanelUtils_noSchemaAvailable, GeneralGUIUtils.getWindowForParent(component));
    }
    
    /**
     * Search the BPMNodeModel to find the BMPStep with given <code>name</code> and <code>procedure</code> 
     * 
     * @param model
     * @param procedure - should used to filter <code>name</code> step if they are not unique within
     * 				      whole <code>model</code>
     * @param name 
     * @return the found BPMStep, or <code>null</code> if not found
     */
    public static BPMStep getStep(BPMNodeModel model, String procedure, String name) {
		BPMStep result = null;
    	// A non-empty procedure limits the search to that procedure. An unknown procedure gives
    	// null rather than falling back to the model-wide search.
    	if(StringUtils.isNotEmpty(procedure)) {
			BPMProcedure proc = model.getProcedure(procedure);
    		if(proc != null) {
    			result = proc.getStep(name);
    		}
    	}
    	else {
        	// Without a procedure, a null name gives null without querying the model.
        	if(name != null) {
        		result = model.getStep(name);
        	}
    	}
		return result;
    }

	public static ResourceSelectionPanel createResourceSelection(Component parent, TestDefinition test, IAdaptable input) {
		// Only connection and infrastructure component resources may be chosen in the panel.
		Set<String> types = new HashSet<String>();
		types.add("iprocess_connection_resource");
		types.add("infrastructure_component_resource");

		// Get the items required for embedded edit
		ComponentTreeModel model = input.getAdapter(ComponentTreeModel.class);
		ApplicationModelUIStateModel state = input.getAdapter(ApplicationModelUIStateModel.class);

		// Create the resource selection panel
		final ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(parent, test.getProject());
		builder.setShowOptions(true);
		builder.setInfrastructureComponent(true);
		builder.setUnfilteredModel(model);
		builder.setStateModel(state);
		builder.setSelectableTypes(types);
		builder.setReferencedId(test.getID());
		ResourceSelectionPanel m_resourceSelectionPanel = builder.build();

		if (m_resourceSelectionPanel.getResourceID() == null) { // no previous resource reference.
			// select default connection resource from project if there is one.
			List<String> templateTypes = new ArrayList<String>();
			templateTypes.add("iprocess_connection_resource"); // it can only be the same connection resource
			// The project default is looked up only when the panel starts with no resource, and
			// only among connection resources, so an existing reference is left as it is.
			String defaultResource = EditorUtils.getDefaultResource(test.getProject(), test.getID(), templateTypes);
			m_resourceSelectionPanel.setResourceID(defaultResource);
		}

		
		return m_resourceSelectionPanel;
	}
}
