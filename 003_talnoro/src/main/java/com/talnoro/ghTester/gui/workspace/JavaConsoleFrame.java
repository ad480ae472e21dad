/*
 * Shows the text of a SysOutputConsole document in a GHConsole inside one shared 800x600 window.
 * showFrame builds the window on its first call, or after a close, and each call restores it from
 * a minimised state and brings it to front. Closing it hides and disposes both the console and the
 * frame, then clears the static reference so the next showFrame builds a new one.
 */
package com.talnoro.ghTester.gui.workspace;

import com.talnoro.ghTester.gui.SysOutputConsole;
import com.talnoro.utils.genericGUI.GHConsole;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * 
 * A wrapper class for the java console and ghconsole components,
 * which binds the JavaConsole to the GHConsole.
 *
 *
 */

@SuppressWarnings("serial")
public class JavaConsoleFrame extends JFrame {
    /**
     * Holds the open window, or null when none is open; reset to null by the close listener.
     */
    private static JavaConsoleFrame s_frame = null;

    /**
     * 
     * Creates a console panel
     *
     * @param sysConsole
     */
    private JavaConsoleFrame(SysOutputConsole sysConsole) {
        super("Integration Tester Java Console");
        setIconImage(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_16.png").getImage());
        // Closing is left entirely to the listener below, which also resets s_frame.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        final GHConsole console = new GHConsole(sysConsole.getDocument());

        getContentPane().setLayout(new BorderLayout());

        getContentPane().add(console, BorderLayout.CENTER);

        pack();
        // Called after pack, so it replaces the packed size with 800x600.
        this.setSize(800, 600);

        GeneralGUIUtils.centreOnParent(this, this.getParent());

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                JavaConsoleFrame.this.setVisible(false);
                console.dispose();
                dispose();
                s_frame = null;
            }
        });
    }

    /**
     * Displays the console window
     */
    public static void showFrame(SysOutputConsole console) {
        if (s_frame == null) {
            s_frame = new JavaConsoleFrame(console);
            s_frame.setVisible(true);
        }
        
        // Also runs for an already open frame, restoring it if minimised.
        s_frame.setState(JavaConsoleFrame.NORMAL);
        s_frame.toFront();
    }
    
}
