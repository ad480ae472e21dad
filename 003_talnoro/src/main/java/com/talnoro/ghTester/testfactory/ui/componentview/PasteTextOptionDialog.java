/*
 * Modal dialog asking how the pasted tests are to be created: empty, from the operation's message
 * exchange pattern, or from a chosen test template. The constructor builds the layout, wires
 * listeners, restores the last choices from UserProfile and then syncs which controls are enabled.
 * After the dialog closes the caller reads getSelected, which is null after Cancel, together with
 * the template ID and the settings held by the advanced options dialog. onOK stores the template
 * ID and chosen option for the next invocation.
 */
package com.talnoro.ghTester.testfactory.ui.componentview;

import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.design.ui.componentview.actions.AdvancedOptionsDialog;
import com.talnoro.ghTester.design.ui.componentview.actions.TestFromMEPAction;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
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
 * A dialog for configuring the creation of tests.
 */
public class PasteTextOptionDialog extends GHGenericDialog implements ActionListener {
	/** Paste the test options name - save between invocations. */
	private static final String MRU_TEST_TEMPLATE_ID = "pastetest.mrutesttemplateid";
	/** Paste test option name - save between invocations. */
	private static final String PASTE_TEST_OPTION = "pastetest.option";
	
	/**
	 * Action commands of the three radio buttons; getSelected returns one of them, and the same
	 * value is stored under PASTE_TEST_OPTION.
	 */
	public static final String EMPTY_TESTS = "emptytests";
	public static final String FROM_MEP = "frommep";
	public static final String FROM_TEMPLATE = "fromtemplate";

	private final static String BANNER_TITLE = GHMessages.PasteTextOptionDialog_createNewTest;
	private final static String BANNER_ICON_PATH = EditableResourceManagerUtils.getDefaultIconURL("test_resource");
	
	/**
	 * Read only for its size, shown in the banner subtitle.
	 */
	private final List<StringImportSupport.NewTest> m_newNames;
	private ResourceSelectionPanel m_resourceSelectionPanel;
	private final ComponentTree m_tree;
	
	private JRadioButton m_jrbEmptyTest;
	private JRadioButton m_jrbFromMEP;
	private JRadioButton m_jrbTestTemplate;
	private ButtonGroup m_group;
	
	private final AdvancedOptionsDialog m_optionsDialog;
	private final Recordable m_operationDef;
	private JButton m_jbMEPOptions;

	public PasteTextOptionDialog( final List<StringImportSupport.NewTest> newNames, final Frame parent, final ComponentTree tree, final Recordable operationDef, final MessageFieldNodeSettings settings) {
        super(parent, GHMessages.PasteTextOptionDialog_create, OK_CANCEL, true);
        
		m_newNames = newNames;
		m_tree = tree;
		m_operationDef = operationDef;
		// The options dialog is always created, but it is given the operation's properties and the
		// passed settings only when an operation definition exists.
		m_optionsDialog = new AdvancedOptionsDialog(tree.getApplicationModel(), MessagingOperationDefinition.getMEPType(m_operationDef), this);
		if(m_operationDef != null)
			m_optionsDialog.setValue(m_operationDef.getProperties(), settings);
		
		// Order matters: the buttons must exist before listeners and restored state are applied.
		// Setting a radio button programmatically fires no ActionEvent, so X_buildState is called
		// last to match the enabled controls to the restored selection.
		X_buildPane();
		X_setActions();
		X_initState();
		X_buildState();
	}
	
	public void showDialog() {
		// pack fixes the preferred height, then the width becomes half the screen, for example 960
		// pixels on a 1920-pixel-wide screen.
		pack();

		// Scale to half the screen width, but keep the original height.
		setSize(Toolkit.getDefaultToolkit().getScreenSize().width / 2, getHeight());
		GeneralGUIUtils.centreOnParent(this, SwingUtilities.getAncestorOfClass(Frame.class, m_tree));
		
		setVisible(true);
	}
	
	/**
	 * Returns the action command of the selected radio button, or null when nothing is selected,
	 * which is the state Cancel leaves.
	 */
	public String getSelected() {
		ButtonModel selection = m_group.getSelection();
		if(selection != null) {
			return selection.getActionCommand();
		}
		return null;
	}

	public String getSelectedTemplateID() {
		return X_getResourceSelectionPanel().getResourceID();
	}
	
	public MessageFieldNodeSettings getStartSettings(){
		return m_optionsDialog.getStartSettings();
	}
	
	public MessageFieldNodeSettings getEndSettings(){
		return m_optionsDialog.getEndSettings();
	}
	
	public SchemaProperties getStartSchemaProperties(){
		return m_optionsDialog.getStartSchemaProps();
	}
	
	public SchemaProperties getEndSchmeaProperties(){
		return m_optionsDialog.getEndSchemaProps();
	}
	
	@Override
	public void actionPerformed(final ActionEvent e) {
		X_buildState();
	}

	@Override
	protected void onCancel() {
		// Clearing the selection lets callers detect Cancel through getSelected returning null.
		m_group.clearSelection();
		super.onCancel();
	}
	
	@Override
	protected void onOK() {
		// Persisting both values lets X_initState restore the same template and option next time.
		UserProfile.getInstance().setConfigurationValue(MRU_TEST_TEMPLATE_ID, m_resourceSelectionPanel.getResourceID());
		UserProfile.getInstance().setConfigurationValue(PASTE_TEST_OPTION, m_group.getSelection().getActionCommand());
		super.onOK();
	}

