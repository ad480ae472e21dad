/*
 * Asks how pasted test names should be turned into tests: as empty tests, from the message
 * exchange pattern (MEP) of an operation, or from a chosen test template. The constructor preloads
 * an AdvancedOptionsDialog from the operation's properties, builds the radio buttons, the Options
 * button and the lazily built template selection panel, restores the last choice from UserProfile,
 * and then syncs which controls are enabled. Each radio button click reruns X_buildState. After
 * showDialog returns, callers read getSelected, the selected template ID, and the start/end
 * settings and schema properties held by the options dialog. OK saves the choice and template for
 * next time; Cancel clears the selection.
 */
package com.talnoro.ghTester.component.ui.transfer;

import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.transfer.ComponentTreeTransferHandler.NewTest;
import com.talnoro.ghTester.design.ui.componentview.actions.AdvancedOptionsDialog;
import com.talnoro.ghTester.design.ui.componentview.actions.TestFromMEPAction;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Listens to its own radio buttons, so every selection change recomputes which controls are
 * enabled.
 */
public class PasteTextOptionDialog extends GHGenericDialog implements ActionListener {
    /**
     * Action commands of the three radio buttons; getSelected returns one of these, and
     * StringImportSupport compares against them to choose how tests are created.
     */
    public static final String EMPTY_TESTS = "emptytests";
	public static final String FROM_MEP = "frommep";
	public static final String FROM_TEMPLATE = "fromtemplate";

	/**
	 * UserProfile keys for the most recently used template ID and paste option, written in onOK
	 * and read back in X_initState.
	 */
	private static final String MRU_TEST_TEMPLATE_ID = "pastetest.mrutesttemplateid";
	private static final String PASTE_TEST_OPTION = "pastetest.option";
	
	private static final String BANNER_TITLE = GHMessages.PasteTextOptionDialog_createNewTest;
	private static final String BANNER_ICON_PATH = EditableResourceManagerUtils.getDefaultIconURL("test_resource");
	
	/**
	 * Tests about to be created; only its size is used here, for the banner subtitle.
	 */
	private final List<NewTest> m_newNames;

    private ResourceSelectionPanel m_resourceSelectionPanel;
    private final ComponentTree m_tree;

    private JRadioButton m_jrbEmptyTest;
    private JRadioButton m_jrbFromMEP;
    private JRadioButton m_jrbTestTemplate;
    private ButtonGroup m_group;
    
    /**
     * Holds the MEP start/end settings and schema properties returned by the getters below; the
     * Options button opens it.
     */
    private final AdvancedOptionsDialog m_optionsDialog;
    /**
     * May be null, in which case the options dialog is not preloaded with its properties.
     */
    private final Recordable m_operationDef;
    
    private JButton m_jbMEPOptions;

    public PasteTextOptionDialog(final List<NewTest> newNames, final Frame parent, final ComponentTree tree, Recordable operationDef, MessageFieldNodeSettings settings) 
    {
		super(parent, GHMessages.PasteTextOptionDialog_create, 0, true);

		m_newNames = newNames;
		m_tree = tree;
		m_operationDef = operationDef;
		
		m_optionsDialog = new AdvancedOptionsDialog(tree.getApplicationModel(), MessagingOperationDefinition.getMEPType(m_operationDef), this);
		// Preload the advanced options only when there is an operation; StringImportSupport passes
		// null when pasted lines refer to differing operations.
		if (m_operationDef != null){
		    m_optionsDialog.setValue(m_operationDef.getProperties(), settings);
		}

		// Order matters: actions need the buttons built, X_initState restores the saved selection,
		// and X_buildState must run last because a programmatic setSelected fires no ActionEvent,
		// so the listeners would not update the enabled state.
		X_buildPane();
		X_setActions();
	    X_initState();
		X_buildState();
     }    
    /**
	 * Show the dialog
	 */
    public void showDialog()
    {
        // Pack to get the preferred height, then widen to half the screen width, e.g. 960 pixels
        // on a 1920-pixel screen, keeping that height.
        this.pack();
        this.setSize(Toolkit.getDefaultToolkit().getScreenSize().width / 2, this.getHeight());
        // Centred on the frame that contains the component tree, not on the parent passed to the
        // constructor.
        GeneralGUIUtils.centreOnParent(this, SwingUtilities.getAncestorOfClass(Frame.class, m_tree));
        this.setVisible(true);
    }

