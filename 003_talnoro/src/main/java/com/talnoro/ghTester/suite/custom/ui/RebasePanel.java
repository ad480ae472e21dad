package com.talnoro.ghTester.suite.custom.ui;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelTypeExtensionRegistry;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.ValidSelectionStrategyFactory;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.suite.custom.runtime.Allocator;
import com.talnoro.ghTester.suite.custom.runtime.BulkOverwriteExpectedMessageJob;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IAdaptable;

/**
 * A panel that allows the user to configure how the baseline is rebased.
 * 
 */
class RebasePanel implements RunContributionItem
{
    /** The resource selection panel. */
    private final ResourceSelectionPanel m_parent;

    /** The panel's attributes. */
    private final Descriptor m_descriptor;

    /** The contents of the folder field. */
    private final JTextComponent m_folder;

    /** The contents of the resource field. */
    private final JTextComponent m_resource;

    /** Generate-a-new-suite checkbox. */
    private final JCheckBox m_generate;

    /** The overwrite expected message checkbox */
    private final JCheckBox m_overwriteExpectedMessages;

    /**
     * A set, so registering the same listener twice notifies it once. Notification order is
     * unspecified.
     */
    private final Set<RunContributionListener> m_runContributionListeners = new HashSet<RunContributionListener>();

    /**
     * Creates a new <code>RebasePanel</code>
     * 
     * @param descriptor
     *            the attributes for the panel.
     * @param window
     *            the parent component.
     * @param project
     *            the current project.
     * @param adapter
     *            could provide component tree model and model UI state
     * @param item
     *            the item selected to be run.
     * @param defaultSelection
     *            the default run selection.
     */
    public RebasePanel(Descriptor descriptor, Component window, Project project, IAdaptable adapter, IApplicationItem item, RunEllipsisSuiteDialog.Selection defaultSelection)
    {
        // Order matters: m_descriptor must be assigned before X_buildResourceComponent reads it.
        // The checkbox listener only touches the other fields on later state changes, so building
        // it first is fine.
        m_descriptor = descriptor;
        m_generate = X_buildGenerateComponent(descriptor);
        // The parent picker starts on the parent of the selected item, not the item itself.
        m_parent = X_buildParentComponent(window, project, adapter, item.getParent());
        m_folder = X_buildFolderComponent( project );
        m_resource = X_buildResourceComponent( item, defaultSelection);
        m_overwriteExpectedMessages = X_buildOverwriteExpectedComponent();
    }

    public Allocator.Instruction getAllocatorInstruction()
    {
        // Callers get null whenever the generate checkbox is unchecked and must handle it.
        if(!isValid())
        {
            return null;
        }
        // Field text is passed as typed. Emptiness is reported only through contribution events,
        // not checked here.
        return new Allocator.Instruction(m_parent.getResourceID(), m_folder.getText(), m_resource.getText());
    }

    public Component getComponent()
    {
        // Three columns (label, 5px gap, fill) and nine rows (five preferred rows separated by 5px
        // gaps). Components therefore go in even rows 0 to 8, and "0,0,2,0" spans all three
        // columns.
        final JPanel result = new JPanel(new TableLayout(new double[][]{{TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.FILL}, {TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.PREFERRED}}));

        result.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        result.add(m_generate, "0,0,2,0");
        result.add(new JLabel(GHMessages.RebasePanel_parent), "0,2");
        result.add(m_parent, "2,2");
        result.add(new JLabel(GHMessages.RebasePanel_folder), "0,4");
        result.add(m_folder, "2,4");
        result.add(new JLabel(m_descriptor.getResourceDisplayType()), "0,6");
        result.add(m_resource, "2,6");
        result.add(m_overwriteExpectedMessages , "0,8,2,8");

        return result;
    }
    
    public boolean isOverwriteExpectedMessages(){
    	return m_overwriteExpectedMessages.isSelected();
    }

    /**
     * Returns true if this component contains a valid rebase instruction.
     * 
     * @return true if this component contains a valid rebase instruction.
     */
    private boolean isValid()
    {
        // Validity depends only on the checkbox, not on the field contents.
        return m_generate.isSelected();

    }

