/*
 * Supplies a report view that replays the console output recorded for a selected test execution.
 * The view's body uses a card layout with two cards. One is a console panel, shown when the
 * project's result reader returns console events for the selection. The other is a blank panel,
 * shown when no events come back. A toolbar above the cards gets its buttons from a plain-text
 * capture factory. That factory reaches the console text through this view's getTextPane.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.common.gui.PlainTextContentCapture;
import com.talnoro.common.gui.PlainTextContentCaptureActionFactory;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.console.model.TestConsole;
import com.talnoro.ghTester.console.ui.ConsolePanel;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.ExecutedBaseDetails;
import com.talnoro.ghTester.results.model.ExecutedResourceDetails;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.swing.ui.GHTextPane;
import com.jidesoft.action.CommandBar;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ConsoleReportFactory implements ReportViewFactory {

    @Override
    public ReportView newInstance(GHTesterWorkspace workspace, IWorkbenchWindow window) {
        return new ReportViewExt(workspace, window);
    }

    /**
     * Acts both as the report view and as the text source for the toolbar's capture buttons.
     */
    private static final class ReportViewExt implements ReportView, PlainTextContentCapture {
        private static final String CARD_LAYOUT_CONSTAINT_NONE = "none"; //$NON-NLS-1$
        private static final String CARD_LAYOUT_CONSTAINT_CONSOLE = "console"; //$NON-NLS-1$

        private final CardLayout m_cardLayout;
        private final JPanel m_root = new JPanel();
        private final JPanel m_cardLayoutPanel;
        private final Project m_project;
        private final ConsolePanel m_consolePanel;
        private final JPanel m_blankPanel = new JPanel();
        /**
         * Field initializers have already created m_root and m_blankPanel; the console panel and
         * card panel must be assigned before X_buildComponents adds them.
         */
        public ReportViewExt(GHTesterWorkspace workspace, IWorkbenchWindow window) {
            m_project = workspace.getProject();
            m_consolePanel = new ConsolePanel(workspace, window);
            m_cardLayout = new CardLayout();
            m_cardLayoutPanel = new JPanel(m_cardLayout);
            X_buildComponents();
        }

        @Override
        public JComponent getPane() {
            return m_root;
        }

        @Override
        public void setInstanceID(ExecutedResourceDetails selected) {
            X_updateConsole(selected);
        }

        /**
         * An interrupted read leaves events null, so it falls through to the blank card just like
         * a missing result.
         */
        private void X_updateConsole(ExecutedResourceDetails selected) {
            Iterable<ConsoleEvent> events = null;
            try {
                events = m_project.getResultReader().getConsoleEvents(selected);
            } catch (InterruptedException e) {
                Logger.getLogger(ConsoleReportFactory.class.getName()).log(Level.FINE, "Interrupted retrieving console events", e); //$NON-NLS-1$
            }
            if (events != null) {
                m_cardLayout.show(m_cardLayoutPanel , CARD_LAYOUT_CONSTAINT_CONSOLE);
                // A new TestConsole is filled for every selection, so output from a previous
                // selection never carries over.
                TestConsole tc = new TestConsole();
                for(ConsoleEvent event : events) {
                    tc.writeln(event);
                }
                // The resource ID is null for selections that are not ExecutedBaseDetails.
                m_consolePanel.setState(tc, getResourceID(selected));
            }
            else {
                m_cardLayout.show(m_cardLayoutPanel, CARD_LAYOUT_CONSTAINT_NONE);
            }
        }

        private String getResourceID(ExecutedResourceDetails selected) {
            if ( selected instanceof ExecutedBaseDetails ) {
                return ((ExecutedBaseDetails) selected).getResourceID();
            }

            return null;
        }

        private void X_buildComponents() {
            m_root.setLayout(new BorderLayout());
            m_cardLayoutPanel.setBorder(BorderFactory.createLoweredBevelBorder());

            // populate card layout
            m_cardLayoutPanel.add(m_consolePanel, CARD_LAYOUT_CONSTAINT_CONSOLE);
            m_cardLayoutPanel.add(m_blankPanel, CARD_LAYOUT_CONSTAINT_NONE);

            // Shows the console card at first, since it was added first; the next selection
            // decides which card stays.
            m_cardLayout.first(m_cardLayoutPanel);

            m_root.add(X_getAndConfigureToolbar(), BorderLayout.NORTH);
            m_root.add(m_cardLayoutPanel, BorderLayout.CENTER);
        }

        private CommandBar X_getAndConfigureToolbar() {
            CommandBar commandBar = new CommandBar();

            // The factory is given this view and reads the console text through getTextPane.
            PlainTextContentCaptureActionFactory factory = new PlainTextContentCaptureActionFactory(this);

            factory.addButtons(commandBar);

            return commandBar;
        }

        @Override
        public GHTextPane getTextPane() {
            return this.m_consolePanel.getTextPane();
        }
    }

}
