/*
 * Provides a top-level window that hosts a ComparatorComponent. The window closes only through
 * ComparatorWindowCloseListener. The title first shows the error count, then on each NEXT or
 * PREVIOUS property change it switches to the new action's display name. The no-argument
 * setVisible prepares the panel's layout before showing it. As a workspace window it reports
 * itself non-persistent and unsaveable.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionDefinitionUtils;
import com.talnoro.ghTester.gui.workspace.WorkspaceWindow;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.utils.genericGUI.GHJFrame;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

public class ComparatorFrame extends GHJFrame implements WorkspaceWindow {

	private final ComparatorComponent m_comparatorPanel;

	public ComparatorFrame(final ComparatorComponent comparisonPanel, final String title, final ComparatorDataSourceProvider<? extends ActionDefinition> dataSourceProvider,
	        IWorkbenchWindow wbWindow, FieldUpdateContext fieldUpdateContext) {
		super("messagediff", GHMessages.ComparatorFrame_messageDiffViewer); //$NON-NLS-1$
		m_comparatorPanel = comparisonPanel;

		setIconImage(GeneralGUIUtils.getIcon("com/talnoro/a3/a3GUI/images/a3Message.png").getImage()); //$NON-NLS-1$
		// The given title is formatted together with the panel's error count at construction time.
		setTitle(MessageFormat.format(GHMessages.ComparatorFrame_errors, title, m_comparatorPanel.getErrorCount()));
		
        // Closing the window does nothing by itself, so closing depends on the listener added
        // next.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new ComparatorWindowCloseListener(this, comparisonPanel, dataSourceProvider, wbWindow, fieldUpdateContext));
        
        dataSourceProvider.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only navigation events change the title, and they expect the new value to be a
                // ComparatorDataSource. Once an event arrives, the error count no longer appears
                // in the title.
                if (evt.getPropertyName().equals(ComparatorConstants.NEXT) || evt.getPropertyName().equals(ComparatorConstants.PREVIOUS) ) {
                    setTitle(ActionDefinitionUtils.getDisplayName(((ComparatorDataSource<?>) evt.getNewValue()).getExpectedHandler().getActionDefinition()));
                }
            }
        });

		getContentPane().add(m_comparatorPanel.getComponent());

		// pack sizes the frame to the comparator panel's preferred size.
		pack();

	}

	/**
	 * The value is half the screen height. For example, a screen 1080 pixels high gives 540.
	 */
	protected int getDefaultHeight() {
		final Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		return d.height / 2;
	}

	protected int getDefaultWidth() {
		final Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		return d.width / 2;
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * The order matters: layout first, then the saved dividers, then expand and select, all before
	 * the frame is shown.
	 */
	public void setVisible() {
		this.m_comparatorPanel.initialiseLayout();
		this.m_comparatorPanel.restoreDividerLocations();
		m_comparatorPanel.expandAndSelect();
		super.setVisible(true);

	}

    /**
     * dispose is called directly, so it does not go through the window-closing event the close
     * listener receives.
     */
    @Override
    public void closeWindow() {
       dispose();        
    }

    @Override
    public boolean isWindowWorkspacePersistent() {
        return false;
    }

    @Override
    public boolean isContentsSerialisable() {
        return false;
    }

    @Override
    public boolean canSave() {
        return false;
    }

    @Override
    public String getResourcePath() {
        return null;
    }

    @Override
    public boolean hasChanged() {
        return false;
    }

    @Override
    public void saveResource() {
        // do nothing
    }

    @Override
    public Point getWindowLocation() {
        return getLocation();
    }

    @Override
    public Dimension getWindowSize() {
        return getSize();
    }

    /**
     * Refreshing is handed straight to the comparator panel.
     */
    public void update(){
        m_comparatorPanel.update();
    }
}
