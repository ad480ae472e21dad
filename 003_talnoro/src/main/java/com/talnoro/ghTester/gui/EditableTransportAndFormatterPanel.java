package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.model.filters.TransportFilterModel;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionAdditionalFilters;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionModel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.message.importer.ImportComponent;
import com.talnoro.ghTester.message.importer.ImportTarget;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.utils.TransportUtils;

import info.clearthought.layout.TableLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import org.apache.commons.lang.StringUtils;

/**
 * A panel that manages the interaction between the transport used to send a message to
 * a component or from a component and the formatter.  This particular panel manages the use of 
 * EditableResource-type transports, so it manages their selection and updates the list of
 * formatters based on the transport type selected.
 */
public class EditableTransportAndFormatterPanel extends TransportAndFormatterPanel implements PropertyChangeListener {
    /**
     * Key identifying this panel's most-recently-used transport list.
     */
    public static final String TRANSPORT_MRU_ID = "MessageActionEditor.TRANSPORT_MRU_ID";
	
	/** The semantic of the transports to display. */
	private TransportTemplate.Feature m_transportSemantic;
	/** The panel to display the resource selection. */
	private final ResourceSelectionPanel m_resourceSelectionPanel;
	/** The import component to allow message to be imported */
	private final ImportComponent m_messageImportComponent;
	
	/**
	 * Create an EditableTransportAndFormatterPanel.
	 * 
	 * @param project The project.
	 * @param transportSemantic The type of transports to display. Only transports
	 * with this transport semantic will be available for selection.
	 * @param referenceResourceID The ID the resource that owns this component.
	 * This is used to get the default transport if none are selected.
	 */
	public EditableTransportAndFormatterPanel(Project project, TransportTemplate.Feature transportSemantic, String referenceResourceID, ImportTarget importTarget) {
		this(project, transportSemantic, referenceResourceID, importTarget, false);
	}

	/**
	 * Create an EditableTransportAndFormatterPanel.
	 * 
	 * @param project The project.
	 * @param transportSemantic The type of transports to display. Only transports
	 * with this transport semantic will be available for selection.
	 * @param referenceResourceID The ID the resource that owns this component.
	 * This is used to get the default transport if none are selected.
	 */
	public EditableTransportAndFormatterPanel(Project project, TransportTemplate.Feature transportSemantic, String referenceResourceID, boolean overrideDefaultResourceSelectionOption) {
		this(project, transportSemantic, referenceResourceID, null, overrideDefaultResourceSelectionOption);
	}

