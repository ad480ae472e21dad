/*
 * Shows an editable combo box that lets the user pick one of the project's environment resources
 * or type a new name. The constructor loads the items into a name-keyed map and the combo model,
 * lays out a label and the combo, and selects the first entry. loadWizardContext selects the entry
 * whose ID matches the context's existing-environment ID. validateNext reads the text back and
 * stores either that item's ID or the typed name in the context.
 */
package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.utils.StringUtils;
import com.talnoro.wizard.WizardContext;

import info.clearthought.layout.TableLayout;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A wizard panel used to choose an existing environment resource or name a new one
 */
public class EnvironmentSelectionPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JComboBox<String> m_jcbEnvironments = null;
	
	/**
	 * Keyed by display name, which is also the combo entry. If two items share a name, the later
	 * one replaces the earlier in the map, but both names stay in the combo.
	 */
	private final Map<String, IApplicationItem> m_appItems = new HashMap<>();
	
	private final GHTesterWorkspace m_testerWorkspace;

	public EnvironmentSelectionPanel(GHTesterWorkspace testerWorkspace){

		this.m_testerWorkspace = testerWorkspace;
		
		final DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>();
		
		final IApplicationModel applicationModel = m_testerWorkspace.getProject().getApplicationModel();
		
		final Collection<IApplicationItem> itemsOfType = applicationModel.getItemsOfType("environment_resource");
		
		// A null or empty collection leaves the combo empty, so nothing is preselected and the
		// user must type a name.
		if (itemsOfType != null && itemsOfType.size() > 0){
			for (final IApplicationItem applicationItem : itemsOfType){
				this.m_appItems.put(applicationItem.getName(), applicationItem);
				model.addElement(applicationItem.getName());
			}
		}
		
		this.m_jcbEnvironments = (JComboBox<String>) GuideAccessibles.guideEnable(new JComboBox<>(model), "selector");
		// Editable so the user can type a name that is not in the list; validateNext treats such a
		// name as a new environment.
		this.m_jcbEnvironments.setEditable(true);
		this.m_jcbEnvironments.setToolTipText(GHMessages.EnvironmentSelectionPanel_bannerDescription);
		
		buildPanel();
		
		// Guarded because setSelectedIndex(0) on an empty model throws IllegalArgumentException.
		if (m_jcbEnvironments.getModel().getSize() > 0){
			m_jcbEnvironments.setSelectedIndex(0);
		}
		
		GuideAccessibles.setGuideAccessibleContainerName(this, "environment");
		
	}
	
	private void buildPanel(){
		
		// Columns 1 and 3 hold the label and combo between 5-pixel gaps, so the constraint "3,1"
		// means column 3, row 1.
		double[][] sizes = new double[][]{
				{5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5},  // Columns
				{5, TableLayout.PREFERRED, 5},  // Rows
		};
		
		setLayout(new TableLayout(sizes));

		setBorder(BorderFactory.createTitledBorder(GHMessages.EnvironmentSelectionPanel_environment));
		
		final JLabel jlLabel = new JLabel(GHMessages.EnvironmentSelectionPanel_chooseExistingOrUniqueName);
		
		add(jlLabel, "1,1");
		add(m_jcbEnvironments, "3,1");
	}

	public void loadWizardContext(WizardContext context) {

				
		String environmentID = (String) context.getAttribute(NewEditableResourceWizard.EXISTING_ENVIRONMENT_ID);
		if (environmentID != null){
			IApplicationItem applicationItem = null;
			// The map is keyed by name, so the ID match needs a linear scan. If nothing matches,
			// the current selection stays.
			for (final IApplicationItem item : m_appItems.values()){
				if (environmentID.equals(item.getID())){
					applicationItem = item;
					break;
				}
			}
			if (applicationItem != null){
				m_jcbEnvironments.setSelectedItem(applicationItem.getName());	
			}
		}
		
		
	}
	
	/**
	 * Check that the component has a selected environment, whether it's an existing item or a new item to be created
	 */
	public boolean validateNext(WizardContext p_wizardContext, List messages) {
		
		final Object selected = m_jcbEnvironments.getSelectedItem();
		// Trimming turns " Dev " into "Dev" for the map lookup. Whitespace-only text becomes empty
		// and is rejected.
		final String envName = selected == null ? null : ((String) selected).trim();
		
		if( StringUtils.isEmptyOrNull(envName) ) {
			messages.add(GHMessages.EnvironmentSelectionPanel_enterAValidEnvironment);
			return false;
		}
				
		
		// The lookup is exact and case-sensitive, so "dev" does not match an item named "Dev" and
		// becomes a new name.
		IApplicationItem item = m_appItems.get(envName);
		
		// The two attributes are set together so that exactly one of them is non-null.
		if (item != null){
			// if we get an item back then we're trying to use an existing environment	
			p_wizardContext.setAttribute(NewEditableResourceWizard.NEW_ENVIRONMENT_NAME, null);
			p_wizardContext.setAttribute(NewEditableResourceWizard.EXISTING_ENVIRONMENT_ID, item.getID());
		} else {
			p_wizardContext.setAttribute(NewEditableResourceWizard.NEW_ENVIRONMENT_NAME, envName);
			p_wizardContext.setAttribute(NewEditableResourceWizard.EXISTING_ENVIRONMENT_ID, null);
		}
		
		
		return true;
	}

}
