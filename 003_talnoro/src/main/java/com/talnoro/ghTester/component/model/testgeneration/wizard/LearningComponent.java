/*
 * Builds the Swing panel in which the user decides what happens to generated tests: nothing, add
 * them to an existing test suite, or create a new suite. It also offers two choices for
 * afterwards: run that suite, and overwrite expected messages. The three radio buttons feed
 * actionPerformed, which calls applyState to swap the suite picker or the name field into the
 * shared container and to enable or disable the two check boxes. Listeners copy each user choice
 * into static fields read from workspace preferences when the class loaded, so every instance
 * shares them. validate checks the choice and writes those fields back through flushPreferences.
 */
package com.talnoro.ghTester.component.model.testgeneration.wizard;

import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.testgeneration.MEPTestGenerator;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.permission.PermissionUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.ResultsReader;
import com.talnoro.ghTester.suite.custom.runtime.BulkOverwriteExpectedMessageJob;
import com.talnoro.preferences.WorkspacePreferences;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Optional;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;

/**
 * Serves as the ActionListener for its own three radio buttons; callers embed the panel returned
 * by getComponent and read the choices through the getters.
 */
class LearningComponent implements ActionListener
{
    private final JComponent component;

    /**
     * Holds exactly one child at a time in its single cell "0,0": the suite picker or the
     * new-suite name field, as chosen by applyState.
     */
    private final JPanel container = new JPanel( new TableLayout(new double[][] { {TableLayout.FILL},
                                                                                  {TableLayout.PREFERRED} } ) );
    private final JTextComponent suiteCreateName = new JTextField( GHMessages.LearningComponent_suite1 );
    private final JCheckBox runSuite;
    private final JCheckBox overwrite;
    private final ResourceSelectionPanel suiteAddTo;

	private JRadioButton createButton;

	/**
	 * Set only by disableCreateButton and read only by the ADD branch of applyState.
	 */
	private boolean isDataDriven = false;

    private static final String PREFERENCE_ADD_TO_SUITE = "LearningComponent.addToSuite";
    private static final String PREFERENCE_OVERWRITE_EXPECTED_MESSAGE = "LearningComponent.overwriteExpectedMessage";
    private static final String PREFERENCE_RUN_SUITE = "LearningComponent.runSuite";
    private static final String PREFERENCE_SUITE_OPTION = "LearningComponent.suiteOption";

	/**
	 * These statics are loaded once at class initialisation and shared by all instances; listeners
	 * update them, but only flushPreferences persists them.
	 */
	private static String defaultAddToSuite = WorkspacePreferences.getInstance().getPreference( PREFERENCE_ADD_TO_SUITE, (String) null );
    /**
     * createOptionsPanel replaces this loaded value with DO_NOTHING before the buttons are built.
     */
    private static Options previousSelectedOption =  WorkspacePreferences.getInstance().getPreference( PREFERENCE_SUITE_OPTION, Options.DO_NOTHING );
    private static boolean defaultOverwrite = WorkspacePreferences.getInstance().getPreference( PREFERENCE_OVERWRITE_EXPECTED_MESSAGE, false );
    private static boolean defaultRunSuite = WorkspacePreferences.getInstance().getPreference( PREFERENCE_RUN_SUITE, false );

    /**
     * Writes all four shared values back; validate calls it either when no problems remain or just
     * before it returns 2.
     */
    private static void flushPreferences() {

        WorkspacePreferences.getInstance().setPreference( PREFERENCE_RUN_SUITE, defaultRunSuite );
        WorkspacePreferences.getInstance().setPreference( PREFERENCE_OVERWRITE_EXPECTED_MESSAGE, defaultOverwrite );
        WorkspacePreferences.getInstance().setPreference( PREFERENCE_SUITE_OPTION, previousSelectedOption );
        WorkspacePreferences.getInstance().setPreference( PREFERENCE_ADD_TO_SUITE, defaultAddToSuite );
    }

