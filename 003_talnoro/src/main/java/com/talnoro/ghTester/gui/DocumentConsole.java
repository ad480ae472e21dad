package com.talnoro.ghTester.gui;

import com.talnoro.common.laf.LookAndFeelPreferences;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.system.console.AbstractConsole;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.preferences.WorkspacePreferencesEvent;
import com.talnoro.preferences.WorkspacePreferencesListener;
import com.talnoro.utils.datetime.UiDateTimeFormatterSettings;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Color;
import java.text.Format;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Queue;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.commons.lang.StringUtils;

/**
 * Console that renders ConsoleEvents into a Swing styled document. write may be called from any
 * thread; rendering is queued and drained on the event dispatch thread. Each event is indexed by
 * the document offset where its text starts.
 */
public class DocumentConsole extends AbstractConsole implements WorkspacePreferencesListener {
    private static final String CONSOLE_TRIM_PROPERTY = "com.talnoro.ghTester.gui.console.trim";
    /**
     * Combining long stroke overlay (U+0336); text to be struck through carries this marker after
     * each struck character.
     */
    private static final char STRIKE_THROUGH_MARKER = '\u0336';


    private final Runnable clearDocumentRunnable = new Runnable() {
        @Override
        public void run() {
            clearDocument( true );
        }
    };
    /**
     * Drains the queue on the event dispatch thread. The flag is cleared in the same locked step
     * that finds the queue empty. A concurrent enqueue therefore either sees the flag still set
     * and gets polled here, or sees it cleared and schedules a new drain. Work runs outside the
     * lock so writers are not held up by document updates.
     */
    private final Runnable processAllWorkInQueue = new Runnable() {
        @Override
        public void run() {

            while (true) {
                Runnable work;
                synchronized( renderQueueScheduledLock) {
                    work = renderQueue.poll();
                    if( work == null ) {
                        queueWillBeProcessed = false;
                        return;
                    }
                }
                work.run();
            }
        }
    };
    private final Object renderQueueScheduledLock = new Object();
    private final Queue<Runnable> renderQueue = new LinkedList<>();
    /**
     * Both fields are guarded by renderQueueScheduledLock.
     */
    private boolean queueWillBeProcessed = false;
    private int sumOfAllStringsQueued = 0;

	private static final boolean TRIM_OUTPUT;
    private static final int TRIM_AT_SIZE;

	static {
	    boolean trim = false;
	    int trimAtSize = 300000;

        final String strTrim = System.getProperty(CONSOLE_TRIM_PROPERTY);
		if (strTrim != null) {
		    trim = Boolean.parseBoolean(strTrim);
			if (!trim && !"false".equalsIgnoreCase(strTrim)) {
				try {
                    trimAtSize = Integer.parseInt(strTrim);
                    trim = true;
				} catch (final NumberFormatException e) {
					Logger.getLogger(DocumentConsole.class.getName()).warning("Value specified for " + CONSOLE_TRIM_PROPERTY + " (" + strTrim + ") is not valid.  Should be true, false or a number.  Output will not be trimmed.");
				}
			}
		}
		TRIM_OUTPUT = trim;
        TRIM_AT_SIZE = trimAtSize;
	}

	private  ErrorFormat error = new ErrorFormat();
	private  InformationFormat information = new InformationFormat();
	private  WarningFormat warning = new WarningFormat();
	private  SuccessFormat success = new SuccessFormat();
	private final DefaultStyledDocument document;
	/**
	 * Keyed by the paragraph start offset of each event's first line; the tree keeps keys in
	 * document order for index-based navigation.
	 */
	private final NavigableMap<Integer, ConsoleEvent> contextMap = new TreeMap<>();

	public DocumentConsole( final DefaultStyledDocument document) {
		this.document = document;
		WorkspacePreferences.getInstance().addWorkspacePreferencesListener(this);
	}

	/**
	 * Rebuilt so later writes pick up changed colours and fonts; text already in the document
	 * keeps its old attributes.
	 */
	public void preferencesChanged(final WorkspacePreferencesEvent event) {
		error = new ErrorFormat();
		information = new InformationFormat();
		warning = new WarningFormat();
		success = new SuccessFormat();
	}

	public Document getDocument() {
		return document;
	}

	public void clear() {
		clear(true);
	}

