/*
 * Shows a dialog with a large text area where column definitions can be typed or pasted, and hands
 * the text back as a Reader once the dialog is confirmed. The result is read right after
 * setVisible returns: a StringReader over the text, or null when the dialog was cancelled. A
 * right-click menu offers paste into the text area.
 */
package com.talnoro.ghTester.datasource.fixedwidth;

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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.TransferHandler;

public class ParsingPane {

    public Reader saveState(Component parent) {
        
        GHGenericDialog dialog = new GHGenericDialog(GeneralGUIUtils.getWindowForParent(parent) , GHMessages.ParsingPane_importConfig, GHGenericDialog.OK_CANCEL, true);
        
        final JTextArea jta = new JTextArea();
        // 25 rows by 50 columns set the area's preferred size before pack.
        jta.setRows(25);
        jta.setColumns(50);
        jta.addMouseListener(new PopupAdapter() {
            @Override
            protected void popupPressed(MouseEvent e) {
                X_showMenu(e, jta);
            }
            
        });
        
        JPanel textPanel = new JPanel(new BorderLayout());
        textPanel.add(new JScrollPane(jta), BorderLayout.CENTER);
        textPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        dialog.getContentPane().add(textPanel, BorderLayout.CENTER);
        dialog.pack();
        // Positioned after pack so centring uses the final dialog size.
        GeneralGUIUtils.centreOnParent(dialog, GeneralGUIUtils.getWindowForParent(parent));
        
        dialog.setVisible(true);
        
        if (!dialog.wasCancelled()) {
            return new StringReader(jta.getText());
        } else {
            return null;
        }
    }

    private void X_showMenu(MouseEvent e, final JTextArea jta) {
        JMenu menu = new JMenu();
        JMenuItem paste = new JMenuItem(GHMessages.ParsingPane_paste);
        menu.add(paste);
        paste.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The paste action pastes into the event's source component, so the source is
                // switched from the menu item to the text area.
                e.setSource(jta);
                TransferHandler.getPasteAction().actionPerformed(e);
            }
        });
        
        // Only the menu's popup part is shown, at the click point within the text area.
        menu.getPopupMenu().show(jta, e.getX(), e.getY());
    }
}
