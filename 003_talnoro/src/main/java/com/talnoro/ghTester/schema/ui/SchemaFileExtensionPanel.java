/*
 * Dialog asking which schema type a file should be treated as when several location recognisers
 * match it. Each recogniser becomes a radio button in one group, labelled with its display name
 * and carrying its schema type's description as a tooltip. The cancel button is relabelled as
 * skip. After the dialog closes, callers read the choice back by display text, so recognisers that
 * share a display name cannot be told apart.
 */
package com.talnoro.ghTester.schema.ui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.SchemaSourceDefinitionLocationRecognition;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SchemaFileExtensionPanel extends GHGenericDialog {
    private final ButtonGroup recognisorButtonGroup;
    /**
     * Holds the buttons in the recognisers' iteration order, for layout, preselection by text and
     * reading back the selected label.
     */
    private final List<JRadioButton> recognisorButtons;
    private final String fileName;

    public SchemaFileExtensionPanel(final Component parent, final String title, final int buttons, final Collection<SchemaSourceDefinitionLocationRecognition> recognisors, final String fileName, Project project) {
        this(parent, title, buttons, recognisors, fileName, project, ""); //$NON-NLS-1$
    }

    public SchemaFileExtensionPanel(final Component parent, final String title, final int buttons, final Collection<SchemaSourceDefinitionLocationRecognition> recognisors, final String fileName, Project project, String toBeSelected) {
        super(parent, title, buttons);
        ImageIcon icon = GeneralGUIUtils.getIcon("com.talnoro.ghTester", SharedImages.RIT.getFullPath()); //$NON-NLS-1$
        setIconImage(icon.getImage());
        this.recognisorButtonGroup = new ButtonGroup();
        this.recognisorButtons = new ArrayList<JRadioButton>();
        this.fileName = fileName;

        for(SchemaSourceDefinitionLocationRecognition reco : recognisors) {
            final JRadioButton button = new JRadioButton(reco.getDisplayName());
            final SchemaProvider provider = project.getSchemaProvider();
            final SchemaTypeDescriptor descriptor = provider.getSchemaTypeDescriptor(reco.getSchemaType());
            // The tooltip is the description of the descriptor the project's schema provider holds
            // for this recogniser's schema type.
            button.setToolTipText(descriptor.getDescription());

            this.recognisorButtons.add(button);
            recognisorButtonGroup.add(button);
        }
        // Called only after all buttons exist, because setupPanel lays them out and applies the
        // preselection.
        setupPanel(toBeSelected);
        // The 800 by 200 pixel minimum is applied after setupPanel has already packed the dialog.
        setMinimumSize(new Dimension(800, 200));
    }

    private void setupPanel(final String selected) {
        getCancelButton().setText(GHMessages.SchemaFileExtensionPanel_skip);
        final JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
        final JPanel listPanel = new JPanel(new GridLayout(0, 1));
        final BannerPanel bannerPanel = new BannerPanel.BannerBuilder().title(GHMessages.SchemaFileExtensionPanel_multipleSchemaTypes).text(GHMessages.SchemaFileExtensionPanel_selectRelevantSchema).build();

        final JLabel fileLabel = new JLabel(MessageFormat.format(GHMessages.SchemaFileExtensionPanel_treatFileAs, fileName));
        listPanel.add(fileLabel);

        for(JRadioButton button : recognisorButtons) {
            listPanel.add(button);
        }

        // Each button whose text equals the requested name is selected in turn, and the group
        // keeps only one, so with duplicate names the last match wins.
        for(JRadioButton button : recognisorButtons) {
            if(button.getText().equals(selected)) {
                button.setSelected(true);
            }
        }

        // When no text matched, the first button is chosen, so the dialog opens with a choice
        // unless there are no recognisers.
        if(recognisorButtonGroup.getSelection() == null && !recognisorButtons.isEmpty()) {
            recognisorButtons.get(0).setSelected(true);
        }

        mainPanel.add(listPanel, BorderLayout.CENTER);
        mainPanel.add(bannerPanel, BorderLayout.NORTH);
        getRootPane().getContentPane().add(mainPanel);
        this.pack();
    }

    /**
     * Returns the selected button's text, or an empty string when none is selected, which the
     * preselection rules out unless there were no recognisers.
     */
    public String getSelectedRecognisorName() {
        for(JRadioButton button : recognisorButtons) {
            if(button.isSelected()) {
                return button.getText();
            }
        }

        return ""; //$NON-NLS-1$
    }
}
