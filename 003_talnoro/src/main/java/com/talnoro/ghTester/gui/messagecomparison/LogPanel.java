/*
 * Shows the text result of a message comparison in a read-only, scrollable styled text pane. The
 * text is either one plain message in an error, status or success colour, or a list of per-field
 * difference lines. Difference lines go into one lazily built document that holds a style for each
 * comparator state, and the inner context manager maps each line's start offset to its descriptor.
 * Moving the mouse underlines and bolds the mapped line under the pointer, a left click selects
 * that line's node in its table, and a popup menu offers copying. Each log call resets the context
 * manager before swapping documents, so old offsets and highlights are never applied to new text.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.common.laf.LookAndFeelPreferences;
import com.talnoro.ghTester.gui.workspace.preferences.ComparatorColourPreference;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.swing.ui.GHTextPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Panel that contains the text logs of a message comparison.
 */
abstract class LogPanel extends JPanel implements SelectionListener {
	
	/** The pane that the log messages are rendered to */
	private final GHTextPane m_logPane;
	private final LogStyleFactory m_factory;
	private final ComparatorNodeStateFactory m_stateFactory;
	
	/**
	 * Built once on first use by getErrorStateDocument and reused for every later list of
	 * differences; its colours are read from preferences only at that time.
	 */
	private StyledDocument m_errorStateDocument = null;
	
	private static final String DEFAULT_ERROR_STATE_STYLE_ID = "DefaultErrorStateStyle";
	/**
	 * Combining overlay character that follows the character it strikes out;
	 * insertDecoratedStringToDocument turns each such pair into struck-through text.
	 */
	private static final char STRIKE_THROUGH_MARKER = '\u0336';
	
	private final DocumentContextManager m_contextManager = new DocumentContextManager();
	
	/**
	 * The fields must be set before build() runs, because build() reads the factory and the pane.
	 */
	LogPanel(ComparatorNodeStateFactory stateFactory){
		super(new BorderLayout());
		m_logPane = new GHTextPane();
		m_factory = LogStyleFactory.getInstance();
		m_stateFactory = stateFactory;
		build();
	}
	
	
	/**
	 * Send the supplied string out to the console 
	 * @param str
	 */
	void logErrors(String str){
		// The descriptor map holds offsets into the error-state document, so it is cleared before
		// a plain document replaces that document.
		m_contextManager.reset();
		m_logPane.setStyledDocument(new DefaultStyledDocument(
				m_factory.createErrorStyle()));
		m_logPane.setText(str);		
	}
	
	void logStateErrors(List<DifferenceDescriptor> descriptors) {
		
		m_contextManager.reset();
		StyledDocument doc = getErrorStateDocument();
		
		m_logPane.setStyledDocument(doc);
		
		try {
			// The cached document is cleared here because it is reused across calls.
			doc.remove(0, doc.getLength());
		} catch (BadLocationException e) {
			// unlikely
		}
		
		for(DifferenceDescriptor desc : descriptors){
			try {
				// The mapping is recorded before the insert, so the key is the offset where this
				// descriptor's line will begin.
				m_contextManager.addDescriptorMapping(doc, desc);
				String desc_message = desc.getErrorMessage();
				insertDecoratedStringToDocument(doc, desc_message + '\n', getDocStyle(doc, desc.getState()));
			} catch (BadLocationException e) {
				// if it fails to insert the text for us terribly sad
				// but we shouldn't let this stop us trying to do the others
				continue;
			}
		}
		
		// Scrolls back to the first line after appending.
		m_logPane.setCaretPosition(0);
		
	}
	
	/**
	 * Send the supplied string out to the console 
	 * @param str
	 */
	void logStatus(String str){
		m_contextManager.reset();
		m_logPane.setStyledDocument(new DefaultStyledDocument(
				m_factory.createDefaultStyle()));
		m_logPane.setText(str);
	
	}
	
	/**
	 * Send the supplied string out to the console 
	 * @param str
	 */
	void logSuccess(String str){
		m_contextManager.reset();
		m_logPane.setStyledDocument(new DefaultStyledDocument(
				m_factory.createSuccessStyle()));
		m_logPane.setText(str);
	}
	
