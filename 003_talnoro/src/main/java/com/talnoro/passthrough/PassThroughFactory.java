package com.talnoro.passthrough;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The pass-through support of a kind of transport: which behaviours it offers, its defaults and
 * its editors. Transports register their factory for their template types.
 */
public abstract class PassThroughFactory {

	private static final Map<String, PassThroughFactory> FACTORIES = new ConcurrentHashMap<String, PassThroughFactory>();

	/** Makes the factory the one of each of its template types. */
	public static void register(final PassThroughFactory factory) {
		for (final String type : factory.getSupportedTemplateTypes()) {
			FACTORIES.put(type, factory);
		}
	}

	/** The factory of the template type, or null where the type has none. */
	public static PassThroughFactory getFactory(final String templateType) {
		return templateType == null ? null : FACTORIES.get(templateType);
	}

	public abstract String[] getSupportedTemplateTypes();

	public abstract List<PassThroughBehaviour> getSupportedBehaviours();

	/** The defaults for the factory's first template type. */
	public PassThroughProperties createDefaultProperties() {
		return createDefaultProperties(getSupportedTemplateTypes()[0]);
	}

	/** The defaults for a template type: its first supported behaviour. */
	public PassThroughProperties createDefaultProperties(final String templateType) {
		final PassThroughProperties properties = new PassThroughProperties(templateType);
		final List<PassThroughBehaviour> supported = getSupportedBehaviours();
		if (!supported.isEmpty() && !supported.contains(properties.getBehaviour())) {
			properties.setBehaviour(supported.get(0));
		}
		return properties;
	}

	protected abstract SimulateErrorProperties getSimulateErrorProperties();

	protected abstract JComponent getSimulateErrorEditComponent(SimulateErrorProperties properties, TagDataStore tdi);

	/** The editor of a behaviour's settings: the delay for pass-through, the transport's editor for errors, none for discard. */
	public JComponent getEditComponent(final BehaviourProperties properties, final TagDataStore tdi) {
		if (properties instanceof SimulateErrorProperties) {
			return getSimulateErrorEditComponent((SimulateErrorProperties) properties, tdi);
		}
		final JPanel panel = new JPanel(new BorderLayout(5, 0));
		panel.add(new JLabel("Delay (ms)"), BorderLayout.WEST); //$NON-NLS-1$
		final ScrollingTagAwareTextField field = new ScrollingTagAwareTextField(tdi);
		field.setText(properties.getDelay());
		field.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(final DocumentEvent e) {
				properties.setDelay(field.getText());
			}

			@Override
			public void removeUpdate(final DocumentEvent e) {
				properties.setDelay(field.getText());
			}

			@Override
			public void changedUpdate(final DocumentEvent e) {
				properties.setDelay(field.getText());
			}
		});
		panel.add(field, BorderLayout.CENTER);
		return panel;
	}

	/** The behaviours a template type offers: its factory's, or all of them where it has none. */
	static List<PassThroughBehaviour> supportedBehaviours(final String templateType) {
		final PassThroughFactory factory = getFactory(templateType);
		return factory == null ? Arrays.asList(PassThroughBehaviour.values()) : factory.getSupportedBehaviours();
	}

	/** A new behaviour settings object of the behaviour for the template type. */
	static BehaviourProperties newBehaviourProperties(final String templateType, final PassThroughBehaviour behaviour) {
		if (behaviour == PassThroughBehaviour.SIMULATE_ERROR) {
			final PassThroughFactory factory = getFactory(templateType);
			final SimulateErrorProperties ret = factory == null ? null : factory.getSimulateErrorProperties();
			return ret == null ? new BehaviourProperties() : ret;
		}
		return new BehaviourProperties();
	}
}
