/*
 * Shows the live output of a command run in a dialog: standard output and standard error appear
 * line by line, and the exit code is shown when the process ends. A worker thread started in the
 * constructor blocks in RunCommandAction.getExitValue, and every UI change it causes is posted to
 * the Swing event thread through invokeLater. The terminate button interrupts that worker. The
 * write-back button passes the displayed texts to the WriteAssert callback and is enabled only
 * after a normal exit, while the close button is enabled once the worker finishes in either case.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.common.laf.LookAndFeelPreferences;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.actions.RunCommandAction;
import com.talnoro.ghTester.runtime.actions.RunCommandProcess;
import com.talnoro.utils.StreamGobbler;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class RunCommandTestDialog extends GenericTestDialog {

    /**
     * Receives the displayed standard output, standard error and exit code texts when the user
     * chooses to overwrite the expected result.
     */
    public interface WriteAssert {
        void write(String stdOut, String stdErr, String exitCode);
    }

    private final JTextArea m_stdOutTextArea;

    private final JTextArea m_stdErrTextArea;

    private final TextField m_exitCodeTextField;

    /**
     * Referenced by the terminate action before it is assigned; the action reads it only when
     * clicked, after the constructor has finished.
     */
    private final Thread worker;

    private final JButton m_writeback;

    private final JButton m_terminate;

    public RunCommandTestDialog(final Window parent, final String actionName, final RunCommandProcess process, final WriteAssert writeback,
            final String encoding) {
        super(parent, MessageFormat.format(GHMessages.RunCommandTestDialog_testOutput, actionName), CLOSE_ONLY);
        m_stdOutTextArea = new JTextArea(10, 80);
        m_stdErrTextArea = new JTextArea(10, 80);
        m_exitCodeTextField = new TextField();
        m_terminate = new JButton(new AbstractAction(GHMessages.RunCommandTestDialog_terminateCommand) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Stopping depends on getExitValue reacting to the interrupt with
                // InterruptedException, which the worker catches.
                worker.interrupt();

            }
        });
        m_writeback = new JButton(new AbstractAction(GHMessages.RunCommandTestDialog_overwriteExpectedResult) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Reads the texts at click time; the exit code field is filled before this button
                // is enabled.
                writeback.write(m_stdOutTextArea.getText(), m_stdErrTextArea.getText(), m_exitCodeTextField.getText());
            }
        });

        // Laid out before the worker starts, so the buttons are already disabled when the first
        // output arrives.
        setupDialog();

        worker = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Blocks until the process ends, streaming each line to the matching text area
                    // through the callbacks.
                    final int exitCode = RunCommandAction.getExitValue(process, createCallback(m_stdOutTextArea), createCallback(m_stdErrTextArea), encoding);
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            m_exitCodeTextField.setText(Integer.toString(exitCode));
                            m_writeback.setEnabled(true);
                        }
                    });
                } catch (final InterruptedException ex) {
                    // Restores the interrupt flag; on this path the exit code stays empty and
                    // write-back stays disabled.
                    Thread.currentThread().interrupt();
                }
                // Runs after both normal completion and interruption, so closing is always
                // possible once the worker ends.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        getOKButton().setEnabled(true);
                        m_terminate.setEnabled(false);
                    }
                });

            }

            // Each line is queued on the event thread, which runs tasks in order, so lines are
            // appended at the end in the order they were read.
            private StreamGobbler.Callback createCallback(final JTextComponent text) {
                return new StreamGobbler.Callback() {

                    @Override
                    public void onLine(final String line, final boolean discardedEOL) {
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                final Document document = text.getDocument();

                                try {
                                    String output = line;
                                    // A newline is added back only when the gobbler reports that
                                    // it stripped one; for example, "ok" with discardedEOL true
                                    // appends "ok\n".
                                    if (discardedEOL && discardedEOL) {
                                        output += "\n";
                                    }
                                    document.insertString(document.getLength(), output, null);
                                } catch (final BadLocationException exception) {
                                    // Insertion failures are only logged and do not stop later
                                    // lines.
                                    Logger.getLogger(RunCommandTestDialog.class.getName()).log(Level.SEVERE, null, exception);
                                }
                            }
                        });

                    }
                };
            }
        }, "RunCommandTestDialogWaitForCompletion");

        worker.start();

    }

    private void setupDialog() {
        // Main panel rows: standard output at 60%, a 5-pixel gap, standard error at 40%, a gap,
        // then the options row at its preferred height.
        final double[][] sizeMP = {
                { TableLayout.FILL },
                { .60, 5, .40, 5, TableLayout.PREFERRED }
        };

        // Option columns: label, gap, exit code field, gap, stretching filler, terminate, gap,
        // write-back; these match the cells "0,0", "2,0", "5,0" and "7,0" below.
        final double[][] sizeOp = {
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
                { TableLayout.FILL }
        };

        final JPanel mainPanel = new JPanel(new TableLayout(sizeMP));

        final JPanel stdOutPanel = new JPanel(new BorderLayout());
        stdOutPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.RunCommandTestDialog_standardOutput));
        m_stdOutTextArea.setLineWrap(true);
        m_stdOutTextArea.setWrapStyleWord(true);
        m_stdOutTextArea.setEditable(false);
        stdOutPanel.add(new JScrollPane(m_stdOutTextArea), BorderLayout.CENTER);

        final JPanel stdErrPanel = new JPanel(new BorderLayout());
        stdErrPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.RunCommandTestDialog_standardError));
        m_stdErrTextArea.setLineWrap(true);
        m_stdErrTextArea.setWrapStyleWord(true);
        m_stdErrTextArea.setEditable(false);
        stdErrPanel.add(new JScrollPane(m_stdErrTextArea), BorderLayout.CENTER);

        final JPanel optionsPanel = new JPanel(new TableLayout(sizeOp));
        optionsPanel.setBorder(BorderFactory.createEmptyBorder());

        final JLabel exitCodeLib = new JLabel(GHMessages.RunCommandTestDialog_exitCode);
        m_exitCodeTextField.setEditable(false);
        optionsPanel.add(exitCodeLib, "0,0");
        optionsPanel.add(m_exitCodeTextField, "2,0");
        optionsPanel.add(m_terminate, "5,0");
        optionsPanel.add(m_writeback, "7,0");

        getOKButton().setText(GHMessages.RunCommandTestDialog_close);
        // Close stays disabled until the worker finishes, and write-back stays disabled until an
        // exit code is known.
        getOKButton().setEnabled(false);
        m_writeback.setEnabled(false);

        mainPanel.add(stdOutPanel, "0,0");
        mainPanel.add(stdErrPanel, "0,2");
        mainPanel.add(optionsPanel, "0,4");

        getContentPane().add(mainPanel);
        setMonospaceFont(m_stdErrTextArea);
        setMonospaceFont(m_stdOutTextArea);
    }

    private void setMonospaceFont(final JComponent component) {
        // Uses the monospaced font name and size from the look-and-feel preferences, so columns in
        // command output line up.
        component.setFont(new Font(LookAndFeelPreferences.getMonospacedFontPref(), Font.PLAIN, LookAndFeelPreferences.getMonospaceFontSize()));
    }
}