	private void X_buildPane() {
		// Build the main panel.
		
		double[][] size = {
			{TableLayout.PREFERRED, 5, TableLayout.FILL},
			{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
		// Three columns (label column, 5-pixel gap, stretching column) and rows separated by
		// 5-pixel gaps; the banner spans columns 0 to 2, radio buttons sit in column 0 and their
		// extra controls in column 2.
		JPanel main = new JPanel(new TableLayout(size));
		
		main.add(X_getBannerPanel(), "0,0,2,0");
		
		// Empty Test(s)
		m_jrbEmptyTest = new JRadioButton(GHMessages.PasteTextOptionDialog_createEmptyTest);
		m_jrbEmptyTest.setActionCommand(EMPTY_TESTS);
		// Empty test is the default; it stays selected unless a stored option matches another
		// button.
		m_jrbEmptyTest.setSelected(true);
		
		// Test(s) from Operation
		m_jrbFromMEP = new JRadioButton(GHMessages.PasteTextOptionDialog_createTestUsingMEP);
		m_jrbFromMEP.setActionCommand(FROM_MEP);
		
		// Test(s) from Template
		m_jrbTestTemplate = new JRadioButton(GHMessages.PasteTextOptionDialog_createTestUsingTestTemplate);
		m_jrbTestTemplate.setActionCommand(FROM_TEMPLATE);
		
		// Group the buttons
		m_group = new ButtonGroup();
		m_group.add(m_jrbEmptyTest);
		m_group.add(m_jrbFromMEP);
		m_group.add(m_jrbTestTemplate);
		
		m_jbMEPOptions = new JButton(GHMessages.PasteTextOptionDialog_options);
		JPanel mepButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		mepButtonPanel.add(m_jbMEPOptions);
		
		main.add(m_jrbEmptyTest, 	"0,2");
		
		main.add(m_jrbFromMEP, 		"0,4");
		main.add(mepButtonPanel, 	"2,4");
		
		main.add(m_jrbTestTemplate, 							"0,6");
		main.add(X_getResourceSelectionPanel(), 	"2,6");
		
		add(main);
	}

	private BannerPanel X_getBannerPanel() {
		BannerPanel banner = new BannerPanel();
		banner.setTitle(BANNER_TITLE);
		// The count of new tests is substituted into the message; MessageFormat formats it as a
		// localised number.
		banner.setSubtitle(MessageFormat.format(GHMessages.PasteTextOptionDialog_youAreAbout, m_newNames.size()));
		banner.setIcon(GeneralGUIUtils.getIcon(BANNER_ICON_PATH));
		return banner;
	}
	
	private void X_setActions() {
		m_jrbEmptyTest.addActionListener(this);
		m_jrbFromMEP.addActionListener(this);
		m_jrbTestTemplate.addActionListener(this);
		m_jbMEPOptions.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_optionsDialog.setVisible(true);
			}
		});
	}
	
	private void X_initState() {
		String mruTestTemplate = UserProfile.getInstance().getConfigurationValue(MRU_TEST_TEMPLATE_ID);
		if (mruTestTemplate != null) {
			X_getResourceSelectionPanel().setResourceID(mruTestTemplate);
		}
		
		X_selectLastUsedPasteOption();
		
		// If the operation can't produce tests from its pattern, that option is disabled and empty
		// test is forced, overriding any restored choice.
		if (!TestFromMEPAction.getEnabledState(m_operationDef, "test_resource")) {
			m_jrbFromMEP.setEnabled(false);
			m_jrbEmptyTest.setSelected(true);
		}
	}
	
	private void X_buildState() {
		// Enables only the control that belongs to the chosen option: the options button for
		// pattern-based tests, the template chooser for template-based ones, neither for empty
		// tests. With no selection nothing changes.
		if (m_jrbEmptyTest.isSelected()) {
			m_jbMEPOptions.setEnabled(false);
			X_getResourceSelectionPanel().setEnabled(false);
		} else
		if (m_jrbFromMEP.isSelected()) {
			m_jbMEPOptions.setEnabled(true);
			X_getResourceSelectionPanel().setEnabled(false);
		} else
		if (m_jrbTestTemplate.isSelected()) {
			m_jbMEPOptions.setEnabled(false);
			X_getResourceSelectionPanel().setEnabled(true);
		}
	}
	
	private ResourceSelectionPanel X_getResourceSelectionPanel() {
		// Built lazily once and then shared, so the layout, initial state and onOK all work on the
		// same panel; it offers only test_template_resource items.
		if (m_resourceSelectionPanel == null) {
            final Set<String> selectableTypes = Collections.singleton("test_template_resource");
            
            final ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(this, m_tree.getProject());
            builder.setShowOptions(true);
            builder.setUnfilteredModel(m_tree.getUnfilteredModel());
            builder.setStateModel(m_tree.getTreeStateModel());
            builder.setSelectableTypes(selectableTypes);
            
            m_resourceSelectionPanel = builder.build();
            
            m_resourceSelectionPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }
        
        return m_resourceSelectionPanel;
	}
	
	private void X_selectLastUsedPasteOption() {
		Enumeration<AbstractButton> options = m_group.getElements();
		// Falls back to EMPTY_TESTS when nothing is stored; a stored value matching no button
		// leaves the current selection as it is.
		String previousPasteOption = UserProfile.getInstance().getConfigurationValue(PASTE_TEST_OPTION, EMPTY_TESTS);
		while (options.hasMoreElements()) {
			AbstractButton option = options.nextElement();
			if (previousPasteOption.equals(option.getActionCommand())) {
				option.setSelected(true);
				break;
			}
		}
	}
}
