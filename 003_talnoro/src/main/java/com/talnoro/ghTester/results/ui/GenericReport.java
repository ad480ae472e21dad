/*
 * Shows an HTML report for the result selected in the results view, rendering that result's HTML
 * source through an XSL template the user can pick. The constructor wraps the base report pane
 * with a capture toolbar, a template row and an iteration filter, then loads the last used or
 * default template. Every new selection (setInstanceID), template change (setTemplatePath) or
 * filter change ends in X_updateBroswer. That method resolves the selected URI with an '#html'
 * fragment through the project's result reader, can drop passed or failed iterations, and hands
 * the source and stylesheet to the base class. The chosen template is saved in the user profile
 * after each selection.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.common.gui.BrowserPanel;
import com.talnoro.common.gui.HTMLContentCapture;
import com.talnoro.common.gui.HTMLContentCaptureActionFactory;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.testrun.TestCycleUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.reportTemplates.ReportUtils;
import com.talnoro.ghTester.results.model.AbstractExecutedResourceDetails;
import com.talnoro.ghTester.results.model.ExecutedResourceDetails;
import com.talnoro.ghTester.results.model.ExecutedSuiteDetails;
import com.talnoro.ghTester.results.model.ExecutedTestCycleDetails;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.files.NameMappingFile;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;
import com.jidesoft.action.CommandBar;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

import org.jdom2.JDOMException;

public class GenericReport extends AbstractReportPanel implements HTMLContentCapture
{
    public static final String SUITE_REPORT_SUMMARY_TEMPLATE = "Test Suite Summary Report.xsl";
    public static final String SUITE_REPORT_DETAIL_TEMPLATE = "Test Suite Detailed Report.xsl";

    /**
     * The default suite template is the summary stylesheet named just above.
     */
    public static final String DEFAULT_SUITE_REPORT_TEMPLATE = SUITE_REPORT_SUMMARY_TEMPLATE;

    /**
     * Stylesheet parameter key for the root display name, used for results whose scheme is neither
     * test nor stub execution data.
     */
    public static final String PARAM_CONTEXT_NAME = "contextName";

    /**
     * Iteration filter choices. Each constant builds a TestExecutionFilter from itself, so the
     * selected radio button maps directly to the filter that X_updateBroswer applies.
     */
    enum Status {
        ALL,
        PASSED,
        FAILED;

        public Filter createFilter() {
            return new TestExecutionFilter(this);
        }
    }

    /**
     * A row of three grouped radio buttons that tracks the chosen Status and reports each change
     * as a FILTER_PROPERTY property change carrying the old and new Status.
     */
    final static class IterationFilterPanel extends JPanel {

        public static final String FILTER_PROPERTY = "IterationFilterPanel.filter";
        private JRadioButton all;
        private JRadioButton passed;
        private JRadioButton failed;

        Status filter;

        public IterationFilterPanel() {
            build();
            // All is selected before the listeners are attached, so building the panel fires no
            // filter change.
            setDefaultState();
            addListeners();
        }

        public Status getSelected() {
            return filter;
        }

        @Override
        public void setEnabled(boolean enabled) {
            // The flag is passed on to the label and the buttons, since disabling a JPanel alone
            // leaves its children clickable.
            super.setEnabled(enabled);
            for(Component c : getComponents()) {
                c.setEnabled(enabled);
            }
        }

        private void setDefaultState() {
            all.setSelected(true);
            filter = Status.ALL;
        }

        private void addListeners() {
            ItemListener radioButtonListener = new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent event) {
                    // A switch inside a ButtonGroup sends DESELECTED for the old button and
                    // SELECTED for the new one. Reacting only to SELECTED gives one property
                    // change per switch.
                    if(event.getStateChange() == ItemEvent.SELECTED) {
                        Status olds = filter;

                        if(all.isSelected()) {
                            filter = Status.ALL;
                        } else if (passed.isSelected()) {
                            filter = Status.PASSED;
                        } else if (failed.isSelected()) {
                            filter = Status.FAILED;
                        }

                        Status news = filter;
                        // firePropertyChange skips the event when the old and new values are
                        // equal, so reselecting the current button does not refresh the report.
                        firePropertyChange(FILTER_PROPERTY, olds, news);
                    }
                }
            };

            all.addItemListener(radioButtonListener);
            passed.addItemListener(radioButtonListener);
            failed.addItemListener(radioButtonListener);
        }

        private void build() {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            setToolTipText(GHMessages.GenericReport_selectFilterCondition);
            all = new JRadioButton(GHMessages.GenericReport_selectFilterCondition_All);
            all.setActionCommand(Status.ALL.name());
            all.setToolTipText(GHMessages.GenericReport_selectFilterCondition);

            passed = new JRadioButton(GHMessages.GenericReport_selectFilterCondition_Passed);
            passed.setActionCommand(Status.PASSED.name());
            passed.setToolTipText(GHMessages.GenericReport_selectFilterCondition);

            failed = new JRadioButton(GHMessages.GenericReport_selectFilterCondition_Failed);
            failed.setActionCommand(Status.FAILED.name());
            failed.setToolTipText(GHMessages.GenericReport_selectFilterCondition);

            add(new JLabel(GHMessages.GenericReport_iterationFilter));
            add(all);
            add(passed);
            add(failed);

            // The group keeps at most one button selected, which the if/else chain in the listener
            // relies on.
            ButtonGroup group = new ButtonGroup();
            group.add(all);
            group.add(passed);
            group.add(failed);
        }
    }

    /**
     * Outer container returned by getPane. It wraps the base class pane rather than replacing it.
     */
    private final JPanel            m_pane          = new JPanel();

    private JTextField              m_resourcePathTF;
    /**
     * URI of the current selection, null until a selection is made. X_updateBroswer does nothing
     * while it is null.
     */
    private URI                     m_instanceID    = null;
    /**
     * Display path of the selected result's root, passed to the summary stylesheet as contextName.
     */
    private String m_rootDisplayName;
    private IterationFilterPanel m_filterPanel;

    public GenericReport( Project project )
    {
        super( project, null );

        // The components must exist before setTemplatePath runs, because it writes to the text
        // field and refreshes the browser.
        X_buildComponents();
        String lastUsed = UserProfile.getInstance().getLastReportTemplate();
        // With no remembered template the default path is used. setTemplatePath also falls back to
        // the default if the remembered file no longer exists.
        if( lastUsed == null )
        {
            lastUsed = ReportUtils.getDefaultTemplatePath();
        }
        setTemplatePath( lastUsed );
    }

    private void X_buildComponents()
    {
        // Nine columns alternate content with 5-pixel gaps, and only column 4 (the template field)
        // stretches. Rows 0, 2 and 4 hold the toolbar, the template row and the report, and row 4
        // takes the remaining height.
        double[][] size =
        { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
          { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL } };
        m_pane.setLayout( new TableLayout( size ) );
        JLabel label = new JLabel( GHMessages.GenericReport_template );
        JLabel m_iconLabel = new JLabel( GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/template.png" ) );
        m_resourcePathTF = new JTextField();
        m_resourcePathTF.setEditable( false );
        m_resourcePathTF.setFocusable( false );
        JButton browseButton = new JButton( new BrowseAction() );

        m_pane.add( X_getAndConfigureToolbar(), "0,0,8,0" );
        m_pane.add( label, "0,2" );
        m_pane.add( m_iconLabel, "2,2" );
        m_pane.add( m_resourcePathTF, "4,2" );
        m_pane.add( browseButton, "6,2" );
        m_pane.add( getFilterPanel(), "8,2", 0 );
        // super.getPane() is needed here because getPane is overridden to return m_pane; calling
        // the override would add the panel to itself.
        m_pane.add( super.getPane(), "0,4,8,4", 6 );
    }

    /**
     * The filter panel is created once, and its property change is wired to a report refresh, so
     * switching between All, Passed and Failed re-renders the current selection.
     */
    private JPanel getFilterPanel() {
        if(m_filterPanel == null) {
            m_filterPanel = new IterationFilterPanel();
            m_filterPanel.addPropertyChangeListener(IterationFilterPanel.FILTER_PROPERTY, new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    X_updateBroswer();
                }
            });
        }
        return m_filterPanel;
    }

    private CommandBar X_getAndConfigureToolbar()
    {
        CommandBar commandBar = new CommandBar();

        // add toolbar buttons for common actions
        HTMLContentCaptureActionFactory factory = new HTMLContentCaptureActionFactory( this );
        // The factory receives this panel as the HTMLContentCapture, so its buttons act on the
        // browser panel and temp file exposed below.
        factory.addButtons( commandBar );

        return commandBar;
    }

    public void setTemplatePath( String templatePath )
    {
        // A null or empty path, such as one from a cancelled browse dialog, leaves the current
        // template unchanged.
        if( templatePath != null && templatePath.length() > 0 )
        {
            File file = new File( templatePath );
            // A path that no longer exists is replaced by the default template rather than
            // rejected.
            if( !file.exists() )
            {
                file = new File( ReportUtils.getDefaultTemplatePath() );
            }
            m_templateFile = new NameMappingFile( file, ReportUtils.FILE_NAMES_TO_STRINGS );
            // The field shows the template name without its extension, for example 'Test Suite
            // Summary Report', and the tooltip shows the full path.
            m_resourcePathTF.setText( FileUtilities.trimExtension( m_templateFile.getName() ) );
            m_resourcePathTF.setToolTipText( m_templateFile.getPath() );

            X_updateBroswer();
        }
    }


    @Override
    public void setInstanceID( ExecutedResourceDetails selected )
    {
        // A selection whose parent is a test cycle details node is ignored entirely. The base
        // class is not told, and the report, the filter and the remembered template stay as they
        // were.
        if( selected == null || selected.getParent() == null || !(selected.getParent() instanceof ExecutedTestCycleDetails) ) {
            super.setInstanceID( selected );
        }
        else {
            return;
        }

        if( selected != null )
        {
            m_instanceID = selected.getURI();

            if( !TestCycleUtils.isTestCycleDetails( selected ) )
            {
                // Walks up to the topmost ancestor and resolves its resource ID, so every result
                // under one root shares the same context name.
                ExecutedResourceDetails walk = selected;
                while( walk.getParent() != null )
                {
                    walk = (ExecutedResourceDetails) walk.getParent();
                }
                m_rootDisplayName = getResolveDisplayPath( ((AbstractExecutedResourceDetails) walk).getResourceID() );
            }
            else {
                // For test cycle details the context comes from the top-level suite instead, with
                // 'Unknown' when no suite is found.
                ExecutedSuiteDetails suiteDetails = TestCycleUtils.getTopLevelSuiteExecutionDetails(selected);
                m_rootDisplayName = (suiteDetails == null) ? "Unknown" : getResolveDisplayPath( suiteDetails.getResourceID() );
            }
        }
        else
        {
            m_instanceID = null;
            m_rootDisplayName = null;
        }
        // The filter buttons are usable only for test or stub execution data, the same check
        // X_updateBroswer makes before filtering.
        m_filterPanel.setEnabled(supportsIterationFiltering(m_instanceID));
        X_updateBroswer();

        // The template is saved after the refresh so that the next report panel opens with the
        // same one.
        if( m_templateFile != null )
        {
            UserProfile.getInstance().setLastReportTemplate( m_templateFile.toString() );
        }
    }

    /**
     * Returns true only for a non-null URI whose scheme is 'test-execution-data' or
     * 'stub-execution-data'. For example, a URI starting 'test-execution-data:' gives true, and
     * any other scheme gives false.
     */
    private boolean supportsIterationFiltering( URI instance ) {
        if(instance == null) {
            return false;
        } else {
            String scheme = instance.getScheme();

            if(!"test-execution-data".equals(scheme) &&
                    !"stub-execution-data".equals(scheme))
            {
                return false;
            }
            else {
                return true;
            }
        }
    }

    private void X_updateBroswer()
    {
        // Nothing is rendered until both a selection and a template exist. The constructor's first
        // call stops here because there is no selection yet.
        if( m_instanceID == null || m_templateFile == null )
        {
            return;
        }

        URIResolver resolver = X_getURIResolver();
        if( resolver == null )
        {
            return;
        }

        String scheme = m_instanceID.getScheme();

        String uri = m_instanceID.toString();
        // The '#html' fragment asks the resolver for the HTML form of the selected result.
        uri += "#html"; //$NON-NLS-1$

        Source instance = null;
        try
        {
            // If resolving fails, the error is logged and the browser keeps showing its previous
            // content.
            instance = resolver.resolve( uri, null );
        }
        catch( TransformerException e )
        {
            LoggerFactory.getLogger(getClass()).log(Level.ERROR, e, null);
            return;
        }

        if(supportsIterationFiltering(m_instanceID)) {
            Filter f = m_filterPanel.getSelected().createFilter();

            try {
                // If filtering throws, the assignment never happens and the unfiltered source is
                // rendered.
                instance = f.filter(instance);
            } catch (TransformerException  | JDOMException | IOException e) {
                LoggerFactory.getLogger(getClass()).log(Level.ERROR, e, null);
            }
        }

        // Results other than test or stub execution data ignore the chosen template. They render
        // with the suite summary stylesheet from the default directory, with contextName set to
        // m_rootDisplayName.
        if(!(scheme.equals("test-execution-data") || scheme.equals("stub-execution-data"))) { //$NON-NLS-1$ //$NON-NLS-2$
            // Other results use the suite summary template, passing the root display name as context
            setInstance( instance, new File(getDefaultStylesheetDirectory(), "Test Suite Summary Report.xsl"), Collections.singletonMap("contextName", m_rootDisplayName )); //$NON-NLS-1$
        }
        else
        {
            setInstance( instance, m_templateFile, null );
        }
    }

    private URIResolver X_getURIResolver()
    {
        return m_project.getResultReader().getURIResolver();
    }

    private class BrowseAction extends AbstractAction
    {
        public BrowseAction()
        {
            super( GHMessages.GenericReport_browse );
        }

        @Override
        public void actionPerformed( ActionEvent e )
        {
            // setTemplatePath drops a null or empty result from the dialog.
            setTemplatePath( ReportUtils.selectTestTemplate( GenericReport.this.getPane(), m_project ) );
        }
    }

    @Override
    public JComponent getPane()
    {
        // Returns the wrapper holding the toolbar, the template row and the report, not the base
        // class pane.
        return m_pane;
    }

	public BrowserPanel getHtmlPanel() {
    	return super.getEmbeddedBrowserPanel();
	}

    public File getTempFile() {
        return super.getHTMLReport();
    }

    public void saveFileResources( File destinationFile )
    {
        // The generated HTML report's support files are copied next to the saved file, into the
        // destination's parent directory.
        X_copySupportFiles( getHTMLReport(), new File(destinationFile.getParent()) );
    }

}
