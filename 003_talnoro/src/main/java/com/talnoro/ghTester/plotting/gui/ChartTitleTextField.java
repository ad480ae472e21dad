package com.talnoro.ghTester.plotting.gui;

import com.talnoro.common.Version;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Window;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text field holding the chart title; keeps the title of the enclosing
 * window and of the chart in step with its text.
 *
 */
public class ChartTitleTextField extends JTextField implements DocumentListener {
	private static final String DEFAULT_TITLE = GHMessages.ChartTitleTextField_chartHasNoTitle;
	private final StyledChart parentInfo;

	public ChartTitleTextField( final StyledChart parentInfo ) {
	    this( parentInfo.getTitle(), parentInfo );
    }

	public ChartTitleTextField( final String title, final StyledChart parentInfo) {
		super( title );
		this.parentInfo = parentInfo;
    }

	@Override
	public void addNotify() {
		super.addNotify();
		getDocument().addDocumentListener( this );

		setWindowTitle( getText() );
	}

	@Override
	public void changedUpdate( DocumentEvent e ) {
		setWindowTitle( getText() );
	}

	/**
	 * Creates a window title (frame) from the specified <code>text</code>
	 *
	 * @param text - the window title
	 * @return String
	 */
    private String constructTitle( String text ) {
        // Empty text shows the no-title message in the window title, for example APP_NAME + " - "
        // + that message. The chart still receives the empty string.
        if ( text.equals( "" ) ) { //$NON-NLS-1$
            text = DEFAULT_TITLE;
        }

        String title = Version.APP_NAME + " - " + text; //$NON-NLS-1$
        return title;
    }

	@Override
    public void insertUpdate( DocumentEvent e ) {
		setWindowTitle( getText() );
	}

	@Override
    public void removeUpdate( DocumentEvent e ) {
		setWindowTitle( getText() );
	}

	/**
	 * Updates the title of the enclosing window to contain the
	 * specified <code>text</code> and stores it as the chart title
	 *
	 * @param text - non null window title
	 */
	private void setWindowTitle( final String text ) {
		Window mainFrame = GeneralGUIUtils.getWindowForParent( this );
		GeneralGUIUtils.setTitle( mainFrame, constructTitle( text ) );

		this.parentInfo.setTitle( text );
	}

	/**
	 * Sets the window title from the chart's stored title and writes that same title back to the
	 * chart.
	 */
	public void updateWindow() {
		String  title = this.parentInfo.getTitle();
		setWindowTitle( title );
	}

}
