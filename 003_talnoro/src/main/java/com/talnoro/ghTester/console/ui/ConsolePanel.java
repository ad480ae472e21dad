/*
 * Swing panel that shows the document of one TestConsole at a time, with the running job's name
 * above it. setState swaps consoles, moving the listener registration and saving and restoring
 * each console's scroll position. outputChanged follows new output unless scroll lock is on.
 * Hovering, or pressing Up or Down, highlights the paragraph of a console event through
 * StyleUpdater, which also records that event in consoleEvent. Enter and the action getters then
 * act on the recorded event.
 */
package com.talnoro.ghTester.console.ui;

import com.talnoro.common.laf.LookAndFeelPreferences;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.console.model.TestConsole;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.ghTester.system.console.ConsoleListener;
import com.talnoro.swing.ui.GHTextPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

public class ConsolePanel extends JPanel implements ConsoleListener, JobStatusListener, ClipboardOwner {

    /**
     * Bound to the Down key by setKeyBindings, replacing that key's entry in the text pane's
     * focused input map.
     */
    private final Action nextEventAction = new AbstractAction() {
		@Override
        public void actionPerformed(ActionEvent e) {
        	moveSelectionDown();
        };
    };
    
    private final Action previousEventAction = new AbstractAction() {
		@Override
        public void actionPerformed(ActionEvent e) {
			moveSelectionUp();
        };
    };
    
    /**
     * Enter runs the recorded event's default action. Nothing happens when no event is recorded or
     * the event offers no default action.
     */
    private final Action openEventAction = new AbstractAction() {
		@Override
        public void actionPerformed(ActionEvent e) {
			Action defaultAction = getConsoleDefaultAction();
			if (defaultAction != null){
				defaultAction.actionPerformed(e);
			}
        };
    };
    
    /**
     * The event under the last hover or keyboard step, set by StyleUpdater.highlight. It is null
     * when that paragraph has no event.
     */
    private ConsoleEvent consoleEvent;
        
    /**
     * Highlights at most one paragraph. It keeps the highlighted paragraph's start offset and
     * original logical style so that style can be restored before the next paragraph is marked.
     */
    private class StyleUpdater {
    	/**
    	 * -1 matches no paragraph start, so the first highlight always runs.
    	 */
    	private int cStart = -1;
    	private Style savedStyle  = null;
    	
    	public void highlight(int pos) {
    		TestConsole tc = getTestConsole();
    		if ( tc == null ){
    			return;
    		}
    		DefaultStyledDocument d = (DefaultStyledDocument)tc.getDocument();
        	if (  d.getLength() == 0 ) {
        		return;
        	}		
        	
        	Element paragraph = d.getParagraphElement(pos);
        	// Work is done only when pos falls in a different paragraph, so mouse moves within one
        	// line do not restyle it again.
        	if ( paragraph.getStartOffset() != cStart ) {
        		if ( savedStyle != null ) {
        			// Restores the previously marked paragraph. setLogicalStyle acts on the whole
        			// paragraph containing the given offset.
        			d.setLogicalStyle(cStart, savedStyle);
        		}
        		
        		consoleEvent = getTestConsole().getConsoleEvent(pos);
        		if ( consoleEvent != null ) {
        			// there is a quick-fix
        			savedStyle = d.getLogicalStyle(pos);
        			if ( savedStyle != null ) {
        				// A copy is changed so that the shared style, and any other paragraph
        				// using it, keeps its look.
        				Style newStyle = (Style)savedStyle.copyAttributes();
            			StyleConstants.setUnderline(newStyle, true);
            			StyleConstants.setBold(newStyle, true);
            			
            			d.setLogicalStyle(pos, newStyle);
        			}
        		}
        		else {
        			// No event here means nothing was restyled, so there is nothing to restore
        			// later.
        			savedStyle = null;
        		}
        		cStart = paragraph.getStartOffset();
        	}
    	}
    	
    	/**
    	 * Called on mouse exit and before a console swap, so no highlight is left behind in a
    	 * document.
    	 */
    	public void reset() {
    		if ( savedStyle != null ) {
    			((DefaultStyledDocument)textPane.getDocument()).setLogicalStyle(cStart, savedStyle);
    			savedStyle = null;
    			cStart = -1;
    		}
    	}
    }

    private final JLabel                 taskName  = new JLabel();
    private final GHTextPane                 textPane  = new GHTextPane();
    /**
     * When true, new output no longer moves the view to the end.
     */
    private boolean                      scrollLock= false;
    private JScrollPane ePane;
    private final StyleUpdater styleUpdater = new StyleUpdater();
    
