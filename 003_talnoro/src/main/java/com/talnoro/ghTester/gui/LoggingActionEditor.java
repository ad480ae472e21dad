/*
 * Abstract editor for logging actions that creates its widgets lazily: a tag-aware text pane for
 * the message, an editable most-recently-used combo box for the output file, append and flush
 * check boxes, and a browse button. Each getter creates its widget on the first call and caches
 * it, so later calls return the same instance. Edits to the text, the check boxes, the combo
 * selection and the file editor text all call fireDirty, and doSave copies the widget values back
 * into the resource's logging properties. The append and flush boxes are enabled only while the
 * file editor holds non-empty text.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.gui.decision.ScriptableTagAwareTextPane;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Projects;
import com.talnoro.ghTester.runtime.actions.function.FunctionEvaluator;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.lang.Visitor;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.TagAwareTextPane;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBox;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBoxModel;
import com.google.common.base.Function;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class LoggingActionEditor extends AbstractActionEditor<AbstractLoggingActionDefintion> {
    /**
     * Key under which the recent file names are kept in the user profile.
     */
    private static final String LOGGING_ACTION_FILE_MRU = "logging.file";
    private JPanel jpMain = null;
    private TagAwareTextPane textPane;
    private MRUComboBox mruFileNames = null;
    private JCheckBox jcbAppend = null;
    private JCheckBox jcbFlush = null;
    private JButton jbBrowse = null;

    public LoggingActionEditor(AbstractLoggingActionDefintion resource) {
        super(resource);
    }

    @Override
    public void doSave() {
        getResource().getProperties().setOutputMessage(getTextPane().getText());
        // Reads the editor's text rather than the selected item, so a typed name that was never
        // selected is still saved.
        String currentFileName = (String) getMruFileNames().getEditor().getItem();
        getResource().getProperties().setOutputFilename(currentFileName);
        MRUComboBoxModel model = getMruFileNames().getModel();
        // Records the name only if it is non-empty and not already listed, so blanks and
        // duplicates never enter the recent list.
        if ( !model.contains(currentFileName) && !StringUtils.isEmptyOrNull(currentFileName)) {
            model.addElement(currentFileName);
        }
        getResource().getProperties().setAppendToFile(getJcbAppend().isSelected());
        getResource().getProperties().setFlush(getJcbFlush().isSelected());
    }

    @Override
    public JComponent getComponent(Component parent) {
        return getJpMain();
    }

    public TagAwareTextPane getTextPane() {
        if (textPane == null) {
            // The message pane uses the resource's own tag data store, while the file editor uses
            // the containing test's store.
            textPane = new ScriptableTagAwareTextPane(((ActionDefinition) getResource()).getTagDataStore(), FunctionEvaluator.LEGACY);
            textPane.getDocument().addDocumentListener(new FireDirtyListener());
            textPane.setToolTipText(GHMessages.LoggingActionEditor_thisTestBox);
            // Registers the pane for interactive guides under the name "output".
            GuideAccessibles.setGuideAccessible(textPane, "output", new GuideAccessible(textPane));
        }
        return textPane;
    }

    public JButton getJbBrowse() {
        if (jbBrowse == null) {
            jbBrowse = new JButton(GHMessages.LoggingActionEditor_browse);
            jbBrowse.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    GHFileChooser chooser = new GHFileChooser();
                    int choice = chooser.showOpenDialog(getJpMain());
                    if (choice == GHFileChooser.APPROVE_OPTION) {
                        File file = chooser.getSelectedFile();
                        // The chosen file's URI is passed through the project relativizer, whose
                        // String visitor receives the resulting text and writes it into the file
                        // editor.
                        Function<Visitor<String>, Visitor<URI>> relativizer = Projects.relative(getResource().getProject());
                        Visitor<URI> visitor = relativizer.apply(new Visitor<String>() {

                            @Override
                            public void visit(String text) {
                                // Setting the editor text fires its document listener, which
                                // enables append and flush and marks the editor dirty.
                                getMruFileNames().getEditor().setItem(text);
                            }
                        });
                        visitor.visit(file.toURI());
                    }
                }
            });
            jbBrowse.setToolTipText(GHMessages.LoggingActionEditor_enterTheName);
        }
        return jbBrowse;
    }

    public JCheckBox getJcbAppend() {
        if (jcbAppend == null) {
            jcbAppend = new JCheckBox(GHMessages.LoggingActionEditor_append);
            // Starts disabled; the file editor's document listener enables it once a name is
            // present.
            jcbAppend.setEnabled(false);
            jcbAppend.setToolTipText(GHMessages.LoggingActionEditor_appendToTheEnd);
            jcbAppend.addActionListener(new FireDirtyListener());
        }
        return jcbAppend;
    }

    public JCheckBox getJcbFlush() {
        if (jcbFlush == null) {
            jcbFlush = new JCheckBox(GHMessages.LoggingActionEditor_flush);
            jcbFlush.setEnabled(false);
            jcbFlush.setToolTipText(GHMessages.LoggingActionEditor_ensureTheContents);
            jcbFlush.addActionListener(new FireDirtyListener());
        }
        return jcbFlush;
    }

    public JPanel getJpMain() {
        if (jpMain == null) {
            jpMain = new JPanel();
        }
        return jpMain;
    }

    public MRUComboBox getMruFileNames() {
        if (mruFileNames == null) {
            // The model keeps its entries in the user profile under LOGGING_ACTION_FILE_MRU, so
            // recent names are shared by every logging editor.
            MRUComboBoxModel model = new MRUComboBoxModel(LOGGING_ACTION_FILE_MRU, UserProfile.getInstance(), 8);
            mruFileNames = new MRUComboBox(model);
            mruFileNames.setOpaque(true);
            // Editable with a tag-aware editor, so a file name can be typed and can contain tags,
            // not only picked from the list.
            mruFileNames.setEditable(true);
            mruFileNames.setEditor(new TaggableComboBoxEditor(((ActionDefinition) getResource()).getContainingTest().getTagDataStore()));
            // Item events come for both deselection and selection, so one change of selection can
            // call fireDirty twice.
            mruFileNames.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    fireDirty();
                }
            });
        }
        return mruFileNames;
    }

    /**
     * Shared dirty marker for buttons and documents; changedUpdate is left empty, so only inserts
     * and removals count as edits.
     */
    private final class FireDirtyListener implements ActionListener, DocumentListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            LoggingActionEditor.this.fireDirty();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            LoggingActionEditor.this.fireDirty();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            LoggingActionEditor.this.fireDirty();
        }
    }

    /**
     * Combo box editor built on a scrolling tag-aware field. Text changes reach the editor through
     * its document listener, not through action listeners.
     */
    private class TaggableComboBoxEditor extends ScrollingTagAwareTextField implements ComboBoxEditor {

        public TaggableComboBoxEditor(TagDataStore tds) {
            super(tds);
            this.setBorder(BorderFactory.createEmptyBorder(1, 2, 0, 0));
            this.setBackground(getTextComponent().getBackground());

            getTextComponent().getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void changedUpdate(DocumentEvent e) {
                    updateSelection();
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    updateSelection();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    updateSelection();
                }

                // The append and flush options only apply when a file name is entered
                private void updateSelection() {
                    // Empty or null text disables both boxes, and every change of the text marks
                    // the editor dirty.
                    boolean hasText = !StringUtils.isEmptyOrNull(getTextComponent().getText());
                    getJcbAppend().setEnabled(hasText);
                    getJcbFlush().setEnabled(hasText);
                    fireDirty();
                }
            });
        }

        @Override
        public Component getEditorComponent() {
            // The field itself serves as the combo box's editing component.
            return this;
        }

        @Override
        public Object getItem() {
            return getTextComponent().getText();
        }

        @Override
        public void setItem(Object anObject) {
            // A null item clears the field instead of showing the text "null".
            if (anObject == null) {
                getTextComponent().setText("");
            } else {
                getTextComponent().setText(anObject.toString());
            }
        }

        @Override
        public void selectAll() {
            getTextComponent().selectAll();
            getTextComponent().requestFocus();
        }

        /**
         * Registered action listeners are dropped, so pressing Enter in the editor sends no action
         * event to the combo box.
         */
        @Override
        public void addActionListener(ActionListener l) {
        }

        @Override
        public void removeActionListener(ActionListener l) {
        }
    }
}
