/*
 * Builds the performance charting panel: a chart surface with a configurator tree and overview on
 * the left, a utility panel below the chart, a command bar on top and a status bar with a memory
 * viewer at the bottom. The chart manager inherited from the superclass is the hub: toolbar
 * buttons, menus and key presses call into it, and it notifies this panel and its child panels as
 * observers. Zoom is kept as an integer percentage in m_currentZoomLevel and shown as text on the
 * zoom split button. setCurrentZoomLevel pushes a percentage to the chart, and refreshChartZoom
 * reads one back from the axis ranges. layoutComponents relies on the canvas, split panes and bars
 * that initGUIComponents creates, so those must exist before any layout call.
 */
package com.talnoro.ghTester.plotting.gui;

import com.talnoro.eclipse.swt.widgets.Button;
import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.eclipse.swt.widgets.SplitButton;
import com.talnoro.eclipse.swt.widgets.ToggleButton;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.resourceviewer.ExecutionEvent;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.PlottingException;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.actions.ChartingEvent;
import com.talnoro.ghTester.plotting.actions.ExportDataAction;
import com.talnoro.ghTester.plotting.actions.OpenChartAction;
import com.talnoro.ghTester.plotting.actions.OpenChartTemplateAction;
import com.talnoro.ghTester.plotting.actions.SaveChartAction;
import com.talnoro.ghTester.plotting.actions.SaveTemplateAction;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.plotting.gui.tree.model.PlotTreeModelProviderException;
import com.talnoro.ghTester.plotting.util.ChartProperty;
import com.talnoro.ghTester.plotting.util.resources.ChartingResourceManager;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghviewer.dictionary.IDictionary;
import com.talnoro.swing.ui.JStatusBar;
import com.talnoro.swing.ui.JStatusBarBlock;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.talnoro.utils.genericGUI.PopupAdapter;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.memoryViewer.GHMemoryViewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Observes the chart manager so it can enable or disable export and re-lay out, and implements the
 * zoom callbacks that the chart calls back into.
 */
public class PerformanceChartingPanel extends MultiAxisChartingPanel implements ChartZooming, Observer {
    private final Logger log = Logger.getLogger("com.talnoro.ghTester.plotting.gui.PerformanceTestChartingPanel"); //$NON-NLS-1$
    /**
     * When true, only the chart, command bar and status bar are laid out. The maximize toggle
     * flips it, and REPACK_NEEDED events re-apply it.
     */
    private boolean                     expanded = false;

    /**
     * Placed in its own status bar block by createStatusBar.
     */
    private final GHMemoryViewer                memoryViewer = new GHMemoryViewer();
    /**
     * Base dimension that every preferred, minimum and maximum size in initGUIComponents is
     * derived from as quarters of it.
     */
    private final Dimension                     size;
    private ChartConfiguratorPanel      chartConfiguratorPanel;
    private ChartUtilPanel              chartUtilPanel;
    private ChartOverviewPanel          chartOverview;
    private JPanel                              canvas;
    private JSplitPane                          splitPaneVertical;
    private JSplitPane                          splitPaneHorizontal;
    private JPanel                              leftPanel;
    private CommandBar commandBar;
    private JStatusBar                          statusBar;
    /**
     * Created in the constructor before the GUI so that createCommandBar can attach it to the
     * reference button and setUpObservers can register it with the chart manager.
     */
    private final ReferenceSetListener                reference_buttonListener;
    private Button exportButton;
    private SplitButton m_zoomButtons;
    /**
     * Zoom as a percentage, where 100 means the whole data range of the x axis is visible. It is
     * changed only through setCurrentZoomLevel or refreshChartZoom, and both also update the
     * button text.
     */
    private int m_currentZoomLevel = DEFAULT_ZOOM_LEVEL;

    private final Frame parentFrame;
    /**
     * A compile-time constant, so the field initializer above can use it even though it is
     * declared later.
     */
    private static final int DEFAULT_ZOOM_LEVEL = 100;