    /**
     * Builds the generate new resource component.
     * 
     * @param descriptor
     *            the panel's attributes.
     * @return a new component, never <code>null</code>.
     */
    private JCheckBox X_buildGenerateComponent(Descriptor descriptor)
    {
        final JCheckBox checkBox = new JCheckBox(descriptor.getGenerateDisplayText());
        checkBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent event)
            {
                // The parent, folder and resource fields are enabled only while the checkbox is
                // selected; the overwrite checkbox is unaffected. Toggling fires no contribution
                // event of its own.
                m_parent.setEnabled(event.getStateChange() == ItemEvent.SELECTED);
                m_folder.setEnabled(event.getStateChange() == ItemEvent.SELECTED);
                m_resource.setEnabled(event.getStateChange() == ItemEvent.SELECTED);
            }
        });
        return checkBox;
    }

    /**
     * Builds the parent resource component.
     * 
     * @param window
     *            used as a parent for the component.
     * @param project
     *            the current project.
     * @param input
     *            optional UI data. could provide component tree model and model UI state.
     * @param item
     *            the selected item.
     * @return a new component, never <code>null</code>.
     */
    private ResourceSelectionPanel X_buildParentComponent(Component window, Project project, IAdaptable input, IApplicationItem item)
    {
        final ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(window, project);

        // Both models are optional and are taken from the adapter only when one is supplied.
        if(input != null)
        {
	        builder.setUnfilteredModel(input.getAdapter(ComponentTreeModel.class));
	        builder.setStateModel(input.getAdapter(ApplicationModelUIStateModel.class));
        }

        builder.setFilters(X_buildFilters());
        builder.setSelection(item.getID());
        builder.setSelectionStrategy(ValidSelectionStrategyFactory.createTypeValidSelectionStrategy(Collections.<String>emptySet()));

        final ResourceSelectionPanel selectionPanel = builder.build();
        selectionPanel.addPropertyChangeListener("resourceSelected", new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				X_contributionChanged();
			}
		});
        // Starts disabled to match the initially unchecked generate checkbox.
        selectionPanel.setEnabled(false);

        return selectionPanel;
    }

    private List<FilterModel> X_buildFilters()
    {
        final List<FilterModel> result = new ArrayList<FilterModel>();
        // Limits the picker to the logical root and to the registered container types, since the
        // new resource needs a container as its parent.
        result.add(FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID()));
        result.add(FilterModelFactory.createTypeFilter(true, new ArrayList<String>( ApplicationModelTypeExtensionRegistry.getInstance().getContainerTypes() ), null));
        return result;
    }

    /**
     * Builds the folder path component.
     * 
     * @return a new component, never <code>null</code>.
     */
    private JTextField X_buildFolderComponent(Project project)
    {
        // The default folder name is the current time in the project's date-time pattern.
        // SimpleDateFormat throws IllegalArgumentException if that pattern is invalid. The
        // listener is added after the initial text is set, so construction fires no event.
        final JTextField textField = new JTextField(new SimpleDateFormat(project.getProjectDefinition().getDateTimeFormatterSettings().getDateTimeFormat()).format(new Date()));
        textField.getDocument().addDocumentListener(new DocListener());
        textField.setEnabled(false);
        return textField;
    }

    /**
     * Builds the resource name component.
     * 
     * @param item
     *            the selected item.
     * @return a new component, never <code>null</code>.
     */
    private JTextField X_buildResourceComponent(IApplicationItem item, RunEllipsisSuiteDialog.Selection defaultSelection)
    {
        // Reads m_descriptor, so the constructor must assign it before calling this.
        final JTextField textField = new JTextField(m_descriptor.getDefaultResourceName(item, defaultSelection));
        textField.getDocument().addDocumentListener(new DocListener());
        textField.setEnabled(false);
        return textField;
    }

    private JCheckBox X_buildOverwriteExpectedComponent(){
    	final JCheckBox jCheckBox = new JCheckBox(BulkOverwriteExpectedMessageJob.AT_THE_END_OVERWRITE);
    	// Unlike the other fields, this one is enabled from the start and is independent of the
    	// generate checkbox.
    	jCheckBox.setEnabled(true);
    	
    	return jCheckBox;
    }

    /**
     * Called when the document model changes in the text components.
     */
    private void X_contributionChanged()
    {
    	// While generation is off, no event is sent, so listeners keep whatever validity they last
    	// received.
    	if(m_generate.isEnabled() && m_generate.isSelected())
    	{
	        // All three values must be non-empty. StringUtils.isNotEmpty accepts whitespace-only
	        // text.
	        final boolean parentOk = StringUtils.isNotEmpty(m_parent.getResourceID());
	        final boolean folderOk = StringUtils.isNotEmpty(m_folder.getText());
	        final boolean nameOk = StringUtils.isNotEmpty( m_resource.getText());
	
	        X_fireContributionEvent(parentOk && folderOk && nameOk);
    	}
    }
    
    private void X_fireContributionEvent(final boolean validForRun)
    {
    	for (RunContributionListener listener : m_runContributionListeners) {
			// Each listener gets its own event object carrying the same validity flag.
			listener.contribute(new RunContributionEvent() {
				
				@Override
				public boolean isRunValid() {
					return validForRun;
				}
			});
		}
    }

    @Override
    public void addContributionListener(RunContributionListener listener)
    {
        // Null is rejected here rather than being stored in the set and failing later during
        // notification.
        if (listener == null)
        {
            throw new IllegalArgumentException("Listener must not be null");
        }
        m_runContributionListeners.add(listener);
    }

    @Override
    public void removeContributionListener(RunContributionListener listener)
    {
        if (listener == null)
        {
            throw new IllegalArgumentException("Listener must not be null");
        }
        // Removing a listener that was never added has no effect.
        m_runContributionListeners.remove(listener);
    }

    /**
     * Interface for configuring a rebase panel.
     */
    interface Descriptor
    {
        /**
         * Returns the default name to use for this item.
         * 
         * @param item
         *            the selected item.
         * @return the name, never <code>null</code>.
         */
        String getDefaultResourceName(IApplicationItem item, RunEllipsisSuiteDialog.Selection defaultSelection);

        /**
         * Returns the text to display in the generate new resource label.
         * 
         * @return the text, never <code>null</code>.
         */
        String getGenerateDisplayText();

        /**
         * Returns the text to display for the resource type.
         * 
         * @return the text, never <code>null</code>.
         */
        String getResourceDisplayType();
    }

    /**
     * Provides a handler for events fired when the text in the fields changes.
     */
    private class DocListener implements DocumentListener
    {
        /**
         * {@inheritDoc}
         */
        public void changedUpdate(DocumentEvent event)
        {
            // Unused method.
        }

        /**
         * {@inheritDoc}
         */
        public void insertUpdate(DocumentEvent event)
        {
            // Insertions and removals both re-evaluate validity. Attribute changes (changedUpdate)
            // are ignored.
            X_contributionChanged();
        }

        /**
         * {@inheritDoc}
         */
        public void removeUpdate(DocumentEvent event)
        {
            X_contributionChanged();
        }
    }

    /** The default configuration for a test suite. */
    static final Descriptor SUITE_DESCRIPTOR = new Descriptor()
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public String getDefaultResourceName(IApplicationItem item, RunEllipsisSuiteDialog.Selection defaultSelection)
        {
        	// Defaults to the item's name. When the dialog opens on FAILURES, the localized
        	// failures prefix is prepended to that name instead.
        	String result = item.getName();
        	if(RunEllipsisSuiteDialog.Selection.FAILURES.equals(defaultSelection))
        	{
        		result = GHMessages.RebasePanel_failuresOfItem + item.getName();
        	}
        	
        	return result;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getGenerateDisplayText()
        {
            return GHMessages.RebasePanel_generateNewSuite;
        }

        /**
         * {@inheritDoc}
         */
        public String getResourceDisplayType()
        {
            return GHMessages.RebasePanel_suite;
        }

    };
}
