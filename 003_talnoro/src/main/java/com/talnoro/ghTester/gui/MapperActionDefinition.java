/*
 * Defines a mapping step whose settings name an input tag, an output tag and a stylesheet
 * location. The settings live in a lazily created MapperActionProperties object, and an identity
 * provider is created on demand unless one has been set. The settings are saved and restored under
 * fixed keys, with the provider in an "identityProvider" child. Compiling adds one MapperAction
 * built from the same settings, and the tag list and text description are derived from them.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.identity.IdentityEditableResourceIdentityProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.actions.MapperAction;
import com.talnoro.ghTester.runtime.actions.MapperActionFailurePathAction;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.LocationType;
import com.talnoro.tags.TagUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * <code>MapperActionDefinition</code> implements a mapper action
 */
public class MapperActionDefinition extends ActionDefinition {

	public static final String	DEFINITION_TYPE		= "mapper_action";

	/**
	 * These keys are written by saveActionState and read back by restoreActionState, so renaming
	 * one makes a value saved under the old name come back as its default.
	 */
	public static final String	INPUT_TAG_NAME		= "in";
	public static final String	OUTPUT_TAG_NAME		= "out";

	public static final String	USE_BASE_URI		= "useBaseUri";
	public static final String	BASE_URI			= "BaseUri";
	public static final String	STYLESHEET_LOCATION	= "loc";

	public static final String STYLESHEET_LOCATION_TYPE = "locType";
	
	private static final String	ICON	= "com/talnoro/ghTester/images/mapperaction.gif";

	private MapperActionProperties			m_props;
	private IdentityProvider m_identityProvider;

	public MapperActionDefinition(Project project) {
		super(project);
	}

	/**
	 * The first call creates a project-backed default, so this never returns null; a provider
	 * passed to setIdentityProvider is returned instead.
	 */
	public IdentityProvider getIdentityProvider() {
		if (m_identityProvider == null) {
			m_identityProvider = new IdentityEditableResourceIdentityProvider(getProject());
		}

		return m_identityProvider;
	}

	/**
	 * Null is rejected, so a provider that has been set cannot be cleared back to the lazy
	 * default.
	 */
	public void setIdentityProvider(IdentityProvider identityProvider) {
		if (identityProvider == null) {
			throw new IllegalArgumentException("Cannot set a null IdentityProvider");
		}
		m_identityProvider = identityProvider;
	}

	// -------------------------------------------------------------------------
	// Inherited methods
	// -------------------------------------------------------------------------

	protected GHTesterAction createFailurePathAction() {
		return new MapperActionFailurePathAction();
	}