	/**
	 * Clears out the pane
	 */
	void clear(){
		// Clears whichever document is current and leaves the context manager as it is.
		m_logPane.setText(null);
	}
	
	private void insertDecoratedStringToDocument(StyledDocument document, String message, AttributeSet attrSet) throws BadLocationException{
	
		int i = 0;
		while(i < message.length()){
			switch(message.charAt(i)){
				case STRIKE_THROUGH_MARKER: //strike through character
					
					if(i > 0){
						// Offset end-1 is the document length, so every insert in this method
						// appends.
						document.insertString(document.getEndPosition().getOffset() - 1, message.substring(0, i-1), attrSet);
					}
					
					int j = i + 2;
					
					String strikeThroughPart = "";
					
					if(i > 0){
						strikeThroughPart += message.charAt(i-1); // we found our character to strike through.  It's before the strike
						// example: '2ound the wall'
					}
				
					StringBuilder sb = new StringBuilder(strikeThroughPart);
					
					// Marker characters sit at every second index inside a struck run, so j steps
					// by two and takes the character just before each marker.
					while(j < message.length() && message.charAt(j) == STRIKE_THROUGH_MARKER){
						sb.append(message.charAt(j-1)); // in the example the second character will be 'u' since we have multiple overstrikes
						j += 2;
					}
			
					strikeThroughPart = sb.toString();
					
					SimpleAttributeSet updatedAttrSet = new SimpleAttributeSet(attrSet);
					StyleConstants.setStrikeThrough(updatedAttrSet, true);
					document.insertString(document.getEndPosition().getOffset() - 1, strikeThroughPart, updatedAttrSet);
			
					// j-1 is the first character after the last struck pair; in the example this
					// is "de", where j is 6.
					message = message.substring(j-1); // in the example this will be 'nd the wall'
					// i is reset to 0 and then raised to 1 by the i++ below, so the first
					// character of the remaining text is not tested for a marker.
					i = 0;
					break;
				default:
					break;
			}
			i++;
		}
		
		// catch any remaining text
		if(message.length() > 0){
			document.insertString(document.getEndPosition().getOffset() - 1, message, attrSet);
		}
		
		
	}
	
