/*
 * Shows a modal dialog where the user pastes a link and returns the parsed DeepLink, or null if no
 * link was accepted. getDeepLink builds the dialog, centres it and shows it. Because the dialog is
 * modal, setVisible(true) returns only after Open or Cancel hides it, and then the link field is
 * read. While the user types, a document listener turns Open on or off by checking the trimmed
 * text with DeepLink.looksLikeGHTesterDeepLink. Open parses the text and closes the dialog; if
 * parsing fails, it shows a warning and leaves the dialog open.
 */
package com.talnoro.ghTester.link;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DeepLinkInputDialog extends JDialog{
	
	private final JButton openButton = new JButton(GHMessages.DeepLinkInputDialog_open);
	private final JButton cancelButton = new JButton(GHMessages.DeepLinkInputDialog_cancel);
	private final JTextArea linkInputTextArea = new JTextArea( "", 8, 60 );
	/**
	 * Set only by a successful parse in the Open handler. Cancel, or closing the window, leaves it
	 * null, so getDeepLink returns null.
	 */
	private DeepLink link = null;
	
	private DeepLinkInputDialog(JComponent parent) {
		// DEFAULT_MODALITY_TYPE makes the dialog modal, which is what lets getDeepLink block on
		// setVisible and then read link.
		super(GeneralGUIUtils.getWindowForParent(parent), DEFAULT_MODALITY_TYPE);
		
		setTitle(GHMessages.DeepLinkInputDialog_ibmRITLinkURL);
		// The content is built before pack so that pack can size the dialog from the preferred
		// sizes, including the 8-row by 60-column text area.
		setContentPane(getContent());
		addActionListeners();
		pack();
    }
	
	/*
	 * ---------------------------------Private methods-------------------------------------------------------------------- 
	 */
	
	private void validateURLAndUpdateButtonState() {
		// Only trimmed text is checked here, so leading or trailing whitespace does not disable
		// Open; the Open handler passes the raw text to DeepLink.valueOf.
		String encodedString = linkInputTextArea.getText();
		if(encodedString != null)
		{
			encodedString = encodedString.trim();
			openButton.setEnabled(DeepLink.looksLikeGHTesterDeepLink(encodedString));
		}
	}
	
	private void addActionListeners()
	{
		// All three document callbacks revalidate, so any insert, removal or attribute change
		// updates the Open button at once.
		linkInputTextArea.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				validateURLAndUpdateButtonState();
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				validateURLAndUpdateButtonState();
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				validateURLAndUpdateButtonState();
            }
        });

		openButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				try {
					// If valueOf throws ParseException, link keeps its previous value and the
					// dialog stays visible so the user can correct the text.
					link = DeepLink.valueOf(linkInputTextArea.getText());
					dispose();
					setVisible(false);
				} catch (ParseException parseException) {
					GeneralGUIUtils.showWarning(
							MessageFormat.format(GHMessages.DeepLinkInputDialog_suppliedRIT, parseException.getMessage()), 
							DeepLinkInputDialog.this);
				}
				
			}
		});
		
		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Cleared explicitly so that Cancel always yields null from getDeepLink.
				link = null;
				dispose();
				setVisible(false);
			}
		});
	}
	
	/*
	 * ---------------------------------GUI setup stuff-------------------------------------------------------------------- 
	 */
	

	private Container getContent()
	{
		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());

		// Banner
		BannerPanel bannerPanel = new BannerPanel.BannerBuilder().title(GHMessages.DeepLinkInputDialog_openRITLinkURL).text(GHMessages.DeepLinkInputDialog_enterParseURL).build();

		// Central panel with textArea
		double[][] size = 
		{
			{TableLayout.FILL}, 
			{TableLayout.PREFERRED, 5, TableLayout.FILL}
		};
		JPanel centralPanel = new JPanel(new TableLayout(size));
		centralPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		centralPanel.add(new JLabel(GHMessages.DeepLinkInputDialog_url), "0,0");
		
		linkInputTextArea.setLineWrap(true);
		linkInputTextArea.setWrapStyleWord(false);
		linkInputTextArea.selectAll();
		JScrollPane scrollableTextArea = new JScrollPane(linkInputTextArea);
		centralPanel.add(scrollableTextArea, "0,2");

		JPanel openCancelButtons = new JPanel();
		openCancelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		// Open starts disabled because the text area starts empty and the listener runs only after
		// an edit.
		openButton.setEnabled(false);

		openCancelButtons.add(openButton);
		openCancelButtons.add(cancelButton);

		JPanel buttons = new JPanel();
		buttons.setLayout(new BorderLayout());
		buttons.add(openCancelButtons, BorderLayout.EAST);

		content.add(bannerPanel, BorderLayout.NORTH);
		content.add(centralPanel, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		return content;
	}
	
	/*
	 * ---------------------------------Static factory-------------------------------------------------------------------- 
	 */
	
	public static DeepLink getDeepLink(JComponent parent)
	{
		DeepLinkInputDialog dialog = new DeepLinkInputDialog(parent);
		
		GeneralGUIUtils.centreOnScreen( dialog );
		// Blocks here until the Open or Cancel handler hides the dialog.
		dialog.setVisible(true);
		
		return dialog.link;
	}
}
