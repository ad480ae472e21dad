/*
 * Presents behaviours in a JList sorted once at construction, with unimplemented templates drawn
 * in gray. Sorting works on a copy, so the caller's collection keeps its own order.
 */
package com.talnoro.ghTester.stub.ui.behaviour;

import com.talnoro.ghTester.behaviour.AbstractBehaviour;
import com.talnoro.ghTester.behaviour.BehaviourTemplate;
import com.talnoro.ghTester.behaviour.BehaviourTemplates;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.awt.Color;
import java.awt.Component;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class BehaviourSelectionList extends JList {

	BehaviourSelectionList(final Collection<? extends AbstractBehaviour> behaviours, int selectionMode) {
		super(X_getAsSortedArray(behaviours));
		
		setSelectionMode(selectionMode);
		
		X_setupRenderer();
	}
	
	private static AbstractBehaviour[] X_getAsSortedArray(final Collection<? extends AbstractBehaviour> behaviours) {
		List<AbstractBehaviour> behavioursList  = new ArrayList<AbstractBehaviour>(behaviours);
		
		Collections.sort(behavioursList, new Comparator<AbstractBehaviour>() {
			@Override public int compare(AbstractBehaviour b1, AbstractBehaviour b2) {
				// Two templates whose implementation state differs are ordered implemented-first;
				// every other pair, including a template against a plain behaviour, is ordered by
				// locale-sensitive name. For example, implemented template "Zeta" comes before
				// unimplemented template "Alpha".
				if (b1 instanceof BehaviourTemplate && b2 instanceof BehaviourTemplate) {
					if (((BehaviourTemplate)b1).hasImplementation() != ((BehaviourTemplate)b2).hasImplementation()) {
						return ((BehaviourTemplate) b1).hasImplementation() ? -1 : 1;
					}
				}
				return LocaleSensitiveStringComparator.compare(b1.getName(),b2.getName());
			}
		});
		
		return behavioursList.toArray(new AbstractBehaviour[behavioursList.size()]);
	}

	private void X_setupRenderer() {
	    this.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// The superclass call resets font and colours from the list for every cell, so the
				// gray font applied below does not carry over to the next cell the shared renderer
				// draws.
				JLabel decorate = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof BehaviourTemplate) {
					Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
					attributes.put(TextAttribute.FOREGROUND, Color.GRAY);
					BehaviourTemplate template = (BehaviourTemplate) value;
					// Gray is applied only to unimplemented templates that are not selected, so
					// selected rows keep the normal selection colours.
					if (!template.hasImplementation() && !isSelected) {
						decorate.setFont(getFont().deriveFont(attributes));
					}
				}
				if (decorate != null) {
					decorate.setIcon(BehaviourTemplates.BEHAVIOUR_INSTANCE_ICON);
				}
				return decorate;
			}
		});

    }

	
}
