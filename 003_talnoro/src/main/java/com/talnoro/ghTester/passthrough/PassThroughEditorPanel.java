/*
 * Swing editor for pass-through properties that works on a private copy of the properties passed
 * in. The combo box lists the behaviours supported by the factory for the properties' template
 * type. A CardLayout holds one card per supported behaviour, each showing the factory's edit
 * component for that behaviour's properties. Choosing a behaviour switches the card, and apply()
 * writes the chosen behaviour into the copy and returns it.
 */
package com.talnoro.ghTester.passthrough;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.passthrough.BehaviourProperties;
import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughFactory;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.tags.TagDataStore;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PassThroughEditorPanel extends JPanel {
	private final JComboBox passThroughBehaviour;


	private final CardLayout cards = new CardLayout();
	/**
	 * Keyed by behaviour; each card is registered in the CardLayout under the behaviour's enum
	 * name(), the same key used by cards.show.
	 */
	private final Map<PassThroughBehaviour, BehaviourPanel> behaviourPanels = new EnumMap<PassThroughBehaviour, BehaviourPanel>(PassThroughBehaviour.class);
	private final JPanel cardPanelContainer = new JPanel(cards);

	private final PassThroughProperties properties;
	private final PassThroughFactory factory;

	public PassThroughEditorPanel(final PassThroughProperties properties, final TagDataStore store) {
		// Edits go into this copy, so the caller's properties change only when the returned object
		// is used.
		this.properties = properties.copy();
		// A null factory leaves the combo box empty and adds no cards.
		factory = PassThroughFactory.getFactory(properties.getTemplateType());
		passThroughBehaviour = createBehaviourComboBox();

		if (factory != null) {
			for (final PassThroughBehaviour supportedBehaviour : factory.getSupportedBehaviours()) {
				// Every card shares the same properties copy, so edits made under several
				// behaviours all end up in the object that apply() returns.
				final BehaviourPanel panel = new BehaviourPanel(supportedBehaviour, this.properties, store);
				behaviourPanels.put(supportedBehaviour, panel);
				cardPanelContainer.add(panel, supportedBehaviour.name());
			}
		}

		// setState needs the components built first; listeners are added after it, so the initial
		// selection does not pass through the item listener and setState shows the card itself.
		build();
		setState();
		addListeners();
	}

	public PassThroughProperties apply() {
		// With an empty combo box the selected item is null, and null is written as the behaviour.
		final PassThroughBehaviour behaviour = (PassThroughBehaviour) passThroughBehaviour.getSelectedItem();
		this.properties.setBehaviour(behaviour);
		return properties;
	}

	private void addListeners() {
		passThroughBehaviour.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Fires for both the deselected and the selected item; the selection event comes
				// last, so the selected behaviour's card ends up visible.
				cards.show(cardPanelContainer, ((PassThroughBehaviour)e.getItem()).name());
			}} );
	}

	private void build() {
		// Columns and rows are each preferred size, a 5 pixel gap, then fill; the label sits at
		// cell 0,0, the combo box at 2,0, and the card panel spans 0,2 to 2,2.
		double sizes[][] = {{TableLayout.PREFERRED,5,TableLayout.FILL},{TableLayout.PREFERRED,5,TableLayout.FILL}};
		setLayout(new TableLayout(sizes));

		this.add(new JLabel(GHMessages.PassThroughEditorPanel_passThroughaction), "0,0");
		this.add(passThroughBehaviour, "2,0");

		cardPanelContainer.setBorder(BorderFactory.createTitledBorder(GHMessages.PassThroughEditorPanel_configuration));

		this.add( cardPanelContainer, "0,2,2,2");
	}

	private void setState() {
		this.passThroughBehaviour.setSelectedItem(properties.getBehaviour());
		// With no behaviour the CardLayout's default card stays showing.
		if (properties.getBehaviour() != null) {
			cards.show(cardPanelContainer, properties.getBehaviour().name());
		}
	}

	private JComboBox createBehaviourComboBox() {
		final List<PassThroughBehaviour> supportedBehaviours;
		if (factory != null) {
			supportedBehaviours = factory.getSupportedBehaviours();
		} else {
			supportedBehaviours = Collections.emptyList();
		}
		return new JComboBox(supportedBehaviours.toArray(new PassThroughBehaviour[supportedBehaviours.size()]));
	}

	private static class BehaviourPanel extends JPanel {
		private final BehaviourProperties behaviourProperties;

		public BehaviourPanel(final PassThroughBehaviour behaviour, final PassThroughProperties properties, final TagDataStore dataStore) {
			final PassThroughFactory factory = PassThroughFactory.getFactory(properties.getTemplateType());

			// Null behaviour properties leave this card empty.
			this.behaviourProperties = properties.getBehaviourProperties(behaviour);
			build(factory, dataStore);
		}

		private void build(final PassThroughFactory factory, final TagDataStore store) {
			setLayout(new BorderLayout());

			if (this.behaviourProperties != null) {
				final JComponent comp = factory.getEditComponent(this.behaviourProperties, store);
				if (comp != null) {
					this.add(comp, BorderLayout.CENTER);
				}
			}
		}
	}
}