	/**
	 * Create an EditableTransportAndFormatterPanel.
	 * 
	 * @param project The project.
	 * @param transportSemantic The type of transports to display. Only transports
	 * with this transport semantic will be available for selection.
	 * @param referenceResourceID The ID the resource that owns this component.
	 * This is used to get the default transport if none are selected.
	 * @param importTarget 
	 *              If present, a component that enables importing
	 * @param overrideDefaultResourceSelectionOption
     *          If set, specifies that the default resource selection option should be overridden.
     *          
	 */
	public EditableTransportAndFormatterPanel(Project project, TransportTemplate.Feature transportSemantic, 
			String referenceResourceID, ImportTarget importTarget,
			boolean overrideDefaultResourceSelectionOption) {
		
		super(project);
		// Must be set before the filters are used, since EditorTransportFilter reads this field on
		// every call; setTransportSemantic changes later results.
		m_transportSemantic = transportSemantic;
		
		// Do the filter of transport type id
		List<String> transportTemplateTypes = X_getLogicalTransportTemplateTypes(project);
		
		ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(this, project);
		builder.setInfrastructureComponent(true);
		builder.setShowOptions(true);
		builder.setOverrideOptions(overrideDefaultResourceSelectionOption);
		builder.setSelectableTypes(new HashSet<>(transportTemplateTypes));
		builder.setReferencedId(referenceResourceID);
		builder.setAdditionalFilters(new EditableTransportAddtionalFilters());
		
		m_resourceSelectionPanel = builder.build();
		// The clear button is hidden on the selection panel.
		m_resourceSelectionPanel.setClearButtonVisible(false);
		
		if (importTarget != null) {
			m_messageImportComponent = ImportComponent.createHeaderComponent(importTarget);
			m_messageImportComponent.addPropertyChangeListener(this);
		} else {
			m_messageImportComponent = null;
		}
		
		// Must run after the selection panel and import component are assigned, because the layout
		// depends on whether the import component exists.
		buildPanel();
		
		// Only acts when nothing is selected; it fires transportSelected even when no default is
		// found, passing null.
		setDefaultTransport(project, referenceResourceID, transportTemplateTypes);

		// if a default transport wasn't found, flag the selection as invalid
		if (m_resourceSelectionPanel.getResourceID() == null) {
			setInvalidTransportTooltip(GHMessages.EditableTransportAndFormatterPanel_aValidTransport);
		}

		// select the first formatter
		if (getJcbFormatter().getModel().getSize() > 0) {
			// An empty formatter list leaves nothing selected.
			getJcbFormatter().setSelectedIndex(0);
		}
		
		// Registered after the default is applied, so a resourceSelected event raised during that
		// step would not reach propertyChange; setDefaultTransport announces the default itself.
		m_resourceSelectionPanel.addPropertyChangeListener("resourceSelected", this);
		
		if (importTarget != null) {
			// While the header proxy is active the transport and formatter controls start
			// disabled.
			setEnabled(!importTarget.getHeaderProxy().isActive());
		}
	}

	private List<String> X_getLogicalTransportTemplateTypes(Project project) {
		List<String> transportTemplateTypes = TransportUtils.getTemplateIDsOfGroup(project, "Transports");
		List<String> addtional = new ArrayList<>();
		for(String string : transportTemplateTypes) {
			// Appends one logical type per template. For example, templates [A, B] become [A, B,
			// logical(A), logical(B)].
			addtional.add( DomainModelManager.getInstance().getLogicalBindingType(string) );
		}
				
		transportTemplateTypes.addAll(addtional);
		return transportTemplateTypes;
	}

	/**
	 * Sets the default transport based on the current resource, if no transport is selected yet.
	 * Direct references of the resource are tried first, then the resource itself and its parents.
	 * @param project The project.
	 * @param referenceResourceID The resource for which a transport needs to be found.
	 * @param transportTemplateTypes The specific transports that are valid use of transports.
	 * Those found that aren't from this list will not be used.
	 */
	protected void setDefaultTransport(Project project, String referenceResourceID, List<String> transportTemplateTypes) {
		// An existing selection is kept; null is set and fired if no default exists.
		if (m_resourceSelectionPanel.getResourceID() == null) { 
			String defaultResource = EditorUtils.getDefaultResource(project, referenceResourceID, transportTemplateTypes);
			m_resourceSelectionPanel.setResourceID(defaultResource);
			fireTransportSelected(defaultResource);
		}
	}
	
	/**
	 * Build up this panel.
	 */
	protected void buildPanel() {
		double[][] size;
		int offset;
		if (m_messageImportComponent != null) {
			// Even columns hold components and odd columns are 5-pixel gaps; the import component
			// takes column 0.
			size = new double[][] {{TableLayout.PREFERRED, 5, 
					TableLayout.PREFERRED, 5,
					TableLayout.FILL, 5,
					TableLayout.PREFERRED, 5,
					TableLayout.FILL},
					{TableLayout.PREFERRED}};
			// Shifts the remaining components two columns right: transport label 2, selector 4,
			// formatter label 6, combo 8.
			offset = 2;
		} else {
			size = new double[][] {{TableLayout.PREFERRED, 5, 
					TableLayout.FILL, 5,
					TableLayout.PREFERRED, 5,
					TableLayout.FILL},
					{TableLayout.PREFERRED}};
			offset = 0;
		}

		setLayout(new TableLayout(size));
		
		// margins
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		if (m_messageImportComponent != null) {
			add(m_messageImportComponent.getComponent(), "0,0");
		}

		// Without the import component the columns are 0, 2, 4 and 6; the selector and combo take
		// the FILL columns.
		add(new JLabel(GHMessages.EditableTransportAndFormatterPanel_transport), (0 + offset) + ",0");
		add(m_resourceSelectionPanel, (2 + offset) + ",0");
		add(new JLabel(GHMessages.EditableTransportAndFormatterPanel_formatter), (4 + offset) + ",0");
		add(getJcbFormatter(), (6 + offset) + ",0");
	}
	
	
	/**
	 * Get the transport semantic that defines the use of this panel.
	 * @return The transport semantic.
	 */
	public TransportTemplate.Feature getTransportSemantic() {
		return m_transportSemantic;
	}
	