	/**
	 * With clearConsole false only the event index is dropped and the text stays. Off the dispatch
	 * thread this blocks until the clear has run. Any failure of invokeAndWait sets the thread's
	 * interrupt status after listeners have been told.
	 */
	public void clear(final boolean clearConsole) {
		if( document != null ){
		    boolean interrupted = false;
			if( SwingUtilities.isEventDispatchThread() ){
				clearDocument(clearConsole);
			}else{
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
                        public void run() {
							clearDocument(clearConsole);
						}
					});
				} catch (final Exception e) {
				    interrupted = true;
				}
			}

			fireOutputChanged( null );

            if (interrupted) {
                Thread.currentThread().interrupt();
            }
		}
	}

	@Override
	public void dispose(){
		WorkspacePreferences.getInstance().removeWorkspacePreferencesListener(this);
        removeAllListeners();
        clearDocument(true);
	}

	/**
	 * Get the console event at a specified position. If the position is not a
	 * string start then the position is that of the first preceeding string.
	 *
	 * @param pos
	 *            the position in the document
	 * @return the context for string containg the position, null of no message
	 *         there.
	 */
	public ConsoleEvent getConsoleEvent(int pos) {
		if (contextMap.isEmpty()) {
			return null;
		}
		// Normalises to the paragraph start, then takes the nearest event starting at or before
		// it, so continuation lines map to the event they belong to.
		pos = document.getParagraphElement(pos).getStartOffset();

		final Map.Entry<Integer, ConsoleEvent> entry = contextMap.floorEntry(pos);
		return entry == null ? null : entry.getValue();
	}

	public int getConsoleEventCount() {
		return contextMap.size();
	}

	public Iterable<ConsoleEvent> getContexts() {
		return contextMap.values();
	}

	/**
	 * Get the start position for the next set of events following the event provided.
	 * If the passed event is null or does not occur in the document the first
	 * position is returned.
	 *
	 * @return the start position for the next set of events.
	 */
	public int getNextEventsStartPosition(ConsoleEvent event) {

		// Wraps: from the last event it returns the first. Example with events at offsets 0, 40
		// and 95: the event at 95 gives 0. Needs at least one event; an empty map makes the index
		// lookup throw.
		if (event != null) {
			int currentEventPosition = this.getConsoleEventsStartPosition(event);
			if (currentEventPosition != -1) {
				int currentEventIndex = this.mapPositionToIndex(currentEventPosition);
				if (currentEventIndex < this.getConsoleEventCount() - 1) {
					return this.mapIndexToPosition(currentEventIndex + 1);
				}
			}
		}
		return this.mapIndexToPosition(0);
	}

	/**
	 * Get the start position for the previous set of events to that provided.
	 * If the passed event is null or does not occur in the document then the
	 * last position is returned.
	 *
	 * @return the start position for the previous set of events.
	 */
	public int getPreviousEventStartPosition(ConsoleEvent event) {

		if (event != null) {
			int currentEventPosition = this.getConsoleEventsStartPosition(event);
			if (currentEventPosition != -1) {
				int currentEventIndex = this.mapPositionToIndex(currentEventPosition);
				if (currentEventIndex > 0) {
					return this.mapIndexToPosition(currentEventIndex - 1);
				}
			}
		}
		// Wraps to the last event; with no events the index is -1 and the lookup throws.
		return this.mapIndexToPosition(this.getConsoleEventCount() - 1);
	}

	@Override
	protected void write( final ConsoleEvent event, final String message ) {
		if ( document != null ) {

			final Format dateFormat = UiDateTimeFormatterSettings.getInstance().getDateTimeMillisecondFormat();

			final StringBuilder rebuild = new StringBuilder("[").append(dateFormat.format(event.getTimestamp())).append("] ");
			final String label = ConsoleEventType.toLabel(event.getEventType());
			if (StringUtils.isNotBlank(label)) {
				rebuild.append("[");
				rebuild.append(label);
				rebuild.append("] ");
			}

            // split drops trailing empty strings, so a message made only of newlines gives an
            // empty array and nothing is written. An empty message still writes a header line.
            final String[] line = message == null ? new String[]{"<null>"}: message.split("\\n");
			if (line.length < 1) {
				return;
			}

			rebuild.append(line[0]);

			// Continuation lines get this fixed indent; blank ones become bare newlines without
			// it.
			final String startOfLine = "\n                          ";
			if (line.length > 1) {
				rebuild.ensureCapacity(rebuild.length() + ((line.length - 1)  * startOfLine.length()) + message.length() - line[0].length());
				for (int i = 1; i < line.length; i++) {
					if (StringUtils.isBlank(line[i])) {
	                    rebuild.append("\n");
					} else {
    					rebuild.append(startOfLine).append(line[i]);
					}
				}
			}
			rebuild.append("\n");

			final String s = rebuild.toString();

			// The document is only touched from the queued work, on the dispatch thread.
			enqueue(s.length(), new Runnable() {
                @Override
                public void run() {
    				writeToConsole(document, s, event);
                }
			});
		}
	}

    /**
     * Trimming applies when it is on and more than TRIM_AT_SIZE characters have been queued since
     * the last reset. Queued but unrendered work is then dropped, and a full clear is queued ahead
     * of this segment. The count includes text already rendered. Example: at the default 300000,
     * the write that crosses the limit is kept and the next write triggers the clear.
     */
    private void enqueue( final int segmentLength, final Runnable work ) {
        boolean schedule = false;

        synchronized( renderQueueScheduledLock ) {
            if (TRIM_OUTPUT) {
                if (sumOfAllStringsQueued > TRIM_AT_SIZE) {
                    renderQueue.clear();
                    renderQueue.offer(clearDocumentRunnable);
                    sumOfAllStringsQueued = 0;
                }
                sumOfAllStringsQueued += segmentLength;
            }

            renderQueue.offer( work );
            // Only one drain is scheduled at a time; the scheduling call itself happens outside
            // the lock.
            if( !queueWillBeProcessed ) {
                queueWillBeProcessed = true;
                schedule = true;
            }
        }

        if( schedule ) {
            // submit to display, as if the event needed to be written in order
            // to display it, it is important to called from the event dispatch thread.
            GeneralGUIUtils.executeInDispatchThreadLater( processAllWorkInQueue );
        }
    }

    /**
     * Linear scan by equals; -1 when the event is not indexed.
     */
    private int getConsoleEventsStartPosition( final ConsoleEvent event ) {
		for (final Map.Entry<Integer, ConsoleEvent> entry : contextMap.entrySet()) {
			if (event.equals(entry.getValue())) {
				return entry.getKey().intValue();
			}
		}
		return -1;
	}

	/**
	 * Copies all keys on each call; index must be within 0 to size-1.
	 */
	private int mapIndexToPosition( final int index ){
		Integer[] keyArray = contextMap.keySet().toArray(new Integer[contextMap.size()]);
		return keyArray[index];
	}

	/**
	 * A position before the first key has no floor key and yields -1.
	 */
	private int mapPositionToIndex(final int pos ){
		Integer floorKey = contextMap.floorKey(pos);
		List<Integer> eventPositions = new ArrayList<>(contextMap.keySet());
		return eventPositions.indexOf(floorKey);
	}

	/**
	 * The index entry is added before the text so its key is the offset where the text begins. On
	 * BadLocationException listeners are not notified.
	 */
	private void writeToConsole(final DefaultStyledDocument document, final String message, final ConsoleEvent event)  {
		try {
			addContextInfo(event);
			insertDecoratedStringToDocument(message, getAttributeSet(event));
			fireOutputChanged(event);
		} catch ( final BadLocationException ble ) {
			ble.printStackTrace();
		}
	}

    /**
     * This method checks a message string for occurrence of the Strike Through marker {@link #STRIKE_THROUGH_MARKER} char.
     * This char is inserted after every character in the required Strike Through string E.g. "Apply \u0336A\u0336s\u0336 \u0336i\u0336s\u0336 \u0336s\u0336t\u0336r\u0336i\u0336k\u0336e\u0336 \u0336t\u0336h\u0336r\u0336o\u0336u\u0336g\u0336h\u0336"
     * In the code below we are dealing with 2 locations...
     * i   - index in string 'message' of the first strike through marker found
     * j   - cursor position in 'message' as we are rebuilding the strike through part with marker (delimiters) removed
     *
     *
     * @param message
     * @param attrSet
     * @throws BadLocationException
     */
    private void insertDecoratedStringToDocument(String message, SimpleAttributeSet attrSet) throws BadLocationException {
        for (int i=0; i < message.length() ; i++) {
            switch (message.charAt(i)) {
                case STRIKE_THROUGH_MARKER:
                    if (i > 0) {
                        // insert preceding, un-decorated matter into 'document' before the first occurrence of strike through marker
                        document.insertString(document.getEndPosition().getOffset() - 1 // 1 is subtracted because document appends a newline so we need to insert just before this
                                             , message.substring(0, i-1)
                                             , attrSet);
                    }
                    // Now, process the first strike through
                    // The loop below rebuilds 'message' to remove marker delimiters
                    int j = i + 2;
                    String strikeThroughPart = "";
                    if (i > 0) {
                        // we need the first character of the strikeThroughPart, so we get this from preceding char before the first occurrence of STRIKE_THROUGH_MARKER
                        strikeThroughPart += message.charAt(i-1);
                    }
                    StringBuilder sb = new StringBuilder(strikeThroughPart);
                    for (; j < message.length(); j+=2) {
                        if (message.charAt(j) == STRIKE_THROUGH_MARKER) {
                            // Strip out STRIKE_THROUGH_MARKER, but keep preceding char
                            sb.append(message.charAt(j-1));
                        }
                        else {
                            break;
                        }
                    }
                    strikeThroughPart = sb.toString();

                    SimpleAttributeSet updatedAttrSet = new SimpleAttributeSet(attrSet);
                    StyleConstants.setStrikeThrough(updatedAttrSet, true);
                    document.insertString(document.getEndPosition().getOffset() - 1, strikeThroughPart, updatedAttrSet);

                    // Exclude inserted part from 'message' and reconstruct 'message' string too continue the loop
                    message = message.substring(j-1);
                    // With the loop's increment, scanning resumes at index 1 of the remaining
                    // text; index 0 is the unstruck character that ended the run.
                    i = 0;
                    break;
                default:
                    break;
            }
        }
        // Plain text after the last struck run, or the whole message when it has no marker.
        if (message.length() > 0) {
            document.insertString(document.getEndPosition().getOffset() - 1, message, attrSet);
        }
    }

    private void clearDocument( boolean clearConsole ) {
		contextMap.clear();
		if( clearConsole) {
			try {
				document.remove( document.getStartPosition().getOffset(), document.getLength());
			} catch ( final BadLocationException ble ) {
				ble.printStackTrace();
			}
		}
	}

	/**
	 * Categories other than success, error and warning render as information.
	 */
	private SimpleAttributeSet getAttributeSet(final ConsoleEvent context ){
		switch (context.getCategory() ){
		case SUCCESS:
			return success;
		case ERROR:
			return error;
		case WARNING:
			return warning;
		default:
			return information;
		}
	}

	private void addContextInfo(final ConsoleEvent msgContext)  {
		int startOffset = document.getLength();
		// Every write ends with a newline, so this is the empty last paragraph, whose start equals
		// the current length.
		startOffset = document.getParagraphElement(startOffset).getStartOffset();

		final Integer key = new Integer(startOffset);
		contextMap.put(key, msgContext);
	}

	/**
	 * Each format reads font and colour preferences once when built; preferencesChanged builds new
	 * ones.
	 */
	private class SuccessFormat extends SimpleAttributeSet {
		private static final String SUCCESS_COLOR_PREFERENCE = "Workspace.consoleSuccessColor";
		private static final long serialVersionUID = 1L;

		public SuccessFormat() {
			super();
			StyleConstants.setFontSize(this, LookAndFeelPreferences.getMonospaceFontSize());
			StyleConstants.setFontFamily(this, LookAndFeelPreferences.getMonospacedFontPref());
			StyleConstants.setForeground(this, WorkspacePreferences.getInstance().getColourPreference(SUCCESS_COLOR_PREFERENCE, Color.green.darker()));
		}
	}

	private class ErrorFormat extends SimpleAttributeSet {
		private static final String ERROR_COLOR_PREFERENCE = "Workspace.consoleErrorColor";
		private static final long serialVersionUID = 1L;

		public ErrorFormat() {
			super();
			StyleConstants.setFontSize(this, LookAndFeelPreferences.getMonospaceFontSize());
			StyleConstants.setFontFamily(this, LookAndFeelPreferences.getMonospacedFontPref());
			StyleConstants.setForeground(this, WorkspacePreferences.getInstance().getColourPreference(ERROR_COLOR_PREFERENCE, Color.red));
		}
	}

	private class WarningFormat extends SimpleAttributeSet {
		private static final String WARNING_COLOR_PREFERENCE = "Workspace.consoleWarningColor";
		private static final long serialVersionUID = 1L;

		public WarningFormat() {
			super();
			StyleConstants.setFontSize(this, LookAndFeelPreferences.getMonospaceFontSize());
			StyleConstants.setFontFamily(this, LookAndFeelPreferences.getMonospacedFontPref());
			StyleConstants.setForeground(this, WorkspacePreferences.getInstance().getColourPreference(WARNING_COLOR_PREFERENCE, Color.orange));
		}
	}

	private class InformationFormat extends SimpleAttributeSet {
		private static final String INFO_COLOR_PREFERENCE = "Workspace.consoleInfoColor";
		private static final long serialVersionUID = 1L;

		public InformationFormat() {
			super();
			StyleConstants.setFontSize(this, LookAndFeelPreferences.getMonospaceFontSize());
			StyleConstants.setFontFamily(this, LookAndFeelPreferences.getMonospacedFontPref());
			StyleConstants.setForeground(this, WorkspacePreferences.getInstance().getColourPreference(INFO_COLOR_PREFERENCE, Color.blue));
		}
	}
}