    public PerformanceChartingPanel( final Project currentProject,
    				 final EditableResource resource,
                                 final List<SelectedTimeSeries> timeSeries,
                                 final Dimension size,
                                 final ChartingResourceManager resourceManager,
                                 final IDictionary dictionary,
                                 final Frame parentFrame ) throws PlottingException {
        super( currentProject, resource, timeSeries, resourceManager, dictionary );
        this.size = size;
        this.parentFrame = parentFrame;

        // The pattern comes from the project's date/time settings, and the resulting formatter is
        // handed to the reference listener.
        final SimpleDateFormat smallFormat = new SimpleDateFormat( resource.getProject().getProjectDefinition().getDateTimeFormatterSettings().getSmallDateTimeFormat() );
        this.reference_buttonListener = new ReferenceSetListener( this.chartManager, this.chartManager.getReferenceSetController(), smallFormat );
        // Order matters: the components must exist before the observers are registered on them and
        // before layoutComponents adds them to the canvas. Showing the default template comes last
        // because it needs the configurator panel.
        initGUI();
        setUpObservers();
        layoutComponents( this.expanded );
        this.chartConfiguratorPanel.getTemplatePanel().showDefaultTemplate();
    }

    @Override
    public void addNotify() {
        // The chart manager is given its window only here, because a component has no window
        // ancestor until it has been added to a showing hierarchy.
        super.addNotify();
        this.chartManager.setParentFrame( GeneralGUIUtils.getWindowForParent(this) );
    }

    private void copyChartToClipboard() {
        // Takes a screenshot of the main chart at index 0 and wraps it as an image transferable.
        // Passing a null owner means no callback is made when another application replaces the
        // clipboard contents.
        final ImageSelection is = new ImageSelection( this.chartManager.takeScreenShot( ChartProperty.getMainChartName(), 0, 0 ) );
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents( is, null );
    }