	/**
	 * Adds a single MapperAction under parent, built from this definition, the object returned by
	 * getProps and the project, and always reports success.
	 */
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
		parent.addNode(new MapperAction(this, getProps(), getProject()));
		return true;
	}

	public String getXSLFilename() {
		return "mapper.xsl";
	}

	public String getLogType() {
		return "mapper";
	}

	/**
	 * The identity provider is saved into a new "identityProvider" child, which is then attached
	 * to config.
	 */
	protected void saveActionState(Config config) {
		config.set(INPUT_TAG_NAME, getProps().getInputTagName());
		config.set(OUTPUT_TAG_NAME, getProps().getOutputTagName());
		config.set(USE_BASE_URI, getProps().useBaseUri());
		config.set(BASE_URI, getProps().getBaseUri());
		config.set(STYLESHEET_LOCATION, getProps().getStylesheetLocation());
		config.set(STYLESHEET_LOCATION_TYPE, getProps().getStylesheetLocationType());
		Config identityChild = config.createNew("identityProvider");
		getIdentityProvider().saveState(identityChild);
		config.addChild(identityChild);
	}

	/**
	 * A missing key falls back to an empty string or false, except the location type, which is
	 * read with no default. The identity child is restored only when present, so a config without
	 * it leaves the current provider unchanged.
	 */
	protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
		getProps().setInputTagName(config.getString(INPUT_TAG_NAME, ""));
		getProps().setOutputTagName(config.getString(OUTPUT_TAG_NAME, ""));
		getProps().setUseBaseUri(config.getBoolean(USE_BASE_URI, false));
		getProps().setBaseUri(config.getString(BASE_URI, ""));
		getProps().setStylesheetLocation(config.getString(STYLESHEET_LOCATION, ""));
		getProps().setStylesheetLocationType(config.getEnum(LocationType.class, STYLESHEET_LOCATION_TYPE));
		Config identityChild = config.getChild("identityProvider");
		if(identityChild != null) {
			getIdentityProvider().restoreState(identityChild);
		}
	}

	// -------------------------------------------------------------------------
	// Properties
	// -------------------------------------------------------------------------
	public MapperActionProperties getProps() {
		if (m_props == null) {
			m_props = new MapperActionProperties("", "", "", null, false, "");
		}

		return m_props;
	}

	@Override
	public EditableResource create(Project project) {
		return new MapperActionDefinition(project);
	}

	@Override
	public String getDisplayDescription() {
		return GHMessages.MapperActionDefinition_theValueOfTag;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.MapperActionDefinition_map;
	}

	@Override
	public String getNewItemText() {
		return GHMessages.MapperActionDefinition_mapNewText;
	}

	@Override
	public String getIconURL() {
		return ICON;
	}

	@Override
	public String getType() {
		return DEFINITION_TYPE;
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	@Override
	public MapperActionEditor getResourceViewer() {
		return new MapperActionEditor(this);
	}

	@Override
	public FailurePathDefinition getFailurePathsInstance() {
		return new MapperActionFailurePathDefinition(getProject());
	}

	/**
	 * Tag names extracted from the stylesheet location come first, then the input and output
	 * names, each added only when not blank. With input "req", output "  " and a location that
	 * yields no tags, the result is just "req". Duplicates are kept.
	 */
	@Override
	public String[] getTags(boolean includeStoreActions) {
		List<String> tags = new ArrayList<String>();
		MapperActionProperties props = getProps();

		TagUtils.extractTagNames(props.getStylesheetLocation(), tags);
		if (StringUtils.isNotBlank(props.getInputTagName())) {
			tags.add(props.getInputTagName());
		}

		if (StringUtils.isNotBlank(props.getOutputTagName())) {
			tags.add(props.getOutputTagName());
		}

		return tags.toArray(new String[0]);
	}

	/**
	 * When all three names are null or empty, a single no-input message is used. Otherwise the
	 * from, to and using-stylesheet messages are each followed by the quoted name or its
	 * placeholder. Unlike in getTags, whitespace counts as present here.
	 */
	public String generateTechnicalDescription() {
		StringBuilder b = new StringBuilder();

		String input = getProps().getInputTagName();
		String output = getProps().getOutputTagName();
		String location = getProps().getStylesheetLocation();

		boolean hasInput = (input != null && !input.equals(""));
		boolean hasOutput = (output != null && !output.equals(""));
		boolean hasLocation = (location != null && !location.equals(""));

		if (!hasInput && !hasOutput && !hasLocation) {
			b.append(GHMessages.MapperActionDefinition_noInputDefined);

		} else {
			b.append(GHMessages.MapperActionDefinition_from);

			if (hasInput) {
				b.append('"' + input + '"');
			} else {
				b.append(GHMessages.MapperActionDefinition_noInputTag);
			}

			b.append(GHMessages.MapperActionDefinition_to);

			if (hasOutput) {
				b.append('"' + output + '"');
			} else {
				b.append(GHMessages.MapperActionDefinition_noOutputTag);
			}

			b.append(GHMessages.MapperActionDefinition_usingStylesheet);

			if (hasLocation) {
				b.append('"' + location + '"');
			} else {
				b.append(GHMessages.MapperActionDefinition_noStylesheet);
			}
		}

		return b.toString();
	}

}