    private TestConsole testConsole;
    private final GHTesterWorkspace workspace;
    private final IWorkbenchWindow window;
    private String              resourceID;
    
    public ConsolePanel( GHTesterWorkspace workspace, IWorkbenchWindow window) {
        super();
        this.workspace = workspace;
        this.window = window;
        layoutGUI();
        setFocusable(false);
        // The bindings go on the text pane because the panel itself has just been made
        // unfocusable.
        setKeyBindings(this.textPane);
        this.textPane.addMouseListener( new ConsolePanelMouseAdapter(this));
        this.textPane.addMouseMotionListener( new MouseMotionAdapter() {
        	@Override
        	public void mouseMoved( MouseEvent e ){
        		// viewToModel turns the pointer position into a document offset, and the paragraph
        		// containing that offset is highlighted.
        		int pos = textPane.viewToModel(e.getPoint());
        		styleUpdater.highlight(pos);
        	}
        });
        this.textPane.addMouseListener( new MouseAdapter() {
        	@Override
        	public void mouseExited( MouseEvent e ){
        		styleUpdater.reset();
        	}
        });
    }

    private void setKeyBindings( JComponent comp ){
    	InputMap im = comp.getInputMap();
    	im.put(KeyStroke.getKeyStroke("DOWN"), "selectNext");
    	im.put(KeyStroke.getKeyStroke("UP"), "selectPrevious");
    	im.put(KeyStroke.getKeyStroke("ENTER"), "open");
    	
    	ActionMap am = comp.getActionMap();
    	am.put("selectNext", nextEventAction);
    	am.put("selectPrevious", previousEventAction);
    	am.put("open", openEventAction);
    }
    
	public void clear() {
		if (this.testConsole != null) {
			this.testConsole.clear();
		}
	}

    /**
     * Returns the quick-fix actions of the recorded event, or null when no event is recorded.
     */
    public Action[] getConsoleActions() {
        if ( consoleEvent != null ) {            
            return this.consoleEvent.getSupportedQuickFixActions(window, workspace);
        }
        
        return null;
    }

    public Action getConsoleDefaultAction() {
        if ( consoleEvent != null ) {
            return this.consoleEvent.getConsoleDefaultAction(window, workspace);
        }
        
        return null;
    }
	/**
	 * Converts a point in text pane coordinates to one relative to the visible viewport. Example:
	 * p at (50, 300) with the view scrolled to (0, 200) gives (50, 100).
	 */
	public Point getScreenCoordinate(Point p){
		Point vp = ePane.getViewport().getViewPosition();
		return new Point(p.x-vp.x, p.y-vp.y);
	}

    private TestConsole getTestConsole() {
        return this.testConsole;
    }

    public GHTextPane getTextPane() {
        return this.textPane;
    }

    public boolean isConsoleActionCleared() {
    	TestConsole tc = getTestConsole();
        if(tc!=null && tc.getConsoleEventCount()==1){
        	//all consoles have the default console 'clear' event
        	return true;
        }
        return false;
    }

    public boolean isScrollLock(){
        return scrollLock;
    }