    private void createCommandBar() {
        // Guarded so that the toolbar and all its actions are built at most once.
        if( this.commandBar == null ) {
            final ChartQueryManager chartQueryManager = this.chartConfiguratorPanel.getChartQueryManager();
            this.commandBar = new CommandBar();
            final SplitButton open_button = new SplitButton();
            final SplitButton save_button = new SplitButton();

            open_button.setIcon( GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/folder.gif" ) );
            save_button.setIcon( ImageRegistry.getImage(SharedImages.SAVE) );

            final ToggleButton maximize_button = new ToggleButton();
            maximize_button.setIcon( GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/fullscreen.png" ) ); //$NON-NLS-1$
            maximize_button.setToolTipText( GHMessages.PerformanceChartingPanel_toggleFullScreenMode );
            maximize_button.addActionListener( new ActionListener() {
                @Override
                public void actionPerformed( final ActionEvent event ) {
                    // Flips the mode and re-lays out the panel; expandView validates the enclosing
                    // window so the new arrangement takes effect.
                    PerformanceChartingPanel.this.expanded = !PerformanceChartingPanel.this.expanded;
                    expandView( PerformanceChartingPanel.this.expanded );
                    repaint();
                }
            } );


            final Button copyChart = new Button();
            copyChart.setToolTipText( GHMessages.PerformanceChartingPanel_copyChartToClipboard );
            copyChart.setIcon( ImageRegistry.getImage(SharedImages.COPY) );
            copyChart.addActionListener( new ActionListener() {
                @Override
				public void actionPerformed( final ActionEvent e ) {
                    copyChartToClipboard();
                }
            } );
            // The split button's main click cycles through 100, 125 and 150 percent via
            // ToggleZoomAction, and its menu offers fixed levels plus step zoom. Its text is later
            // overwritten with the current percentage.
            m_zoomButtons = new SplitButton(new ToggleZoomAction());
            m_zoomButtons.setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/view.gif"));
            m_zoomButtons.add(new FixedZoomAction(400));
            m_zoomButtons.add(new FixedZoomAction(200));
            m_zoomButtons.add(new FixedZoomAction(150));
            m_zoomButtons.add(new FixedZoomAction(125));
            m_zoomButtons.add(new FixedZoomAction(100));
            m_zoomButtons.add(new JSeparator());

            JMenuItem zoomIn = new JMenuItem(new ZoomInAction());
            // The tooltip only shows the shortcut. The Ctrl/Cmd and plus key handling itself is in
            // the key listener added in initGUIComponents.
            zoomIn.setToolTipText(KeyUtils.getAcceleratorString(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, KeyUtils.getPortableControlMask())));
            m_zoomButtons.add(zoomIn);

            JMenuItem zoomOut = new JMenuItem(new ZoomOutAction());
            zoomOut.setToolTipText(KeyUtils.getAcceleratorString(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, KeyUtils.getPortableControlMask())));
            m_zoomButtons.add(zoomOut);

            this.exportButton = new Button();
            this.exportButton.setToolTipText( GHMessages.PerformanceChartingPanel_exportToCsv );
            this.exportButton.setIcon( GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/Export16.gif" ) ); //$NON-NLS-1$
            this.exportButton.addActionListener( new ExportDataAction( this.chartManager, chartQueryManager, this.chartingSession.getProject() ) );
            // Starts disabled; update enables it when the first DATASET_ADDED event arrives.
            this.exportButton.setEnabled( false );

            // save-template item for the save button's menu
            final JMenuItem item = new JMenuItem(GHMessages.PerformanceChartingPanel_saveTemplate1);
            // Saving a template goes through the configurator's template panel, so the saved
            // template can be listed there.
            item.addActionListener( new SaveTemplateAction( this.chartManager, chartQueryManager, this.chartingSession, this.chartConfiguratorPanel.getTemplatePanel() ) );
            item.setToolTipText(GHMessages.PerformanceChartingPanel_saveTemplate2);


            final JMenuItem openTemplate = new JMenuItem(GHMessages.PerformanceChartingPanel_openTemplate1);
            openTemplate.setToolTipText(GHMessages.PerformanceChartingPanel_openTemplate2);
		// Opening a template gets a fresh style customiser from the chart manager, and it gets
		// this panel and the parent frame for its dialogs.
		final OpenChartTemplateAction openTemplateAction = new OpenChartTemplateAction(this.chartManager, chartQueryManager, this.chartingSession, this.chartConfiguratorPanel, this.chartManager.createStyleCustomiser(), this, this.parentFrame);
			openTemplate.addActionListener(openTemplateAction);


            final JMenuItem saveChart = new JMenuItem(GHMessages.PerformanceChartingPanel_saveChart1);
            saveChart.setToolTipText(GHMessages.PerformanceChartingPanel_saveChart2);
            // The same action object serves both the Save Chart menu item and a direct click on
            // the save split button.
            final SaveChartAction saveAction = new SaveChartAction(this.chartManager,chartQueryManager, this.chartingSession, this.chartingSession.getReferencTimeSeries());
            saveChart.addActionListener(saveAction);

            // The same action object serves both the Open Chart menu item and a direct click on
            // the open split button, so a plain click opens a chart rather than a template.
            final OpenChartAction openAction = new OpenChartAction(this.chartManager,chartQueryManager, this.chartingSession, this.chartManager.createStyleCustomiser(), this, this.parentFrame);
            final JMenuItem openChart = new JMenuItem(GHMessages.PerformanceChartingPanel_openChart1);
            openChart.addActionListener(openAction);
            openChart.setToolTipText(GHMessages.PerformanceChartingPanel_openChart2);
            open_button.addActionListener( openAction );
            save_button.addActionListener(saveAction);
            open_button.add( openChart );
            open_button.add( openTemplate );
            save_button.add(saveChart);
            save_button.add( item );

            final Button printChart = new Button();
            printChart.setToolTipText( GHMessages.PerformanceChartingPanel_print );
            printChart.setIcon( GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/print.gif" ) ); //$NON-NLS-1$
            printChart.addActionListener( new ActionListener() {
                @Override
				public void actionPerformed( final ActionEvent e ) {
                    printChart();
                }
            } );

            final SplitButton reference_button = new SplitButton();
            reference_button.setIcon( GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/gaussianrand.gif" ) ); //$NON-NLS-1$
            reference_button.addActionListener( this.reference_buttonListener );
            // The listener is given the button it was attached to, so the listener can change that
            // button as reference-set events arrive.
            this.reference_buttonListener.setButton( reference_button );


            //default to auto-scroll
            final ToggleButton toggleAS = new ToggleButton( GHMessages.PerformanceChartingPanel_autoScroll );
            // Shown as selected from the start; the chart manager's auto-scroll setting is changed
            // only when the user toggles the button.
            toggleAS.setSelected( true );
            toggleAS.addActionListener( new ActionListener() {
                @Override
                public void actionPerformed( final ActionEvent e ) {
                    final ToggleButton button = (ToggleButton) e.getSource();
                    PerformanceChartingPanel.this.chartManager.setAutoScroll( button.isSelected() );
                }
            } );

            // Toolbar order, left to right: file actions, output actions, view actions, then close
            // after the final separator.
            this.commandBar.add( open_button );
            this.commandBar.add( save_button );
            this.commandBar.addSeparator();
            this.commandBar.add( printChart );
            this.commandBar.add( copyChart );
            this.commandBar.addSeparator();
            this.commandBar.add( maximize_button );
            this.commandBar.add( m_zoomButtons );
            this.commandBar.add( this.exportButton );
            this.commandBar.add( reference_button );
            this.commandBar.add( toggleAS );
            this.commandBar.addSeparator();

            // The close action disposes the enclosing window; it does not call this panel's
            // dispose method itself.
            final Button closeButton = new Button( new CloseAction() );
            closeButton.setToolTipText( GHMessages.PerformanceChartingPanel_closeChartingWindow );
            closeButton.setIcon( GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/fail.gif" ) ); //$NON-NLS-1$
            this.commandBar.add( closeButton );
        }
    }

    private void createStatusBar() {
        if( this.statusBar == null ) {
            // Built once: a status label, plus a sub-block sized to the memory viewer's preferred
            // width.
            this.statusBar = new JStatusBar( new JStatusBarBlock( new JLabel( GHMessages.PerformanceChartingPanel_ready ) ) );
            final JStatusBarBlock memoryBlock = new JStatusBarBlock( this.memoryViewer, 0, true, this.memoryViewer.getPreferredSize().width );
            this.statusBar.addSubBlock( memoryBlock );
        }
    }

	/**
	 * Tears down query state and the execution listener, and saves both divider positions to the
	 * user profile so that init can restore them next time. The split panes must already have been
	 * created, or the divider reads fail.
	 */
	public void dispose() {
        this.queryManager.cleanUpQueryManager();

        this.project.removeExecutionListener( this );

        final UserProfile profile = UserProfile.getInstance();
        profile.setChartHorizontalDividerLocation( this.splitPaneHorizontal.getDividerLocation() );
        profile.setChartVerticalDividerLocation( this.splitPaneVertical.getDividerLocation() );
        this.chartManager.getResourceManager().removeChartResourceListener(this.chartConfiguratorPanel.getTemplatePanel());
    }

    @Override
    public void expandView( final boolean expanded ) {
        if( expanded ) {
            layoutComponents( true );
        }else {
            layoutComponents( false );
        }

        final Window w = GeneralGUIUtils.getWindowForParent( this );
        w.validate();
        repaint();
    }
    
    public int getCurrentZoomLevel() {
        return this.m_currentZoomLevel;
    }

    /**
     * Restores the saved divider pixel positions. A value of -1 for either one means nothing was
     * saved, so both fall back to 0.75 and 0.25 of the pane size. The proportional form uses the
     * pane's current size, so it has effect only once the pane has been laid out.
     */
    public void init() {
        final UserProfile profile = UserProfile.getInstance();
        final int verticalDividerLocation   = profile.getChartVerticalDividerLocation();
        final int horizontalDividerLocation = profile.getChartHorizontalDividerLocation();

        if( verticalDividerLocation != -1 && horizontalDividerLocation != -1 ) {
            this.splitPaneVertical.setDividerLocation( verticalDividerLocation );
            this.splitPaneHorizontal.setDividerLocation( horizontalDividerLocation );
        } else {
            this.splitPaneVertical.setDividerLocation( 0.75 );
            this.splitPaneHorizontal.setDividerLocation( 0.25 );
        }
    }

    @Override
    protected void initGUIComponents() throws PlottingException{
        // All sizes are quarters of the given size. For example, 1200x800 gives an overview of
        // 300x200, a configurator minimum of 300x800, a utility panel maximum of 900x200 and a
        // chart minimum of 900x600.
        setLayout( new BorderLayout() );
        this.canvas = new JPanel();
        this.canvas.setLayout( new BorderLayout() );
        this.canvas.setPreferredSize( new Dimension( this.size.width, this.size.height ) );

        try{
            this.chartOverview = new ChartOverviewPanel( this.chartManager );
            this.chartOverview.setPreferredSize( new Dimension( this.size.width / 4, this.size.height / 4 ) );

        }catch( final IOException e ){
            // The error is shown to the user and then rethrown, so a failed overview aborts
            // construction of the whole panel.
            guiHandleError( e );
            throw new PlottingException( GHMessages.PerformanceChartingPanel_errorInstantiatingOverviewPanel, e );
        }

        try{
            this.chartConfiguratorPanel = new ChartConfiguratorPanel( this.chartingSession, this.chartManager, this.queryManager, this.timeSeries );
            // The template panel is registered for chart resource changes here and unregistered in
            // dispose.
            this.chartManager.getResourceManager().addChartResourceListener(this.chartConfiguratorPanel.getTemplatePanel());
        }catch( final PlotTreeModelProviderException e ){
            guiHandleError( e );
            throw new PlottingException( GHMessages.PerformanceChartingPanel_errorCreatingProbeTree, e );
        }
        this.chartConfiguratorPanel.setMinimumSize( new Dimension( this.size.width / 4, this.size.height ) );

        this.chartUtilPanel = new ChartUtilPanel( this.chartManager );
        this.chartUtilPanel.setBorder( BorderFactory.createEtchedBorder() );
        this.chartUtilPanel.setMaximumSize( new Dimension( this.size.width / 4 * 3, this.size.height / 4 ) );

        this.splitPaneVertical = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        this.splitPaneVertical.setOneTouchExpandable(false);
        this.splitPaneHorizontal = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        this.splitPaneHorizontal.setOneTouchExpandable(false);
        this.leftPanel = new JPanel();
        this.leftPanel.setPreferredSize( new Dimension( this.size.width / 4, this.size.height ) );
        this.leftPanel.setLayout( new BorderLayout() );
        // Keeps the chart at least three quarters of the base size, so the split panes cannot
        // squeeze it below that.
        getChartManagerPanel().setMinimumSize( new Dimension( this.size.width / 4 * 3, this.size.height / 4 * 3) );

        // The command bar needs the configurator panel's query manager, so it is built after the
        // configurator panel.
        createCommandBar();
        createStatusBar();

        // A fresh popup menu is built on every popup trigger, with the same zoom entries as the
        // zoom split button's menu.
        getChartManagerPanel().addMouseListener(new PopupAdapter() {
			
			@Override
			protected void popupPressed(MouseEvent e) {
				JPopupMenu menu = new JPopupMenu();
	            menu.add(new FixedZoomAction(400));
	            menu.add(new FixedZoomAction(200));
	            menu.add(new FixedZoomAction(150));
	            menu.add(new FixedZoomAction(125));
	            menu.add(new FixedZoomAction(100));
	            menu.add(new JSeparator());

	            JMenuItem zoomIn = new JMenuItem(new ZoomInAction());
	            zoomIn.setToolTipText(KeyUtils.getAcceleratorString(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, KeyUtils.getPortableControlMask())));
	            menu.add(zoomIn);

	            JMenuItem zoomOut = new JMenuItem(new ZoomOutAction());
	            zoomOut.setToolTipText(KeyUtils.getAcceleratorString(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, KeyUtils.getPortableControlMask())));
	            menu.add(zoomOut);
	            menu.show(e.getComponent(), e.getX(), e.getY());

				
			}
			
        }); 
        
        // Ctrl/Cmd and plus raises the zoom by 10, and Ctrl/Cmd and minus lowers it by 10 only
        // while it is above 100. For example, 110 goes to 100 and then stops there. The modifiers
        // must equal the portable control mask exactly.
        getChartManagerPanel().addKeyListener(
    			new KeyAdapter() {

    				@Override
                    public void keyPressed(KeyEvent e) {

    					if(e.getKeyChar() == '+'
    					&& e.getModifiers() == KeyUtils.getPortableControlMask()) {
                            setCurrentZoomLevel(getCurrentZoomLevel() + 10);
    					}else if(e.getKeyChar() == '-'
    	                && e.getModifiers() == KeyUtils.getPortableControlMask()
    					&& getCurrentZoomLevel() > 100) {
                            setCurrentZoomLevel(getCurrentZoomLevel() - 10);
        				}

    				};
    			}
    	); 

    }

    @Override
    public boolean isExpanded() {
        return this.expanded;
    }

    /**
     * The panel is made of the configurator panel and overview panel on the
     * left, the charting panel in the centre, the chart util panel below the
     * charting panel, a command bar and a general status bar.
     * 
     * The chart util panel is at the bottom of the window and is a
     * resizable panel.
     * 
     * Finally the chart can be 'expanded' so to cover the whole window.
     * 
     * @param expanded whether only the chart, command bar and status bar are shown
     */
    private void layoutComponents( final boolean expanded ) {
        // The canvas is cleared first so that switching modes does not add the command bar, status
        // bar or chart twice. Re-adding a component to another parent removes it from its old one.
        this.canvas.removeAll();

        if( !expanded ) {
            this.leftPanel.add( this.chartOverview, BorderLayout.SOUTH );
            this.leftPanel.add( this.chartConfiguratorPanel, BorderLayout.CENTER );
            this.splitPaneVertical.setTopComponent( getChartManagerPanel() );
            // Each return to the normal layout resets the vertical divider to three quarters.
            this.splitPaneVertical.setDividerLocation( 0.75 );
            this.splitPaneVertical.setBottomComponent( this.chartUtilPanel );

            this.splitPaneHorizontal.setTopComponent( this.leftPanel );
            this.splitPaneHorizontal.setBottomComponent( this.splitPaneVertical );
            this.canvas.add( this.splitPaneHorizontal );
        } else {
            this.canvas.add( getChartManagerPanel(), BorderLayout.CENTER );
        }
        this.canvas.add( this.commandBar, BorderLayout.NORTH );
        // BorderLayout keeps one component per region, so adding the canvas again replaces the
        // previous centre component rather than stacking it.
        add( this.canvas, BorderLayout.CENTER );
        this.canvas.add( this.statusBar, BorderLayout.SOUTH );
    }

    @Override
    public void monitorEvent( final ExecutionEvent result ) {
        super.monitorEvent( result );
        PerformanceChartingPanel.this.log .info("Reloading Tree"); //$NON-NLS-1$
        // After the superclass has handled the execution event, the probe tree is reloaded so that
        // it reflects the new results.
        this.chartConfiguratorPanel.reloadTree();
    }

    @Override
    protected void preGUISetup() {
    }

    private void printChart() {
        this.chartManager.printChart();
    }

    @Override
    public void refreshChartZoom() {

    	// Zoom is derived as the data range length divided by the visible length, times 100. For
    	// example, 600 units of data with 300 visible gives 200, and a fully visible range gives
    	// 100. A zero visible length produces an infinite ratio, which the int cast turns into
    	// Integer.MAX_VALUE.
    	StyledChart parent = this.chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0);
    	double visibleLength = parent.getChart().getXAxis().getVisibleRange().getLength();
    	// length of the whole data range
    	double totalLength = parent.getChart().getXAxis().getDataRange().getLength();
    	int result = (int)((totalLength / visibleLength) * 100d);
        this.m_currentZoomLevel = result;
        this.m_zoomButtons.setText(m_currentZoomLevel+"%"); //$NON-NLS-1$
    }
    
    /**
     * Applies the level without any bounds check, updating the button label before asking the
     * chart manager to zoom to that percentage.
     */
    public void setCurrentZoomLevel(int zoomLevel) {
    	this.m_currentZoomLevel = zoomLevel;
    	this.m_zoomButtons.setText(m_currentZoomLevel+"%"); //$NON-NLS-1$
    	this.chartManager.zoomToChartPercentage(zoomLevel);
    }


    private void setUpObservers(){
        // Every panel that reflects chart state subscribes to the one chart manager, so a single
        // notification reaches all of them.
        this.chartManager.addObserver(this);  // for export button
        this.chartManager.addObserver( this.chartConfiguratorPanel );
        this.chartManager.addObserver( this.chartManagerPanel );
        this.chartManager.addObserver( this.chartOverview );
        this.chartManager.addObserver( this.chartUtilPanel );
        this.chartManager.addObserver( this.queryManager );
        this.chartManager.addObserver( this.reference_buttonListener );
    }

    @Override
    public void update( final Observable o, final Object arg ) {
        // Arguments that are not charting events are ignored.
        if( arg instanceof ChartingEvent ) {
            final ChartingEvent<?> event = (ChartingEvent<?>) arg;

            // once a dataset is added, the export button
            // should be enabled
            if( event.getEventType() == ChartingEvent.EventType.DATASET_ADDED ) {
                if( !this.exportButton.isEnabled() ) {
                    this.exportButton.setEnabled( true );
                }
            } else if( event.getEventType() == ChartingEvent.EventType.DATASET_REMOVED && this.chartManager.getQueryCache().size() <= 0) {
            	this.exportButton.setEnabled( false );
            }

            // if a repack is needed,
            // re-layout the view
            if( event.getEventType() == ChartingEvent.EventType.REPACK_NEEDED ) {
                // The layout is rebuilt in the current mode, not toggled.
                expandView(isExpanded());
            }
        }
    }


    ////
    //// Internal classes
    ////
    public class ImageSelection implements Transferable
    {
       private final Image m_image;

       public ImageSelection(Image image)
       {
          m_image = image;
       }

       @Override
	public DataFlavor[] getTransferDataFlavors()
       {
          return new DataFlavor[] { DataFlavor.imageFlavor };
       }

       @Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
       {
          return DataFlavor.imageFlavor.equals(flavor);
       }

       @Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
       {
          // Any other flavor is refused with the standard exception, in line with
          // isDataFlavorSupported.
          if (!DataFlavor.imageFlavor.equals(flavor))
          {
             throw new UnsupportedFlavorException(flavor);
          }
          return m_image;
       }
    }

    private class CloseAction extends AbstractAction {
        public CloseAction() {
            super(GHMessages.PerformanceChartingPanel_close );
        }

        @Override
		public void actionPerformed( final ActionEvent e ) {
            // If the panel is not inside a window, nothing happens.
            final Window parentWindow = SwingUtilities.getWindowAncestor( PerformanceChartingPanel.this );
            if(parentWindow != null) {
                parentWindow.dispose();
            }
        }
    }
    
    /**
     * Sets the zoom percentage to a fixed level
     */
    private class FixedZoomAction extends AbstractAction { 
    	
    	/**
    	 * Percentage applied on every invocation; the constructor also uses it to build the menu
    	 * label, such as "200%".
    	 */
    	private final int m_fixedZoomLevel;
    	
    	public FixedZoomAction(int fixedZoomLevel) {
    		super(fixedZoomLevel + "%"); //$NON-NLS-1$
			m_fixedZoomLevel = fixedZoomLevel;
		}
    	
    	public void actionPerformed(ActionEvent e) {
    		setCurrentZoomLevel(m_fixedZoomLevel);
    	}
    }

    /**
     * Cycles the zoom percentage through 100%, 125% and 150%
     */
    private class ToggleZoomAction extends AbstractAction {

    	public ToggleZoomAction() {
			super("100%"); //$NON-NLS-1$
		}
    	
    	public void actionPerformed(ActionEvent e) {
    		int newZoomLevel = 100;
    		// Only the three cycle values advance. Any other level, such as 200 or 110 reached by
    		// step zoom, resets to 100.
    		if (getCurrentZoomLevel() == 100 || getCurrentZoomLevel() == 125 || getCurrentZoomLevel() == 150) {
    			switch (getCurrentZoomLevel()) {
    			case 125:
    				newZoomLevel = 150;
    				break;
    			case 150:
    				newZoomLevel = 100;
    				break;
    			default:
    				newZoomLevel = 125;
    				break;
    			}
    		}
    		else {
    			newZoomLevel = 100;
    		}
    		setCurrentZoomLevel(newZoomLevel);
    	}
    }
   
    /**
     * Zooms in by 10%
     */
    private class ZoomInAction extends AbstractAction {
    	public ZoomInAction() {
    		super(GHMessages.PerformanceChartingPanel_zoomIn);
    	}
    	
    	@Override
		public void actionPerformed(ActionEvent e) {
    	    // There is no upper limit, so repeated use keeps adding 10.
    	    setCurrentZoomLevel( getCurrentZoomLevel() + 10 );
    	}
    }

    /**
     * Zooms out by 10%
     */
    private class ZoomOutAction extends AbstractAction {
    	public ZoomOutAction() {
    		super(GHMessages.PerformanceChartingPanel_zoomOut);
    	}
    	
    	@Override
		public void actionPerformed(ActionEvent e) {
    		// Step zoom-out never goes below 100, because the subtraction runs only when the level
    		// is above 100.
    		if( getCurrentZoomLevel() > 100 ) {
    		    setCurrentZoomLevel( getCurrentZoomLevel() - 10 );
    		}
    	}
    }
}
