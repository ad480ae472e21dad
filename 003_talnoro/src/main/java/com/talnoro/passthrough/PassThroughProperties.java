package com.talnoro.passthrough;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.preferences.WorkspacePreferences;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The pass-through settings of one stub operation, event or transport: the transport's template
 * type, the chosen behaviour, and each behaviour's settings.
 */
public class PassThroughProperties {

	/** What the settings belong to. */
	public enum ComponentType {
		TRANSPORT, OPERATION, EVENT
	}

	/** The workspace preference that holds the default settings of a template type (name + type). */
	public static final String PREFERENCE_PREFIX = "pass.through.config."; //$NON-NLS-1$

	private static final String TEMPLATE_TYPE = "templateType"; //$NON-NLS-1$
	private static final String BEHAVIOUR = "behaviour"; //$NON-NLS-1$
	private static final String COMPONENT_ID = "componentId"; //$NON-NLS-1$
	private static final String COMPONENT_TYPE = "componentType"; //$NON-NLS-1$

	private final String m_templateType;
	private PassThroughBehaviour m_behaviour = PassThroughBehaviour.DELAY;
	private final Map<PassThroughBehaviour, BehaviourProperties> m_behaviourProperties = new EnumMap<PassThroughBehaviour, BehaviourProperties>(PassThroughBehaviour.class);
	private String m_componentId;
	private ComponentType m_componentType;

	public PassThroughProperties(final String templateType) {
		m_templateType = templateType;
	}

	/** Settings read back from what save wrote. */
	public PassThroughProperties(final Config config) {
		this(config.getString(TEMPLATE_TYPE, null));
		final String behaviour = config.getString(BEHAVIOUR, null);
		if (behaviour != null) {
			m_behaviour = PassThroughBehaviour.valueOf(behaviour);
		}
		m_componentId = config.getString(COMPONENT_ID, null);
		final String componentType = config.getString(COMPONENT_TYPE, null);
		m_componentType = componentType == null ? null : ComponentType.valueOf(componentType);
		for (final PassThroughBehaviour b : PassThroughBehaviour.values()) {
			final Config c = config.getChild(b.name());
			if (c != null) {
				getBehaviourProperties(b).load(c);
			}
		}
	}

	/** Settings that pass nothing through: no template type, discard. */
	public static PassThroughProperties getDefault() {
		final PassThroughProperties ret = new PassThroughProperties((String) null);
		ret.setBehaviour(PassThroughBehaviour.DISCARD);
		return ret;
	}

	/**
	 * The default settings of a template type: those saved in the workspace preferences, or the
	 * factory's defaults where none are saved; where the type has no pass-through factory either,
	 * messages that no case takes are discarded.
	 */
	public static PassThroughProperties getPropertiesFor(final String templateType) {
		final String saved = WorkspacePreferences.getInstance().getPreference(PREFERENCE_PREFIX + templateType, (String) null);
		if (saved != null) {
			try {
				final SimpleXMLConfig config = new SimpleXMLConfig();
				config.load(saved);
				return new PassThroughProperties(config);
			} catch (final ConfigException | IllegalArgumentException e) {
				Logger.getLogger(PassThroughProperties.class.getName()).log(Level.WARNING, "Ignoring unreadable pass-through defaults of " + templateType, e); //$NON-NLS-1$
			}
		}
		final PassThroughFactory factory = PassThroughFactory.getFactory(templateType);
		if (factory != null) {
			return factory.createDefaultProperties(templateType);
		}
		final PassThroughProperties ret = new PassThroughProperties(templateType);
		ret.setBehaviour(PassThroughBehaviour.DISCARD);
		return ret;
	}

	public String getTemplateType() {
		return m_templateType;
	}

	public PassThroughBehaviour getBehaviour() {
		return m_behaviour;
	}

	public void setBehaviour(final PassThroughBehaviour behaviour) {
		m_behaviour = behaviour;
	}

	public List<PassThroughBehaviour> getSupportedBehaviours() {
		return PassThroughFactory.supportedBehaviours(m_templateType);
	}

	/** The settings of the chosen behaviour. */
	public BehaviourProperties getBehaviourProperties() {
		return getBehaviourProperties(m_behaviour);
	}

	/** The settings of a behaviour, created with its defaults on first use. */
	public synchronized BehaviourProperties getBehaviourProperties(final PassThroughBehaviour behaviour) {
		BehaviourProperties ret = m_behaviourProperties.get(behaviour);
		if (ret == null) {
			ret = PassThroughFactory.newBehaviourProperties(m_templateType, behaviour);
			m_behaviourProperties.put(behaviour, ret);
		}
		return ret;
	}

	public String getComponentId() {
		return m_componentId;
	}

	public void setComponentId(final String componentId) {
		m_componentId = componentId;
	}

	public ComponentType getComponentType() {
		return m_componentType;
	}

	public void setComponentType(final ComponentType componentType) {
		m_componentType = componentType;
	}

	/** Complete settings: a template type and a behaviour. */
	public boolean isValid() {
		return m_templateType != null && m_behaviour != null;
	}

	/** True where requests are passed straight on, with no delay. */
	public boolean isNoop() {
		return m_behaviour == PassThroughBehaviour.DELAY && getBehaviourProperties().isNoDelay();
	}

	public void save(final Config config) {
		if (m_templateType != null) {
			config.set(TEMPLATE_TYPE, m_templateType);
		}
		if (m_behaviour != null) {
			config.set(BEHAVIOUR, m_behaviour.name());
		}
		if (m_componentId != null) {
			config.set(COMPONENT_ID, m_componentId);
		}
		if (m_componentType != null) {
			config.set(COMPONENT_TYPE, m_componentType.name());
		}
		for (final Map.Entry<PassThroughBehaviour, BehaviourProperties> e : m_behaviourProperties.entrySet()) {
			final Config c = config.createNew(e.getKey().name());
			e.getValue().save(c);
			config.addChild(c);
		}
	}

	/** A working copy, for editors to change without touching these settings. */
	public synchronized PassThroughProperties copy() {
		final PassThroughProperties ret = new PassThroughProperties(m_templateType);
		ret.m_behaviour = m_behaviour;
		ret.m_componentId = m_componentId;
		ret.m_componentType = m_componentType;
		for (final Map.Entry<PassThroughBehaviour, BehaviourProperties> e : m_behaviourProperties.entrySet()) {
			ret.m_behaviourProperties.put(e.getKey(), e.getValue().copy());
		}
		return ret;
	}
}