	private void build(){
		
		m_logPane.addMouseMotionListener(new MouseMotionAdapter(){
			@Override
			public void mouseMoved(MouseEvent e){
				// Converts the pointer position to a document offset; only a change of paragraph
				// alters the highlight.
				m_contextManager.highlight(m_logPane.viewToModel(e.getPoint()));
			}
		});
		
		m_logPane.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseExited(MouseEvent e){
				m_contextManager.resetHighlighting();
			}
			
			@Override
			public void mouseClicked(MouseEvent e){
				if(e.getButton() == MouseEvent.BUTTON1){
					m_contextManager.selectNodeFromDifference();
				}
			}
			
			@Override
			public void mousePressed(MouseEvent e){
				// isPopupTrigger is tested on both press and release because platforms differ on
				// which of the two events opens a popup menu.
				maybeShowPopup(e);
			}
			
			@Override
			public void mouseReleased(MouseEvent e){
				maybeShowPopup(e);
			}
			
			private void maybeShowPopup(MouseEvent e){
				if (e.isPopupTrigger()) {
					JPopupMenu popup = createPopupMenu();
					popup.show(e.getComponent(),
							e.getX(), e.getY());
				}
			}
			
		});
		
		// mandate all these properties for now
		m_logPane.setEditable(false);
		m_logPane.setWordWrap(isWordWrap());
		m_logPane.setStyledDocument(new DefaultStyledDocument(m_factory.createDefaultStyle()));

		JScrollPane sp = new JScrollPane(m_logPane);
		
		add(sp);
	}


	/**
	 * A system property, when set, overrides the workspace toggle preference. Both are parsed with
	 * Boolean.valueOf, so only "true" in any case turns wrapping on, and the default is off.
	 */
	private boolean isWordWrap() {
		String value = System.getProperty("com.talnoro.ghtester.consolewrap");
		if (value == null) {
			return Boolean.valueOf(WorkspacePreferences.getInstance().getPreference("ToggleConsoleWrapActionselection", Boolean.FALSE.toString()));
		}
		
		return Boolean.valueOf(value);
	}
	
	private StyledDocument getErrorStateDocument(){
		
		if(m_errorStateDocument == null){
			
			// using specific colours here since we can't be sure what the basic 'white' background and 'black' foreground will be on all platforms.
			// therefore we choose specific colours for these so that even if default background is 'green' instead of 'white' we won't have green text on a green background for example.
			m_errorStateDocument = new DefaultStyledDocument();
			ComparatorNodeState[] states = m_stateFactory.getAllStates();
			
			String monospace = LookAndFeelPreferences.getMonospacedFontPref();
			
			for(ComparatorNodeState state : states){
			
				Color color = WorkspacePreferences.getInstance().getColourPreference(state.getColourPreference().getPreferenceKey(), state.getColourPreference().getDefaultColor());
				
				// Each state gets a style named after its colour preference enum, with black text
				// on the state's colour in a 12 point monospaced font; getDocStyle looks styles up
				// by these names.
				m_factory.createStyleForDocument(m_errorStateDocument, state.getColourPreference().name(), Color.BLACK, color, monospace, 12);
			}
			
			// Fallback style for descriptors whose state matches none of the checks in
			// getDocStyle.
			Color color = WorkspacePreferences.getInstance().getColourPreference("Workspace.consoleErrorColor", Color.RED);
			
			m_factory.createStyleForDocument(m_errorStateDocument, DEFAULT_ERROR_STATE_STYLE_ID, Color.BLACK, color, monospace, 12);
			
		}
		
		return m_errorStateDocument;
	}
	
	/**
	 * The checks run in a fixed order, so a state that is both modified and added uses the
	 * modified style. A null state, or one with none of the four flags, gets the default error
	 * style.
	 */
	private Style getDocStyle(StyledDocument doc, MergedMessageNodeState state){
		
		if(state != null){
			if(state.isModified()){
				return doc.getStyle(ComparatorColourPreference.MODIFIED_PREFERENCE.name());
			}
			
			if(state.isAdded()){
				return doc.getStyle(ComparatorColourPreference.ADDED_PREFERENCE.name());
			}
			
			if(state.isRemoved()){
				return doc.getStyle(ComparatorColourPreference.REMOVED_PREFERENCE.name());
			}
			
			if(state.isIgnored()){
				return doc.getStyle(ComparatorColourPreference.IGNORED_PREFERENCE.name());
			}
		}
			
		return doc.getStyle(DEFAULT_ERROR_STATE_STYLE_ID);
		
	}
	
	private JPopupMenu createPopupMenu() {

		JPopupMenu popup = new JPopupMenu();

		JMenuItem ccItem = new JMenuItem(GHMessages.LogPanel_copySelection);
		ccItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event)
			{
				copyToClipboard(m_logPane.getSelectedText());
			}
		});

		// Grays out "copy selection" when nothing is selected.
		if (m_logPane.getSelectionEnd() - m_logPane.getSelectionStart() < 1)
		{
			ccItem.setEnabled(false);		
		}
		
		JMenuItem caItem = new JMenuItem(GHMessages.LogPanel_copyAll);
		caItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event)
			{
				copyToClipboard(m_logPane.getText());

			}
		});

		popup.add(ccItem);
		popup.add(caItem);
		
		return popup;
	}
	
	
	private void copyToClipboard(String text){
		
		// getSelectedText returns null when there is no selection, and in that case nothing is
		// copied.
		if(text == null){
			return;
		}
		
		StringSelection transferable = new StringSelection(text);
		try {
			// getSystemClipboard or setContents can throw IllegalStateException when the clipboard
			// is unavailable; this is reported in a dialog rather than passed on.
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(transferable, transferable);
		} catch (IllegalStateException e) {
			JOptionPane.showMessageDialog(this, MessageFormat.format(GHMessages.LogPanel_thereWasAnErr, e.getMessage()), GHMessages.LogPanel_clipboardErr, JOptionPane.ERROR_MESSAGE);
			return;
		}
		
	}
	
	/**
	 * Tracks which line is under the mouse and which difference it belongs to. The state lives in
	 * the outer panel and always refers to its current document.
	 */
	private class DocumentContextManager {
		
		/**
		 * Start offset of the paragraph last passed to highlight, or -1 when none is tracked.
		 */
		private int m_start = -1;
		/**
		 * The logical style the highlighted paragraph had before highlighting, kept so it can be
		 * restored; null when nothing is highlighted.
		 */
		private Style m_savedStyle = null;
		private HashMap<Integer, DifferenceDescriptor> m_descriptorMap; // start offset to DifferenceDescriptor mapping.
		private DifferenceDescriptor m_currentDescriptor;
		
		public void highlight(int pos) {
			
			DefaultStyledDocument d = (DefaultStyledDocument) m_logPane.getDocument();
			
			if(d.getLength() == 0){
				return;
			}
			
			Element paragraph = d.getParagraphElement(pos);

			// Does nothing while the pointer stays in the same paragraph, so the style is not
			// replaced on every mouse move.
			if (paragraph.getStartOffset() != m_start) {
				
				if (m_savedStyle != null) {
					// Restores the previously highlighted paragraph before another is highlighted.
					d.setLogicalStyle(m_start, m_savedStyle);
				}
				
				m_currentDescriptor = getDescriptorAtPosition(pos);
				
				if(m_currentDescriptor != null){
					m_savedStyle = d.getLogicalStyle(pos);
					// A copy of the original style is changed, so the saved style stays unchanged
					// for the restore.
					Style newStyle = (Style) m_savedStyle.copyAttributes();
					StyleConstants.setUnderline(newStyle, true);
					StyleConstants.setBold(newStyle, true);
					d.setLogicalStyle(pos, newStyle);
				} else {
					m_savedStyle = null;
				}
				
				// Updated even when no descriptor matches, so that unmapped lines also stop
				// repeated lookups.
				m_start = paragraph.getStartOffset();
			} 

			return;
		}
		
		public void selectNodeFromDifference(){
			
			if(m_currentDescriptor == null){
				return;
			}
			
			// Uses the descriptor found by the last highlight, so a click selects the line last
			// hovered.
			m_currentDescriptor.getTable().setSelectedNode(m_currentDescriptor.getNode());
		}
		
		public void resetHighlighting(){
			if (m_savedStyle != null) {
				((DefaultStyledDocument) m_logPane.getDocument()).setLogicalStyle(m_start, m_savedStyle);
				m_savedStyle = null;
				// m_start stays unchanged when no style was saved.
				m_start = -1;
			}
		}
		
		public void reset(){
			resetHighlighting();
			if(m_descriptorMap != null){
				m_descriptorMap.clear();
			}
			m_currentDescriptor = null;
		}
		
		public void addDescriptorMapping(StyledDocument document, DifferenceDescriptor descriptor){
			
			int startOffset = document.getLength();
			// Because each inserted line ends with a newline, the length points into the empty
			// last paragraph. After "abc\n" the length is 4, and the paragraph there starts at 4,
			// where the next line goes.
			startOffset = document.getParagraphElement(startOffset).getStartOffset();
			
			Integer key = new Integer(startOffset);
			
			if(m_descriptorMap == null){
				m_descriptorMap = new HashMap<Integer, DifferenceDescriptor>();
			}
			
			m_descriptorMap.put(key, descriptor);
			
		}
		
		private DifferenceDescriptor getDescriptorAtPosition(int pos){
			
			if(m_descriptorMap == null){
				return null;
			}
			
			// Normalises any offset in a line to that line's start, so it matches the keys stored
			// by addDescriptorMapping.
			pos = ((DefaultStyledDocument) m_logPane.getDocument()).getParagraphElement(pos).getStartOffset();
			
			return m_descriptorMap.get(new Integer(pos));
			
		}
		
	}
	
}
