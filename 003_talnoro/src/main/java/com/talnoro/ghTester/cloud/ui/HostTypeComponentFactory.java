/*
 * Builds a host-type combo box whose first entry is null, shown as "Static", followed by every
 * descriptor from the cloud registry. The static helpers convert between the combo's selection and
 * a cloud type id string, with null standing for the static, non-cloud choice.
 */
package com.talnoro.ghTester.cloud.ui;

import com.talnoro.ghTester.cloud.CloudRegistry;
import com.talnoro.ghTester.cloud.api.CloudTypeDescriptor;

import java.awt.Component;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

public class HostTypeComponentFactory {

    private static final String NOT_CLOUD = "Static";


    public static JComboBox create() {
        Vector<CloudTypeDescriptor> items = new Vector<>();
        // The null entry means a non-cloud host; the renderer below shows it as "Static".
        items.add(null);
        items.addAll(CloudRegistry.getInstance().getDescriptors());

        ComboBoxModel model = new DefaultComboBoxModel(items) {
            @Override
            public void setSelectedItem(Object anObject) {
                // The model accepts only descriptors or null, so selecting a plain id string
                // throws IllegalArgumentException; callers holding an id use
                // setSelectedItem(JComboBox, String) instead.
                if (anObject instanceof CloudTypeDescriptor || anObject == null) {
                    super.setSelectedItem(anObject);
                } else {
                    throw new IllegalArgumentException("only CloudTypeDescriptors are allowed - not " + anObject.getClass().getSimpleName());
                }
            }
        };
        JComboBox combo = new JComboBox(model);
        combo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Null is rendered with the NOT_CLOUD label and descriptors with their display
                // name; any other value falls through unchanged.
                if (value == null) {
                    value = NOT_CLOUD;
                } else if (value instanceof CloudTypeDescriptor) {
                    value = ((CloudTypeDescriptor)value).getDisplayName();
                }

                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
        return combo;
    }

    public static String getSelectedItem(JComboBox component) {
        Object type = component.getSelectedItem();

        // A null selection, the static entry, gives a null id.
        if (type instanceof CloudTypeDescriptor) {
            return ((CloudTypeDescriptor)type).getId();
        } else {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static void setSelectedItem(JComboBox component, String cloudTypeId) {
        // The id is looked up in the registry, and the model's check above applies to the result.
        component.setSelectedItem(CloudRegistry.getInstance().getDescriptor(cloudTypeId));
    }

}
