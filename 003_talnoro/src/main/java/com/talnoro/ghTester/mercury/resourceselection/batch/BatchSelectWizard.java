package com.talnoro.ghTester.mercury.resourceselection.batch;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.memoryViewer.GHMemoryViewer;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * This wizard walks the user through the steps of triggering the parsing and to connect to QC.
 *
 * The results captured are the pre-populated values used to populate the UI test creation form.
 */
public class BatchSelectWizard extends JDialog {

    /**
     * These two captions are the only states closePressed acts on. While the close button shows
     * any other text, pressing it or closing the window does nothing.
     */
    public static final String CANCEL_BUTTON = "Cancel";
    public static final String CLOSE_BUTTON = "Close";

    private final List<AbstractBatchWizardPage> pages = new ArrayList<AbstractBatchWizardPage>();
    private final BatchWizardContext ctx = new BatchWizardContext(this);

    private JPanel pagePanel;
    private JTextArea caption;
    private int currentPage;

    public BatchSelectWizard(File resultsFile) {
        // The cast picks the Dialog-owner constructor. A null owner leaves the dialog without a
        // parent. Because it is modal, a caller's setVisible(true) blocks until close() disposes
        // it, and getExitCode can then be read.
        super((Dialog)null, "RIT/QC Test Creation Tool", true);
        // This is set before X_initUI so the pages built in createPages can already read the
        // results file from the shared context.
        ctx.setResultsFile(resultsFile);

        X_initUI();

        final ImageIcon icon = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/BatchWizard16.png");
        if (icon != null) {
            setIconImage(icon.getImage());
        }

        setSize(new Dimension(480, 480));
        setMinimumSize(new Dimension(480, 480));
        setLocationRelativeTo(null);
        toFront();
    }