	/**
	 * Return the selected option
	 */
    public String getSelected()
    {
        // No selection exists after onCancel cleared the group, so null here means the user
        // cancelled.
        ButtonModel selection = m_group.getSelection();
        if (selection != null)
        	return selection.getActionCommand();
        else 
        	return null;
    }

    public String getSelectedTemplateID()
    {
    	// Reads the template picked in the selection panel whichever radio button is selected.
    	return X_getResourceSelectionPanel().getResourceID();
    }
    
	/**
	 * These getters return the options dialog's values, either as preloaded from the operation or
	 * as edited through the Options button.
	 */
	public MessageFieldNodeSettings getStartSettings() {
		return m_optionsDialog.getStartSettings();
	}

	public MessageFieldNodeSettings getEndSettings() {
		return m_optionsDialog.getEndSettings();
	}
	

	public Map<String, SchemaProperty> getStartSchemaProperties() {
		return m_optionsDialog.getStartSchemaProps();
	}

	public Map<String, SchemaProperty> getEndSchmeaProperties() {
		return m_optionsDialog.getEndSchemaProps();
	}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed( final ActionEvent e )
	{
		// Update enabled/disabled state.
		X_buildState();
	}

	/**
	 * Override default implementation to add clearing of the selected radio button.
	 */
    @Override
	protected void onCancel() 
	{
		// Clearing makes getSelected return null, which StringImportSupport treats as nothing to
		// create.
		m_group.clearSelection();
		super.onCancel();
	}
	
	/**
	 * Override default implementation to add the storing of mru settings.
	 */
    @Override
	protected void onOK() 
	{
		// Both values are saved on every OK, even while the template panel is disabled, so the
		// last template stays remembered when another option is chosen.
		UserProfile.getInstance().setConfigurationValue(MRU_TEST_TEMPLATE_ID, m_resourceSelectionPanel.getResourceID());
		UserProfile.getInstance().setConfigurationValue(PASTE_TEST_OPTION, m_group.getSelection().getActionCommand());
		super.onOK();
	}	