	/**
	 * Set the semantic of the transports displayed by this panel.
	 * @param transportSemantic The transport semantic.
	 */
	public void setTransportSemantic(TransportTemplate.Feature transportSemantic) {
		m_transportSemantic = transportSemantic;
	}
	
	/**
	 * Get the management component used for selecting the transports.
	 * @return The resource selection panel.
	 */
	public ResourceSelectionPanel getResourceSelectionPanel() {
		return m_resourceSelectionPanel;
	}
	
	@Override
	public String getTransportID() {
		return m_resourceSelectionPanel.getResourceID();
	}

	@Override
	public void setTransportID(String transportID) {
		// Null or empty IDs are ignored and the current selection stays.
		if (StringUtils.isNotEmpty(transportID)) {
			m_resourceSelectionPanel.setResourceID(transportID);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Only the selector and formatter combo are toggled; super is not called.
		m_resourceSelectionPanel.setEnabled(enabled);
		getJcbFormatter().setEnabled(enabled);
	}

	@Override
	protected void setInvalidTransportTooltip(String tooltip) {
		m_resourceSelectionPanel.overrideTooltip(tooltip);		
	}
	
	public void setResourceSelectionModel( ResourceSelectionModel resourceSelectionModel )
	{
	    m_resourceSelectionPanel.setResourceSelectionModel(resourceSelectionModel);
	}


	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	    String propertyName = evt.getPropertyName();
		// The new value is cast to String and forwarded as the selected transport ID.
		if ("resourceSelected".equals(propertyName)) {
			fireTransportSelected((String)evt.getNewValue());
		}
	    if (propertyName.equals("header.linked") || 
	            propertyName.equals("header.relinked")) {
	    	// A linked header disables the transport and formatter; unlinking enables them again.
	    	// Header listeners are told in both cases.
	    	setEnabled(false);
	        X_fireHeaderLinkStateChanged();
	    }
	    if (propertyName.equals("header.unlinked")) {
	    	setEnabled(true);
            X_fireHeaderLinkStateChanged();
	    }
	}

    private void X_fireHeaderLinkStateChanged() {
        for (MessageActionHeaderListener listener : getListeners()) {
        	listener.linkedStateChanged();
        }
    }

	private class EditableTransportAddtionalFilters implements ResourceSelectionAdditionalFilters {

		@Override
		public List<FilterModel> getFilterModels() {
			// A new filter list is built on each call.
			FilterModel transportFilter = FilterModelFactory.createTransportFilterWithChangeableFeatures(getProject(), true, new EditorTransportFilter());
			List<FilterModel> filters = new ArrayList<>();
			filters.add(transportFilter);
			return filters;
		}
	}

	private class EditorTransportFilter implements TransportFilterModel.SupportedTransportFeatures {
		@Override
		public Set<TransportTemplate.Feature> getFeatures() {
			// A null semantic yields an empty feature set rather than a set containing null.
			return m_transportSemantic == null ? Collections.<TransportTemplate.Feature>emptySet() : Collections.singleton(m_transportSemantic);
		}
	}
}