    /**
     * create the UI
     */
    private void X_initUI() {
        // Without this, Swing would hide the dialog on the window close box. That would skip the
        // confirmation and close(), leaving the workspace open and the exit code unset.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closePressed(true);
            }
        });

        // The pages are constructed before createButtons runs, so the back, next and close buttons
        // are still null in the context while a page constructor executes.
        createPages();

        // create the UI
        pagePanel = new JPanel(new BorderLayout());
        // This must run before switchPage(0, ...), because switchPage writes to the caption text
        // area created here.
        JPanel captionPanel = createCaptionPanel();
        JPanel buttonPanel = createButtons();

        this.getContentPane().setLayout(
                new TableLayout(new double[][] { { 5.0, TableLayout.FILL, 5.0 }, { TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED } }));
        this.getContentPane().add(captionPanel, "0,0,2,0");
        this.getContentPane().add(pagePanel, "0,1,2,1");
        this.getContentPane().add(buttonPanel, "1,2");

        // The first page gets the same invokedFromNextButton hook as a forward move. If that hook
        // vetoes, no page is shown.
        switchPage(0, Direction.Next);
    }

    public enum Direction {
        Next,
        Back;

    }

    /**
     * Update the UI to display the wizard page requested.
     *
     * @param pageId
     *            the page to switch to.
     * @param direction
     *            whether the user is navigating next or back.
     *
     * @return <code>true</code> if the page was successfully switched or <code>false</code> if
     *         the user is not allowed to switch to the page requested (for example from the
     *         current page they cannot or presumably won't/haven't completed).
     */
    private boolean switchPage(int pageId, Direction direction) {
        // An out-of-range id is refused silently. Stepping past the last page or before the first
        // simply returns false.
        if (pageId < 0 || pageId >= pages.size()) {
            return false;
        }

        final AbstractBatchWizardPage page = pages.get(pageId);
        if (page == null) {
            JOptionPane.showMessageDialog(this,
                            "Invalid wizard page was requested.",
                            "UI Error",
                            JOptionPane.ERROR_MESSAGE);
            return false;
        }

        switch (direction) {
            case Next:
                if (!page.invokedFromNextButton()) {
                    return false;
                }
                break;
            case Back:
                if (!page.invokedFromBackButton()) {
                    return false;
                }
                break;
            default:
                break;
        }

        // currentPage changes only after the new page is installed, so a vetoed switch leaves both
        // the display and the index on the old page.
        caption.setText(page.getCaption());
        pagePanel.removeAll();
        pagePanel.add(page.getComponent());

        pagePanel.validate();
        revalidate();
        repaint();

        currentPage = pageId;
        return true;
    }

    /**
     * Create the pages to be displayed in the wizard.
     */
    private void createPages() {
        pages.add(new ProjectPage(ctx));
        pages.add(new AssetsPage(ctx));
        pages.add(new ProgressPage(ctx));
    }

    /**
     * Create the panel that shows a placard of the wizard page caption and an image.
     * @return the panel.
     */
    private JPanel createCaptionPanel() {
        caption = new JTextArea();
        caption.setEditable(false);
        caption.setLineWrap(true);
        caption.setWrapStyleWord(true);

        // Shift text a little in from the edge
        final Insets capMargin = caption.getMargin();
        capMargin.left += 5;
        capMargin.right += 5;
        caption.setMargin(capMargin);

        // Move font size up a little bit
        final Font capFont = caption.getFont();
        // The font grows by 2 points, for example 12 to 14.
        caption.setFont(capFont.deriveFont(capFont.getSize2D() + 2));

        final Color capUnderline = this.getContentPane().getBackground().darker().darker();
        final JLabel pic = new JLabel(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/BatchWizard48.png"));
        pic.setOpaque(true);
        pic.setBackground(caption.getBackground());
        pic.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        final JPanel p = new JPanel(new BorderLayout());
        p.setBorder(BorderFactory.createLineBorder(capUnderline));
        p.add(caption, BorderLayout.CENTER);
        p.add(pic, BorderLayout.EAST);
        return p;
    }

    /**
     *
     * Create the buttons that can be pushed on any wizard page.
     * @return the panel displaying the buttons.
     */
    private JPanel createButtons() {
        JButton button = null;
        JPanel resultPanel = null;
        JPanel p = null;
        JPanel buttonPanel = null;

        // Button: Back
        button = new JButton("< Back");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                backPressed();
            }
        });
        button.setEnabled(false);
        ctx.setBackButton(button);
        final JButton backButton = button;

        // Button: Next
        button = new JButton("Next >");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                nextPressed();
            }
        });
        ctx.setNextButton(button);
        final JButton nextButton = button;
        // Pressing Enter anywhere in the dialog triggers Next.
        this.getRootPane().setDefaultButton(nextButton);

        // Button: Close
        button = new JButton(CLOSE_BUTTON);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                closePressed(false);
            }
        });
        ctx.setCloseButton(button);

        GHMemoryViewer memViewer = new GHMemoryViewer();
        // The memory viewer's height is matched to the Next button so the two flow rows line up.
        memViewer.setPreferredSize(new Dimension(memViewer.getPreferredSize().width, nextButton.getPreferredSize().height));

        resultPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 10));
        resultPanel.add(memViewer);

        p = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 10));
        p.add(backButton);
        p.add(nextButton);
        // `button` still holds the Close button here, the last one assigned, so the order is Back,
        // Next, Close.
        p.add(button);

        buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(resultPanel, BorderLayout.WEST);
        buttonPanel.add(p, BorderLayout.EAST);
        return buttonPanel;
    }

    /**
     * Handles when the user pushes the close button.
     * @param doClose when the button acts as a cancel button, this dictates whether or not the wizard is closed as well as cancelling
     *            what is currently being done.
     */
    private void closePressed(boolean doClose) {
        final JButton closeButton = ctx.getCloseButton();
        // A window close passes true, so while the button reads "Cancel" the tool closes after
        // cancelling. The button itself passes false and only cancels.
        if (closeButton.getText().equals(CLOSE_BUTTON)) {
            doClose(1);

        } else if (closeButton.getText().equals(CANCEL_BUTTON)) {
            doCancel(doClose, 2);
        }
    }

    /**
     * Handles when the user pushes the next button.
     */
    private void nextPressed() {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            final AbstractBatchWizardPage page = pages.get(currentPage);

            if (page.canGoNext() && switchPage(currentPage + 1, Direction.Next)) {
                // currentPage already holds the new index. With three pages, moving from index 1
                // to 2 disables Next.
                if (currentPage == pages.size() - 1) {
                    ctx.getNextButton().setEnabled(false); // if the last page, then disable the "Next" button
                } else {
                    // On any other page, the page being entered decides whether Next is enabled.
                    ctx.getNextButton().setEnabled(pages.get(currentPage).enableNextButton());
                }
            }
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Handles when the user pushes the back button.
     */
    private void backPressed() {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (pages.get(currentPage).canGoBack() && switchPage(currentPage - 1, Direction.Back)) {
                ctx.getBackButton().setEnabled(true);
                ctx.getNextButton().setEnabled(pages.get(currentPage).enableNextButton());
            }
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * close the wizard and the selected QC project.
     * @param exitCode
     *            code indicating to client how valid the populated data are they can be the:
     *
     *            <li>neither cancel or close button were enabled and none were pushed these exit code will be 0.</li>
     *            <li>the close button was enabled and pushed these exit code will be 1.</li>
     *            <li>the cancel button was enabled and pushed these exit code will be 2.</li>
     */
    private void doClose(int exitCode) {
        final int choice = JOptionPane.showConfirmDialog(this, "All generated data will be lost. Are you sure you want to exit the tool?",
                "Confirm Abort", JOptionPane.YES_NO_OPTION);
        // Answering No or dismissing the prompt leaves the wizard open and the exit code
        // unchanged.
        if (choice == JOptionPane.YES_OPTION) {
            close(exitCode);
        }
    }

    /**
     * close the wizard.
     * @param exitCode the status code indicating whether the wizard was exited abnormally or not.
     */
    void close(int exitCode) {
        // The page is told first, then the project resources are released. The exit code is stored
        // before dispose() so a caller unblocked by the modal dialog closing reads the final
        // value.
        pages.get(currentPage).onClose();
        ctx.closeProjectResources();
        ctx.setExitCode(exitCode);
        dispose();
    }

    /**
     * check that the user does in deed want to cancel and therefore exit the wizard and if they so act upon their decision.
     * @param doClose determines whether or not to exit the wizard as well as whether or not to cancel whatever was being done.
     * @param exitCode
     *            code indicating to client how valid the populated data are they can be the:
     *
     *            <li>neither cancel or close button were enabled and none were pushed these exit code will be 0.</li>
     *            <li>the close button was enabled and pushed these exit code will be 1.</li>
     *            <li>the cancel button was enabled and pushed these exit code will be 2.</li>
     */
    private void doCancel(boolean doClose, int exitCode) {
        final String msg = doClose ? "Are you sure you want to cancel and close the tool?" : "Are you sure you want to cancel?";
        final int choice = JOptionPane.showConfirmDialog(this, msg, "Confirm Abort", JOptionPane.YES_NO_OPTION);
        if (choice == JOptionPane.YES_OPTION) {
            // onCancel runs on every Yes. The wizard closes only when doClose is true.
            pages.get(currentPage).onCancel();
            if (doClose) {
                close(exitCode);
            }
        }
    }

    /**
     * Returns the exit code indicating the status of the wizard, for example whether or not the user pushed the cancel button or they
     * successfully closed the wizard and the tool.
     * @return the exit code.
     *
     *         <li>neither cancel or close button were enabled and none were pushed these exit code will be 0.</li>
     *         <li>the close button was enabled and pushed these exit code will be 1.</li>
     *         <li>the cancel button was enabled and pushed these exit code will be 2.</li>
     */
    public int getExitCode() {
        // This stays 0 unless close() has run.
        return ctx.getExitCode();
    }

}
