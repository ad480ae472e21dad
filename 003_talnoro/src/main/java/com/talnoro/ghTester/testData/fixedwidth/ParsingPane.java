/*
 * Collects column-definition text from the user for the import in FixedWidthPanel. saveState
 * builds a dialog around a 25-row, 50-column text area with a popup Paste menu and shows it
 * centred on the parent's frame. Once setVisible returns, it hands back the entered text as a
 * StringReader, or null when the dialog was cancelled.
 */
package com.talnoro.ghTester.testData.fixedwidth;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.PopupAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.Reader;
import java.io.StringReader;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.TransferHandler;

public class ParsingPane
{
    public ParsingPane()
    {
    }

    public Reader saveState(final Component parent)
    {
        final GHGenericDialog dialog = new
        GHGenericDialog(JOptionPane.getFrameForComponent(parent),
                        GHMessages.ParsingPane_importConfig,
                        GHGenericDialog.OK_CANCEL,
                        true);
        
        final JTextArea jta = new JTextArea();
        jta.setRows(25);
        jta.setColumns(50);
        jta.addMouseListener(new PopupAdapter() 
		{
			protected void popupPressed(MouseEvent e)
			{
				X_showMenu(e, jta);
			}
		});
        
        JPanel textPanel = new JPanel(new BorderLayout());
		textPanel.add(new JScrollPane(jta), BorderLayout.CENTER);
		textPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        dialog.getContentPane().add(textPanel, BorderLayout.CENTER);
        dialog.pack();
        GeneralGUIUtils.centreOnParent(dialog, JOptionPane.getFrameForComponent(parent));
        dialog.setVisible(true);

        return (!dialog.wasCancelled() ? new StringReader(jta.getText()) : null);
    }
    
    private void X_showMenu(MouseEvent e, final JTextArea jta) 
    {
        // The popup menu of a JMenu serves as the context menu, holding a single Paste item.
        JMenu menu = new JMenu();
        JMenuItem paste = new JMenuItem(GHMessages.ParsingPane_paste);
        menu.add(paste);
        paste.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent e) 
			{
				// TransferHandler's paste action pastes into the component that is the event's
				// source, so the source is changed from the menu item to the text area first.
				e.setSource(jta);
				TransferHandler.getPasteAction().actionPerformed(e);
			}
        }); 
        
        // Shown at the mouse position inside the text area.
        menu.getPopupMenu().show(jta, e.getX(), e.getY());
	}
}
