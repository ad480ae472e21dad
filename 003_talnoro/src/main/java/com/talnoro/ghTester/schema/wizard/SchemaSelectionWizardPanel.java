/*
 * Wizard step that shows a schema library component under a banner, where the user chooses a
 * schema, root and formatter. loadWizardContext fills the component from context attributes, and
 * validateNext writes the chosen values back under the same keys once the component validates.
 * Next leads to the population options panel, and Finish runs the same validation before handing
 * the context to SchemaWizardUtils to apply the schema.
 */
package com.talnoro.ghTester.schema.wizard;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.ui.SchemaLibraryComponent;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

import org.eclipse.core.runtime.IProgressMonitor;

public class SchemaSelectionWizardPanel extends WizardPanel {

	private static final long serialVersionUID = 1L;

	private final SchemaLibraryComponent m_schemaComponent;
	private final Project m_project;

	/**
	 * The library component is created before buildPanel, which places it.
	 */
	public SchemaSelectionWizardPanel(final Project project, final MRUHistorySource historySource, final SchemaFilterParameter filter) {
		m_project = project;
		m_schemaComponent = new SchemaLibraryComponent(m_project, historySource, false, filter, null);
		buildPanel();
	}

	private void buildPanel() {
		setLayout(new BorderLayout());

		BannerPanel bannerPanel = new BannerPanel();
		bannerPanel.setTitle(GHMessages.SchemaSelectionWizardPanel_selectASchemaOrFormat);
		bannerPanel.setSubtitle(GHMessages.SchemaSelectionWizardPanel_chooseYourSchema);
		bannerPanel.setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/schema/books.png"));

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(m_schemaComponent.getComponent(),BorderLayout.CENTER);

		add(bannerPanel, BorderLayout.NORTH);
		add(panel, BorderLayout.CENTER);
	}

	/**
	 * Disposes the library component before the panel itself.
	 */
	@Override
	public void dispose() {
		m_schemaComponent.dispose();
		super.dispose();
	}

	/**
	 * Empty; the component is filled by loadWizardContext.
	 */
	@Override
	public void initialiseFromWizardContext(WizardContext context) {
	}

	/**
	 * Reads the attributes that validateNext stores and passes them to the component; each cast
	 * fails with ClassCastException if an attribute holds another type.
	 */
	public void loadWizardContext(WizardContext context) {
		context.getAttribute("format.id");
		String selectedSchema =  (String) context.getAttribute("schema.name");
		String selectedRoot = (String) context.getAttribute("schema.root");
		SchemaProperties props = (SchemaProperties) context.getAttribute("schema.properties");
		SchemaWizardPanelState state = (SchemaWizardPanelState) context.getAttribute("schema.root.selection.panel.state");

		m_schemaComponent.setSchemaSelection(selectedSchema, selectedRoot, props);
		m_schemaComponent.setSchemaRootSelectionPanelState(state);
	}

	public boolean hasNext() {
		return true;
	}

	/**
	 * Asks the context's panel provider for the panel registered as population.options.panel.
	 */
	@Override
	public WizardPanel next() {
		return getWizardContext().getWizardPanelProvider().createNewPanel("population.options.panel");
	}

	/**
	 * Passes the problems list to the component and writes the selection into the context only if
	 * the component reports it valid; otherwise the context is unchanged and false is returned.
	 */
	@Override
	public boolean validateNext(final List<String> problems) {
		if (m_schemaComponent.validateComponent(problems)){
			WizardContext context = getWizardContext();
			context.setAttribute("schema.name", m_schemaComponent.getSelectedSchemaSourceID());
			context.setAttribute("schema.root", m_schemaComponent.getSelectedRootID());
			context.setAttribute("format.id", m_schemaComponent.getSelectedFormatterID());
			context.setAttribute("schema.root.selection.panel.state", m_schemaComponent.getSchemaRootSelectionPanelState());
			context.setAttribute("schema.properties", m_schemaComponent.getSelectedSchemaProperties());
			return true;
		}
		return false;
	}

	public boolean canFinish() {
		return true;
	}

	/**
	 * Finishing needs the same validation and stores the same attributes as moving next, so the
	 * context holds the current selection.
	 */
	@Override
	public boolean validateFinish(List<String> problems) {
		return validateNext(problems);
	}

	public boolean requiresFinishProcessing() {
		return true;
	}

	/**
	 * Applies the schema from the wizard context's attributes, using the project's schema provider
	 * and a tag data store for the project.
	 */
	@Override
	public boolean processFinish(IProgressMonitor monitor) {
		return SchemaWizardUtils.applySchemaToCompleteWizard(monitor,
				this,
				getWizardContext(),
				m_project.getSchemaProvider(),
				new ProjectTagDataStore(m_project));
	}
}