    public LearningComponent(final Project project, final ComponentTreeModel model) {
        // Columns are label, 5-pixel gap and fill, and rows alternate with 5-pixel gaps. A
        // constraint such as "0,4,2,4" spans all three columns of row 4.
        JPanel pane = new JPanel( new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } } ) );

        //ui components
        ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder( pane, project );
        builder.setUnfilteredModel( model );
        // Only test suite resources can be picked, and the last picked suite is preselected.
        builder.setSelectableTypes( Collections.singleton( "test_suite_resource") );
        builder.setSelection( defaultAddToSuite );
        suiteAddTo = builder.build();

        suiteAddTo.addPropertyChangeListener( "resourceSelected", new PropertyChangeListener() {
            @Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Remembers the picked suite id so the next instance preselects it and
				// flushPreferences can save it.
				defaultAddToSuite = (String) evt.getNewValue();
            }
        } );

        runSuite = buildRunSuiteCheckBox();
        overwrite = new JCheckBox( BulkOverwriteExpectedMessageJob.AT_THE_END_OVERWRITE, defaultOverwrite );

        JComponent optionPanel = createOptionsPanel();

        //add listeners
        runSuite.addItemListener( new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                defaultRunSuite = e.getStateChange() == ItemEvent.SELECTED;

                // only enable if we are running the suite and can get a reader
                overwrite.setEnabled( e.getStateChange() == ItemEvent.SELECTED && getResultReader(project) != null);
                if( e.getStateChange() == ItemEvent.DESELECTED) {
                    // Unchecking overwrite also fires its own listener, which stores false in
                    // defaultOverwrite.
                    overwrite.setSelected( false );
                }
            }
        } );

        overwrite.addItemListener( new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                defaultOverwrite = e.getStateChange() == ItemEvent.SELECTED;
            }
        } );

        //layout
        pane.add( optionPanel, "0,0,2,0" );
        pane.add( new JLabel( GHMessages.LearningComponent_suite2 ), "0,2" );
        pane.add(container, "2,2" );

        pane.add(runSuite, "0,4,2,4");
        pane.add(overwrite, "0,6,2,6");

        component = pane;
    }

    /**
     * Turns a RuntimeException into null. As a side effect it sets the tooltip that explains a
     * disabled overwrite box, or clears it on success.
     */
    private ResultsReader getResultReader(final Project project) {
        try {
            overwrite.setToolTipText( "" );
            return project.getResultReader();
        } catch (RuntimeException ex) {
            overwrite.setToolTipText( GHMessages.LearningComponent_overwriteToolTipText );
            return null;
        }
    }

    private JComponent createOptionsPanel() {
        JComponent optionPanel = new JPanel( new TableLayout(new double[][] { { TableLayout.FILL, 5, TableLayout.FILL, 5, TableLayout.FILL },
                                                                              { TableLayout.PREFERRED } } ) );
        // Each new panel therefore starts with DO_NOTHING selected; the ButtonGroup below keeps
        // only one button selected.
        previousSelectedOption = Options.DO_NOTHING;
        JRadioButton doNothingButton = new JRadioButton( Options.DO_NOTHING.toString(),
        		Options.DO_NOTHING.equals( previousSelectedOption ) );
        JRadioButton addButton = new JRadioButton( Options.ADD.toString(),
        		Options.ADD.equals( previousSelectedOption ) );
        createButton = new JRadioButton( Options.CREATE.toString(),
        		Options.CREATE.equals( previousSelectedOption ) );

        doNothingButton.addActionListener( this );
        addButton.addActionListener( this );
        createButton.addActionListener( this );

        ButtonGroup optionButtonGroup = new ButtonGroup();
        optionButtonGroup.add( doNothingButton );
        optionButtonGroup.add( addButton );
        optionButtonGroup.add( createButton );

        optionPanel.add( doNothingButton, "0, 0");
        optionPanel.add( addButton, "2, 0" );
        optionPanel.add( createButton, "4, 0" );

        // A null old value means there is nothing to remove yet, so the first call only adds the
        // DO_NOTHING view.
        applyState( null, previousSelectedOption );

        return optionPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
		// A JRadioButton's default action command is its text, which is the enum label, so
		// fromText maps the event back to its option; get throws NoSuchElementException if no
		// label matches.
		Options newSelectedOption = Options.fromText( e.getActionCommand() )
				.get();
		applyState( previousSelectedOption, newSelectedOption );
        previousSelectedOption = newSelectedOption;
    }

    private JCheckBox buildRunSuiteCheckBox() {
        boolean checked = false;

        // Without run permission the box starts unchecked whatever the saved preference says.
        if ( PermissionUtils.permittedToRun() )
        {
            checked = defaultRunSuite;
        }
        JCheckBox runSuiteCheckBox = new JCheckBox( GHMessages.LearningComponent_runSuiteOnFinish, checked ) {
            @Override
            public void setEnabled( boolean b ) {

                if ( PermissionUtils.permittedToRun() )
                {
                    super.setEnabled( b );
                }
                else {
                    super.setEnabled( false );
                }
            }
        };
        return runSuiteCheckBox;
    }

    private void applyState(final Options oldValue, final Options newValue) {

        // Choosing the current option again does nothing. The old view is removed before the new
        // one is added, so the container never holds two children at "0,0".
        if( oldValue != newValue) {
            if( oldValue != null) {
                switch(oldValue) {
                case DO_NOTHING:
                    // DO_NOTHING and ADD both show suiteAddTo, so switching between them removes
                    // and re-adds the same panel.
                    container.remove(suiteAddTo);
                    break;
                case ADD:
                    container.remove(suiteAddTo);
                    break;
                case CREATE:
                    container.remove(suiteCreateName);
                    break;
                }
            }

            switch(newValue) {
            case DO_NOTHING:
                // In this mode the picker stays visible but cannot be used.
                suiteAddTo.setEnabled(false);
                container.add( suiteAddTo, "0,0" );
                runSuite.setEnabled(false);
                overwrite.setEnabled(false);
                break;
            case ADD:
                suiteAddTo.setEnabled(true);
                container.add(suiteAddTo, "0,0" );
                runSuite.setEnabled(true);
                // Unlike CREATE, ADD also keeps overwrite disabled for data-driven generation.
                overwrite.setEnabled(runSuite.isSelected() && ! isDataDriven);
                break;
            case CREATE:
                suiteCreateName.setEnabled(true);
                container.add( suiteCreateName, "0,0" );
                runSuite.setEnabled(true);
                overwrite.setEnabled(runSuite.isSelected());
                break;
            }

            // Adding or removing children needs revalidate to lay the container out again and
            // repaint to clear the old view.
            container.revalidate();
            container.repaint();
        }
    }

    public JComponent getComponent() {
        return component;
    }

    public String getCreatedSuiteName() {
        return suiteCreateName.getText();
    }

    public String getExistingSuiteResourceId() {
        return suiteAddTo.getResourceID();
    }

    public Options getOption() {
        return previousSelectedOption;
    }

    /**
     * Requires the box to be both enabled and checked, so a box left checked but disabled by
     * DO_NOTHING counts as false.
     */
    public boolean isOverwriteExpectedMessages() {
        if ( overwrite.isEnabled() && overwrite.isSelected() ) {
            return true;
        }
        return false;
    }

    public boolean isRunOnFinish() {
        if ( runSuite.isEnabled() && runSuite.isSelected() ) {
            return true;
        }
        return false;
    }

    /**
     * Disables the CREATE option and records whether the generation mode is DATA_DRIVEN for later
     * ADD handling.
     */
    public void disableCreateButton(final MEPTestGenerator.GenerationMode contentsGenerationMode) {
		createButton.setEnabled( false );
		this.isDataDriven = contentsGenerationMode == MEPTestGenerator.GenerationMode.DATA_DRIVEN;
    }

    enum Options {
        DO_NOTHING( GHMessages.LearningComponent_doNothing ), ADD( GHMessages.LearningComponent_addToSuite ), CREATE( GHMessages.LearningComponent_createNewSuite );

        String label;

        Options(final String label) {
            this.label = label;
        }

		@Override
        public String toString() {
            return label;
        }

		/**
		 * Matches labels case-insensitively and returns the first hit, or an empty Optional when
		 * none matches.
		 */
		static Optional<Options> fromText(String text) {
			return Arrays.stream( Options.values() )
	                .filter( option -> option.label.equalsIgnoreCase( text ) )
	                .findFirst();
        }
    }

    /**
     * Builds a separate radio component over all three options, passing the current selection as
     * its initial one.
     */
    public JComponent getOptions() {
        return ComponentFactory.createRadioComponent( EnumSet.allOf( Options.class ), previousSelectedOption);
    }

    /**
     * Appends any problem messages to the caller's collection and returns 2 only for the overwrite
     * case under ADD, otherwise 0.
     */
    public int validate(final Collection<? super String> problems) {
        switch( getOption() )
        {
        case ADD:
            if ( StringUtils.isBlank( getExistingSuiteResourceId() ) )
            {
                problems.add( GHMessages.LearningComponent_aSuite );
            }
            else if ( isOverwriteExpectedMessages() ) {
                problems.add( GHMessages.LearningComponent_overWriteTheExpected );
                flushPreferences();

                // step back
                return 2;
            }
            break;
        case CREATE:
            if ( StringUtils.isBlank( getCreatedSuiteName() ) )
            {
                problems.add( GHMessages.LearningComponent_aSuiteName );
            }
            break;
        case DO_NOTHING:
            break;
        default:
            break;

        }

        // isEmpty checks the whole collection, including entries the caller added earlier. For
        // example, CREATE with a name of "  " adds a problem, so nothing is saved and 0 is
        // returned.
        if( problems.isEmpty() ) {
            flushPreferences();
        }

        return 0;
    }


}
