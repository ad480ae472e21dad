/*
 * Provides a Swing panel whose combo box lists message formatter IDs and tells registered
 * listeners whenever a formatter is chosen. The combo box is built lazily by getJcbFormatter, and
 * its item listener and setFormatter both route selections through fireFormatterSelected.
 * populateFormatterMenuFromTransport swaps in a fresh model of the formatters that suit a
 * transport's compiled types. FormatterComboEditor and SimpleCellRenderer display each ID by its
 * styled short name, and the editor flags empty or unlisted IDs with a red border and tooltip.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3core.XMLTextMessageFormatter;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBoxModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public abstract class AbstractFormatterPanel extends JPanel implements TransportAndFormatterProvider {
    /**
     * Used by the editor to mark an empty selection or an ID that the current model does not
     * contain.
     */
    private static Border errorBorder = new CompoundBorder(BorderFactory.createLineBorder(Color.RED), null);
    private static ImageIcon formatterIcon = GeneralGUIUtils.getIcon("com.talnoro.ghTester", "formatter.png");
    
    
    private final transient List<MessageActionHeaderListener> listeners = new ArrayList<MessageActionHeaderListener>();

    private final transient Project project;
    
    private JComboBox<String> jcbFormatter;
    
    /**
     * These IDs are left out when a transport's list is built, but setFormatter puts one back at
     * the top when asked to select it.
     */
    private static final List<String> deprecatedFormatters = Arrays.asList(XMLTextMessageFormatter.GH_XML_TEXT, "com.talnoro.a3.iata.IATAFormatter");

    
    public AbstractFormatterPanel(Project project) {
        this.project = project;
    }
    
    @Override
    public JComponent getComponent() {
        return this;
    }
    
    @Override
    public String getFormatter() {
        return (String) getJcbFormatter().getSelectedItem();
    }

    /**
     * Picks one of three paths: an ID already in the model, a null or empty ID, or an ID the model
     * lacks.
     */
    @Override
    public void setFormatter(String formatterID) {
        MRUComboBoxModel model = (MRUComboBoxModel) getJcbFormatter().getModel();
        if (model.contains(formatterID)) {
            String formatter = (String) getJcbFormatter().getSelectedItem();
            // we do this so we fire the change afterwards
            if (formatter != null && formatter.equals(formatterID)) {
                // Use this if we want to select it and it has already been
                // selected
                fireFormatterSelected(formatterID);
            } else {
                getJcbFormatter().setSelectedItem(formatterID);
            }
        } else if (formatterID == null || "".equals(formatterID)) {
            // With a null or empty ID, the first entry is chosen if there is one, and listeners
            // then get whatever ends up selected.
            if (model.getSize() > 0) {
                getJcbFormatter().setSelectedIndex(0);
            }

            String selectedFormatter = (String) getJcbFormatter().getSelectedItem();
            fireFormatterSelected(selectedFormatter);
        } else { // need to add the old formatter and select it
            // Only deprecated IDs are added to the model; any other unknown ID is still selected,
            // which the editable combo allows, and the editor shows it with the error border.
            if (deprecatedFormatters.contains(formatterID)) {
                model.insertElementAt(formatterID, 0);
            }

            getJcbFormatter().setSelectedItem(formatterID);
        }
    }
    
    protected Project getProject() {
        return project;
    }
    
    protected JComboBox<String> getJcbFormatter() {
        if (jcbFormatter == null) {
            jcbFormatter = new JComboBox<String>(new MRUComboBoxModel("", UserProfile.getInstance(), 10));
            jcbFormatter.setRenderer(new SimpleCellRenderer());
            // The editor gets its own renderer instance because the list renderer is reused for
            // every cell; registering it with the tooltip manager lets the editor's tooltip
            // appear.
            SimpleCellRenderer renderer = new SimpleCellRenderer();
            FormatterComboEditor editor = new FormatterComboEditor(renderer);
            jcbFormatter.setEditor(editor);
            jcbFormatter.setEditable(true);
            jcbFormatter.setEnabled(false);
            ToolTipManager.sharedInstance().registerComponent(renderer);

            // Only SELECTED changes are passed on, so the deselection of the previous item
            // notifies no one.
            jcbFormatter.addItemListener(e -> {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    fireFormatterSelected((String) e.getItem());
                }
            });
        }
        return jcbFormatter;
    }
    
    /**
     * A failed lookup is printed and handled the same way as a missing template.
     */
    protected void populateFormatterMenuFromTransport(String transportID) {
        TransportTemplate template = null;
        try {
            template = TransportUtils.getTransportTemplateUsingID(project, transportID);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (template != null) {
            // The new model is keyed by the template name, not by the empty key used when the
            // combo is first built.
            MRUComboBoxModel model = new MRUComboBoxModel(template.getName(), UserProfile.getInstance(), 10);

            // now we add all the formatters which handle these groups
            List<String> formatters = new ArrayList<>();
            // Gathers the non-deprecated formatters for each compiled type; a formatter serving
            // several types can appear more than once, but the contains check below adds it only
            // once.
            Iterator<String> it = template.getCompiledType();
            while (it.hasNext()) {
                Iterator<MessageFormatter> i = MessageFormatterManager.getFormatters(it.next());
                while (i.hasNext()) {
                    MessageFormatter formatter = i.next();
                    if (!deprecatedFormatters.contains(formatter.getID())) {
                        formatters.add(formatter.getID());
                    }
                }
            }
            Collections.sort(formatters);

            // remove any remembered formatters that this transport does not support
            for (int i = model.getSize() - 1; i >= 0; i--) {
                if (!formatters.contains(model.getElementAt(i))) {
                    model.removeElementAt(i);
                }
            }

            for (int i = 0; i < formatters.size(); i++) {
                String formatterID = formatters.get(i);
                if (formatterID != null && !model.contains(formatterID)) {
                    // Once the model holds more than one entry, new IDs go in before the last one.
                    // For example, remembered [A, B] plus supported [A, B, C] gives [A, C, B].
                    if (model.getSize() > 1) {
                        model.insertElementAt(formatterID, model.getSize() - 1);
                    } else {
                        model.addElement(formatterID);
                    }
                }
            }

            jcbFormatter.setModel(model);
            jcbFormatter.setSelectedItem(model.getElementAt(0));
        } else {
            // With no template, the selection is cleared and the combo is disabled.
            getJcbFormatter().setSelectedItem(null);
            jcbFormatter.setEnabled(false);
        }
    }

    @Override
    public void addListener(MessageActionHeaderListener listener) {
        // Adding the same listener twice has no effect, so it is notified once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(MessageActionHeaderListener listener) {
        listeners.remove(listener);
    }

    public List<MessageActionHeaderListener> getListeners() {
        return listeners;
    }
    
    protected void fireFormatterSelected(String formatterID) {
        // Iterates over a copy so a listener can add or remove listeners while being notified.
        for (MessageActionHeaderListener listener : new ArrayList<>(listeners)) {
            listener.formatterSelected(formatterID);
        }
    }
    
    private static class SimpleCellRenderer extends DefaultListCellRenderer {
        private static Border defaultBorder;
        static {
            // Takes the border of a plain combo's editor component so the renderer looks like a
            // standard editor when used as one.
            Component defaultComponent = new JComboBox<String>().getEditor().getEditorComponent();
            if (defaultComponent instanceof JComponent) {
                defaultBorder = ((JComponent) defaultComponent).getBorder();
            } else {
                defaultBorder = null;
            }
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value != null) {
                String formatter = (String) value;
                
                setText(MessageFormatterManager.getFormatterStyledShortName(formatter));
                setIcon(formatterIcon);
            }

            // The border is reset on every call because the editor may have set the error border
            // on this same component.
            resetBorder();
            return this;
        }

        public void resetBorder() {
            setBorder(defaultBorder);
        }
    }
    
    /**
     * Lets the user view the choice but not type one: the renderer label is the editor component,
     * and the item is whatever setItem last stored.
     */
    public class FormatterComboEditor implements ComboBoxEditor {
        private final SimpleCellRenderer renderer;
        private String formatterID = null;

        public FormatterComboEditor(SimpleCellRenderer renderer) {
            this.renderer = renderer;
            this.renderer.setIcon(formatterIcon);
        }

        @Override
        public Component getEditorComponent() {
            return renderer;
        }

        @Override
        public void setItem(Object anObject) {
            renderer.resetBorder();
            renderer.setToolTipText(null);
            // A null or empty item is shown blank, with a no-formatter tooltip and the error
            // border, and is stored as "".
            if (anObject == null || anObject.toString().equals("")) {
                renderer.setText("");
                renderer.setToolTipText(GHMessages.AbstractFormatterPanel_noFormatter);
                renderer.setBorder(errorBorder);
                formatterID = "";
            } else {
                final String formatter = anObject.toString();
                MRUComboBoxModel model = (MRUComboBoxModel) getJcbFormatter().getModel();
                // Listed IDs show their styled short name; unlisted ones show the raw ID, a
                // warning tooltip and the error border.
                if (model.contains(formatter)) {
                    renderer.setText(MessageFormatterManager.getFormatterStyledShortName(formatter));
                    renderer.setToolTipText(null);
                    renderer.resetBorder();
                } else {
                    renderer.setText(formatter);
                    renderer.setToolTipText(GHMessages.AbstractFormatterPanel_theFormatter);
                    renderer.setBorder(errorBorder);
                }
                formatterID = formatter;
            }
        }

        @Override
        public Object getItem() {
            return formatterID;
        }

        @Override
        public void selectAll() {
            // just request the focus ...
            renderer.requestFocus();
        }

        /**
         * No text is ever typed, so there are no action events to report.
         */
        @Override
        public void addActionListener(ActionListener l) {
            // nothing to do
        }

        @Override
        public void removeActionListener(ActionListener l) {
            // nothing to do
        }

    }
}