	/**
	 * Build the contents pane.
	 */
	private void X_buildPane()
	{
        // Three columns (button, 5 px gap, filling field) and rows alternating content with 5 px
        // gaps: banner, empty test, MEP with its Options button, template with its selection
        // panel, and a final row left empty; constraints read as column,row.
        final double[][] size = {{TableLayout.PREFERRED, 5, TableLayout.FILL},
                                 {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};

	    final JPanel main = new JPanel(new TableLayout(size));
	    
	    // The constraint spans the banner from column 0 to column 2 in row 0.
	    main.add(X_getBannerPanel(), "0,0,2,0");
        
		m_jrbEmptyTest = new JRadioButton(GHMessages.PasteTextOptionDialog_createEmptyTest);
		m_jrbEmptyTest.setActionCommand(EMPTY_TESTS);
		// Default selection; X_initState may replace it with the saved option.
		m_jrbEmptyTest.setSelected( true );

		m_jrbFromMEP = new JRadioButton(GHMessages.PasteTextOptionDialog_createTestUsingMEP);
		m_jrbFromMEP.setActionCommand(FROM_MEP);
		
		m_jrbTestTemplate = new JRadioButton(GHMessages.PasteTextOptionDialog_createTestUsingTestTemplate);
		m_jrbTestTemplate.setActionCommand(FROM_TEMPLATE);
				
		// Grouping makes the three choices exclusive and lets X_selectLastUsedPasteOption iterate
		// over them.
		m_group = new ButtonGroup();
		m_group.add(m_jrbEmptyTest);
		m_group.add(m_jrbFromMEP);
		m_group.add(m_jrbTestTemplate);

		m_jbMEPOptions = new JButton(GHMessages.PasteTextOptionDialog_options);
		
		final JPanel mepButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		mepButtonPanel.add(m_jbMEPOptions);
		
		main.add(m_jrbEmptyTest, "0,2");
		main.add(m_jrbFromMEP, "0,4");
		main.add(mepButtonPanel, "2,4");
		main.add(m_jrbTestTemplate, "0,6");
		final ResourceSelectionPanel selectionPanel = X_getResourceSelectionPanel();
		main.add(selectionPanel, "2,6");	

		this.add(main);		
	}
	
	/**
	 * Return the banner panel for the title.
	 */
	private BannerPanel X_getBannerPanel() {
		final BannerPanel banner =  new BannerPanel();
		banner.setTitle(BANNER_TITLE);
		// The message placeholder receives the number of pending tests, e.g. 3 pasted lines give
		// 3.
		banner.setSubtitle(MessageFormat.format(GHMessages.PasteTextOptionDialog_youAreAbout, m_newNames.size()));		
		banner.setIcon(GeneralGUIUtils.getIcon(BANNER_ICON_PATH));
		return banner;
	}
    

	/**
	 * Add the actions to be performed.
	 */
	private void X_setActions() {
		m_jrbEmptyTest.addActionListener(this);
		m_jrbFromMEP.addActionListener(this);
		m_jrbTestTemplate.addActionListener(this);
		
		// The Options button only shows the advanced options dialog; its results are read later
		// through the getters.
		m_jbMEPOptions.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				m_optionsDialog.setVisible(true);
			}
		});
	}
	/**
	 * Set the initial state for the dialog.
	 */
	private void X_initState() {
		// Restore the last template even if the template option is not the one being restored.
		final String mruTestTemplate = UserProfile.getInstance().getConfigurationValue( MRU_TEST_TEMPLATE_ID );
		if( mruTestTemplate != null ) {
			X_getResourceSelectionPanel().setResourceID(mruTestTemplate);
		}
		X_selectLastUsedPasteOption();
		
		// If no MEP test can be made for this operation, disable that choice and fall back to
		// empty tests, overriding any saved option.
		if (TestFromMEPAction.getEnabledState(m_operationDef, "test_resource") == false){
		    m_jrbFromMEP.setEnabled(false);
		    m_jrbEmptyTest.setSelected(true);
		}
	}

	/**
	 * Build the current state and update enabled/disabled controls.
	 */
	private void X_buildState() {
		// Each choice enables its own control: Options only for MEP, the template panel only for
		// templates. With nothing selected, nothing changes.
		if( m_jrbEmptyTest.isSelected() ) {
			m_jbMEPOptions.setEnabled(false);
			X_getResourceSelectionPanel().setEnabled(false);
		}
		else if( m_jrbFromMEP.isSelected() ) {
			m_jbMEPOptions.setEnabled(true);
			X_getResourceSelectionPanel().setEnabled(false);
		}
		else if( m_jrbTestTemplate.isSelected() ) {
			m_jbMEPOptions.setEnabled(false);
			X_getResourceSelectionPanel().setEnabled(true);
		}
	}

	/**
	 * Return the lazily create resource selection panel for selecting
	 * a test template as a template.
	 */
	private ResourceSelectionPanel X_getResourceSelectionPanel() {
		// Built once on first use; every caller, X_buildPane included, goes through this method,
		// so the same panel is laid out and queried.
		if( m_resourceSelectionPanel == null ) {
			// Only test templates can be picked.
			final Set<String> selectableTypes = Collections.singleton("test_template_resource");
			final ResourceSelectionPanelBuilder builder =
				new ResourceSelectionPanelBuilder(this, m_tree.getProject());
			builder.setShowOptions(true);
			builder.setUnfilteredModel(m_tree.getUnfilteredModel());
			builder.setStateModel(m_tree.getTreeStateModel());
			builder.setSelectableTypes(selectableTypes);

			m_resourceSelectionPanel = builder.build();
			m_resourceSelectionPanel.setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5) );
		}

		return m_resourceSelectionPanel;
	}
	
	/**
	 * Select the last used paste option.
	 */
	private void X_selectLastUsedPasteOption()
	{
	    // Defaults to empty tests when no option was saved.
	    final String previousPasteOption = UserProfile.getInstance().getConfigurationValue(PASTE_TEST_OPTION,EMPTY_TESTS);
	    for( final Enumeration<AbstractButton> options = m_group.getElements(); options.hasMoreElements();) {
	        final AbstractButton option = options.nextElement();

	        // A saved value that matches no button leaves the empty-test default selected.
	        if( previousPasteOption.equals( option.getActionCommand() ) ) {
	            option.setSelected( true );
	            break;
	        }
	    }
	}
}