	@Override
	public void jobPhaseChanged(ILaunch job, JobState currentState, JobPhase previousPhase, JobPhase currentPhase) {
	    String text=null;
		// COMPLETED shows the terminated message, PENDING leaves the label as it is, and every
		// other phase shows the job name.
		if(currentPhase == JobPhase.COMPLETED){
			text = MessageFormat.format(GHMessages.ConsolePanel_terminated,job.getName());
		}else if(currentPhase != JobPhase.PENDING){
			text=job.getName();
		}
		if(text!=null){
			final String t = text;
			// The label is changed on the Swing event thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					taskName.setText(t);
				}
			});
		}
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		// do nothing,
	}

	@Override
	public void outputChanged(ConsoleEvent event) {
    	// If the console now holds a different document from the one the pane shows, the pane is
    	// switched to it before scrolling.
    	Document newDoc = getTestConsole().getDocument();
    	Document oldDoc = textPane.getDocument();
    	if ( newDoc != oldDoc ) {
    		textPane.setDocument(newDoc);
    	}
        
        if ( !this.scrollLock) {
            scrollToBottom();
        }
	}

	public void setScrollLock(boolean scrollLock) {
        this.scrollLock = scrollLock;
    }

    /**
     * @return The resourceID for the currently selected resource id. Can return null if consle not present.
     */
	public String getResourceID() {
		return this.resourceID;
	}
	
    /**
     * The order of steps matters. The old console's view position is saved in a runnable queued
     * before the one that applies the new console's position. invokeLater runs them in queue
     * order, so the saved value is still the old view.
     */
    public void setState(final TestConsole newConsole, final String resourceID) {
        this.resourceID = resourceID;
        if (testConsole != null) {
        	// Clears the hover highlight while the old document is still in the pane.
        	styleUpdater.reset();
            this.testConsole.removeConsoleListener(this);
            // remember the view position on the console being replaced
            final TestConsole oldConsole = this.testConsole;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                	oldConsole.setViewPosition(ePane.getViewport().getViewPosition());
                }
            });
        }

        if ( newConsole != null ) {
        	testConsole = newConsole;
        	this.textPane.setBackground(Color.white);
            getTestConsole().addConsoleListener(this);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                	TestConsole tc = getTestConsole();
                	// dispose may have set testConsole to null before this runs; in that case the
                	// pane is blanked.
                	if ( tc != null ) {
                		Document newDoc = tc.getDocument();
                    	Document oldDoc = textPane.getDocument();
                    	if ( newDoc != oldDoc ) {
                    		textPane.setDocument(newDoc);
                    	}
                        // Restores the position at which this console was last viewed, as saved
                        // when it was swapped out.
                        ePane.getViewport().setViewPosition(getTestConsole().getViewPosition());
                	}
                	else {
                		setEmpty();
                	}
                }
            });
        }
        else {
        	setEmpty();
        }
    }

    /**
	 * Layout GUI
	 */
	private void layoutGUI() {
		ePane = new JScrollPane(textPane);
		textPane.setBackground(getBackground());
		textPane.setEditable(false);
		textPane.setWordWrap(false);
		textPane.setAutoscrolls(true);
		// The vertical bar is always shown, and both bars scroll 20 pixels per unit step.
		ePane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		ePane.setBorder(BorderFactory.createEmptyBorder());
		ePane.setAutoscrolls(true);
		ePane.getVerticalScrollBar().setUnitIncrement(20);
		ePane.getHorizontalScrollBar().setUnitIncrement(20);

		textPane.setBorder(BorderFactory.createEmptyBorder());

		JPanel topPanel = new JPanel(new BorderLayout());
		taskName.setFont(new Font("System", Font.PLAIN, LookAndFeelPreferences.getProportionalFontSize()));
		// Console text uses the monospaced font preference so that columns line up.
		textPane.setFont(new Font(LookAndFeelPreferences.getMonospacedFontPref(), Font.PLAIN, LookAndFeelPreferences.getMonospaceFontSize()));
		topPanel.add(taskName, BorderLayout.WEST);

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEtchedBorder());

		add(topPanel, BorderLayout.NORTH);
		add(ePane, BorderLayout.CENTER);
	}

    private void scrollToBottom() {
        // Placing the caret at the document length moves the pane to the end of the output.
        this.textPane.setCaretPosition(this.textPane.getDocument().getLength());
    }

	private void setEmpty() {
    	this.textPane.setBackground(getBackground());
    	this.textPane.setText("");
    	this.taskName.setText("");
	}
	
    /**
     * Disposes the console rather than only detaching from it, and blanks the pane later on the
     * event thread. A second call does nothing because testConsole is then null.
     */
    public void dispose() {
        if(this.testConsole!=null){
            this.testConsole.removeConsoleListener(this);
            this.testConsole.dispose();
            this.testConsole = null;
            consoleEvent = null;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                	setEmpty();
                }
            });
        }
    }

	public void moveSelectionDown() {
		if ( this.testConsole != null ) {
			// The next position is found from the recorded event. Highlighting that position
			// updates consoleEvent, so repeated presses step from event to event, and moving the
			// caret brings the event into view.
			int pos = this.testConsole.getNextEventsStartPosition(this.consoleEvent);
			styleUpdater.highlight(pos);
			this.textPane.setCaretPosition(pos);
		}
	}

	public void moveSelectionUp() {
		if ( this.testConsole != null ) {
			// Mirror of moveSelectionDown, stepping to the previous event instead.
			int pos = this.testConsole.getPreviousEventStartPosition(this.consoleEvent);
			styleUpdater.highlight(pos);
			this.textPane.setCaretPosition(pos);
		}
	}
}
