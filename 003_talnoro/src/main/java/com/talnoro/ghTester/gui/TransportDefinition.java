/*
 * Editable resource that pairs a TransportTemplate with a private transport Config and a display
 * name. saveTransportState copies the stored settings out, and restoreTransportState copies
 * settings in after the template gets a chance to migrate them. saveResourceState writes the
 * template name and transport name, then adds the transport settings as a child config.
 * restoreResourceState reads back the first child and the name. The display description and tags
 * are both built from a scratch Config filled by saveTransportState.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.A3ConfigMigrator;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.transporteditor.TransportEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.utils.EditorLaunchers;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.StringUtils;

import java.util.Collection;
import java.util.Iterator;

public abstract class TransportDefinition extends AbstractEditableResource implements EditableResourceDescriptor{
	// Transport config keys
	public static final String TRANSPORT_CONFIG = "transportConfig";
	public static final String TRANSPORT_TEMPLATE_NAME = "transportTemplateName";
	private static final String TRANSPORT_NAME = "transportName";

	/**
	 * When this is null, getDisplayDescription returns only the name.
	 */
	private TransportTemplate m_transportTemplate;
	/**
	 * Created as an empty SimpleXMLConfig by the first save or restore call, so it is non-null
	 * after either has run.
	 */
	private Config m_transportConfig;
	private String m_name = "";
	/**
	 * Passed unchanged to the TransportEditor built by getResourceViewer; the two-argument
	 * constructor sets it to true.
	 */
	private final boolean m_supportsNaming;

	public TransportDefinition(Project project, TransportTemplate transportTemplate, boolean supportsNaming) {
		super(project);
		this.m_transportTemplate = transportTemplate;

		this.m_supportsNaming = supportsNaming;
	}

	public TransportDefinition(Project project, TransportTemplate transportTemplate) {
		this(project, transportTemplate, true);
	}

	public Collection<TransportTemplate.CorrelationValueProvider> getCorrelationValueProviders(){
		return getTransportTemplate().getCorrelationValueProviders();
	}

	public synchronized TransportTemplate getTransportTemplate(){
		return m_transportTemplate;
	}

	public synchronized void setTransportTemplate( TransportTemplate transportTemplate){
		this.m_transportTemplate = transportTemplate;
	}

	public void saveTransportState(Config config) {
		if(m_transportConfig == null) {
			m_transportConfig = new SimpleXMLConfig();
		}

		// Clearing the target first keeps keys from its earlier contents from surviving next to
		// the copied settings.
		config.clear();
		m_transportConfig.copyTo(config);
	}

	public void restoreTransportState(Config config) {
		if(m_transportConfig == null) {
			m_transportConfig = new SimpleXMLConfig();
		}
		// A template implementing A3ConfigMigrator may return a rewritten config for this resource
		// ID, and that result is what gets copied in.
		if (m_transportTemplate instanceof A3ConfigMigrator) {
			config = ((A3ConfigMigrator) m_transportTemplate).migrateTransport(getID(), config);
		}
		m_transportConfig.clear();
		config.copyTo(m_transportConfig);
	}

	@Override
	public ResourceViewer<TransportDefinition> getResourceViewer() {

		AuthenticationManager am = AuthenticationManager.getInstance();
		return new TransportEditor(this, am, EditorLaunchers.newPhysicalResourceEditorLauncher(getProject()), m_supportsNaming);
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	public void setName(String name) {
		m_name = name.trim();
	}

	public String getName() {
		return m_name;
	}

	@Override
	public final void saveResourceState(Config config) {
		config.set(TRANSPORT_TEMPLATE_NAME, m_transportTemplate.getName());
		config.set(TRANSPORT_NAME, m_name);

		// The transport settings go into a separate child config, and restoreResourceState reads
		// only the first child back.
		Config transportConfig = config.createNew();
		saveTransportState(transportConfig);
		config.addChild(transportConfig);
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public final void restoreResourceState(Config config, ResourceDeserialisationContext context) {
		// Only the first child is restored because the loop breaks after one pass; with no
		// children the stored settings stay as they were, but the name is still read.
		for (Iterator<Config> i = config.getChildren().iterator(); i.hasNext();) {
			restoreTransportState(i.next());
			break;
		}

		m_name = config.getString(TRANSPORT_NAME, "");
	}

	/**
	 * Returns the transport name followed by the template's long description of the
	 * transport configuration, or a placeholder text if that description is blank.
	 */
	@Override
	public String getDisplayDescription() {
		StringBuilder sb = new StringBuilder(getName());
		if (getTransportTemplate() == null) {
			return sb.toString();
		}

		// The separator appears only when a name exists, e.g. name "Orders" gives "Orders - "
		// followed by the description, while an empty name gives the description alone.
		if (sb.length() > 0) {
			sb.append(" - ");
		}
		// Serialises the settings into a scratch config so the template can describe them without
		// touching the stored copy.
		Config config = new SimpleXMLConfig();
		saveTransportState(config);
		String description = getTransportTemplate().getLongDescription(config);
		description = StringUtils.isBlankOrNull(description) ? GHMessages.PassThroughActionDefinition_unconfigured : description;

		sb.append(description);
		return sb.toString();
	}

	@Override
	public String[] getTags(final boolean includeStoreActions){
		Config config = new SimpleXMLConfig();
		saveTransportState(config);

		// Tags are found by scanning the whole config's string form; includeStoreActions is not
		// used here.
		return TagUtils.extractTagNames(config.toString()).toArray(new String[0]);
	}


}
