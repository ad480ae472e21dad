/*
 * A JList of behaviours that sorts its entries once, at construction, and renders each of them
 * with a behaviour icon. Templates without an implementation are drawn in gray unless selected.
 */
package com.talnoro.ghTester.stub.ui.v2.behaviour;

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

    BehaviourSelectionList(Collection<? extends AbstractBehaviour> behaviours, int selectionMode) {
        super(X_getAsSortedArray(behaviours));
        setSelectionMode(selectionMode);
        X_setupRenderer();
    }
    
    /**
     * Sorts a copy, leaving the caller's collection untouched. When both entries are
     * BehaviourTemplates and only one has an implementation, that one comes first; every other
     * pair is ordered by name with a locale-sensitive comparison. E.g. templates Beta
     * (implemented) and Alpha (not implemented) sort as Beta, Alpha, while two implemented
     * templates sort by name.
     */
    private static AbstractBehaviour[] X_getAsSortedArray(Collection<? extends AbstractBehaviour> behaviours) {
        List<AbstractBehaviour> list = new ArrayList<AbstractBehaviour>(behaviours);
        Collections.sort(list, new Comparator<AbstractBehaviour>() {
            @Override
            public int compare(AbstractBehaviour b1, AbstractBehaviour b2) {
                if (b1 instanceof BehaviourTemplate && b2 instanceof BehaviourTemplate) {
                    if (((BehaviourTemplate)b1).hasImplementation() != ((BehaviourTemplate)b2).hasImplementation()) {
                        return ((BehaviourTemplate)b1).hasImplementation() ? -1 : 1;
                    }
                }
                return LocaleSensitiveStringComparator.compare(b1.getName(), b2.getName());
            }
        });
        
        return list.toArray(new AbstractBehaviour[list.size()]);
    }

    private void X_setupRenderer() {
        setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The base renderer sets text, colours and the list's font for each cell, so a
                // gray font set for an earlier cell does not carry over.
                JLabel renderer = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof BehaviourTemplate) {
                    // without implementation, render entry in gray text;
                    Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
                    attributes.put(TextAttribute.FOREGROUND, Color.GRAY);
                     
                    BehaviourTemplate template = (BehaviourTemplate)value;
                    if (!template.hasImplementation() && !isSelected) {
                        // getFont here is the renderer's own font, just set by the base call, so
                        // only the foreground changes.
                        renderer.setFont(getFont().deriveFont(attributes));
                    }
                }
                if (renderer != null) {
                    // Every entry gets the same instance icon, whatever its type.
                    renderer.setIcon(BehaviourTemplates.BEHAVIOUR_INSTANCE_ICON);
                }
                return renderer;
            }
        });
    }


}
