/*
 * A status-bar label that registers itself for product version information when constructed. Once
 * the information arrives, it becomes a clickable, blue-bordered banner that opens an HTML dialog
 * with the release details. informationDownloaded also compares the latest version with the last
 * one stored in the user profile. When the latest is newer, it opens the dialog once on its own
 * and saves that version, so later sessions skip the popup. createDialog builds a banner, an HTML
 * pane whose links open in the default browser, and a close-only dialog over the workbench
 * window's frame.
 */
package com.talnoro.ghTester.versioncheck;

import com.talnoro.applicationlauncher.ApplicationLauncher;
import com.talnoro.common.Version;
import com.talnoro.common.hosted.DecomposedVersion;
import com.talnoro.common.hosted.ProductInformation;
import com.talnoro.common.hosted.ProductInformationListener;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.licence.Product;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Label for the status bar that tells the user there are updates available.
 *
 * When clicked, this will open up the dialog showing the details.
 */
public class RITVersionStatusIndicator extends JLabel implements ProductInformationListener {
    private static final long serialVersionUID = 1L;

    public static final String CHECK_FOR_UPDATES_PREFERENCE = "Workspace.updateChecking";

    /**
     * Held so each dialog can be parented to the window's frame. It is transient, so it is left
     * out when the label is serialized.
     */
    private final transient IWorkbenchWindow workbenchWindow;

    public RITVersionStatusIndicator(final IWorkbenchWindow workbenchWindow) {
        this.workbenchWindow = workbenchWindow;
        // Registers this label as the listener, passing the product name, a flavour chosen from
        // the licensed product, and the running version string. Until informationDownloaded is
        // called, the label keeps the empty text from the JLabel default constructor.
        ProductInformation.getDetails(
                this,
                ProductInformation.ProductName.API,
                Product.getProduct().isHCL() ? ProductInformation.Flavor.HCL : ProductInformation.Flavor.IBM,
                Version.VERSION_STRING);
    }

    @Override
    public void informationDownloaded(final String latestVersion, final String detailsHTML) {
        // Set up the button to open up a dialog if it's clicked
        setText(GHMessages.VersionStatusBarText);
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorder(BorderFactory.createLineBorder(Color.BLUE, 2));

        // Each left click builds a new dialog from the same detailsHTML; other buttons do nothing.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                // Only respond to left-mouse button click
                if (e.getButton() == MouseEvent.BUTTON1) {
                    createDialog(workbenchWindow, detailsHTML);
                }
            }
        });

        // The stored last-shown version is compared with the downloaded one through
        // DecomposedVersion. The popup and the profile update happen only when the download counts
        // as newer, so a version already recorded does not pop up again.
        if (new DecomposedVersion(latestVersion).isNewerThan(new DecomposedVersion(UserProfile.getInstance().getLatestVersionShown()))) {
            // Show the feature popup dialog
            SwingUtilities.invokeLater(() -> createDialog(workbenchWindow, detailsHTML));

            // User has now seen this update dialog ...
            UserProfile.getInstance().setLatestVersionShown(latestVersion);
            // ... so store this info to persist across subsequent work sessions
            UserProfile.getInstance().save();
        }
    }

    /**
     * The workbenchWindow parameter shadows the field, and both callers pass the field's own
     * value.
     */
    private void createDialog(final IWorkbenchWindow workbenchWindow, final String details) {
        final JPanel container = new JPanel(new BorderLayout());
        final BannerPanel.BannerBuilder bannerBuilder = new BannerPanel.BannerBuilder();
        bannerBuilder.title(GHMessages.VersionStatusLabelHeading);
        bannerBuilder.text(GHMessages.VersionStatusLabelContent);
        container.add(bannerBuilder.build(), BorderLayout.NORTH);

        final JEditorPane editorPane = new JEditorPane();
        editorPane.setEditable(false);
        final HTMLEditorKit htmlEditorKit = new HTMLEditorKit();
        editorPane.setEditorKit(htmlEditorKit);
        editorPane.addHyperlinkListener(event -> {
            // Only ACTIVATED events, that is clicks, are handled; entering or leaving a link does
            // nothing.
            if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                // Links aimed at HTML frames are resolved inside the pane's own document instead
                // of opening a browser.
                if (event instanceof HTMLFrameHyperlinkEvent) {
                    final JEditorPane pane = (JEditorPane) event.getSource();
                    final HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) event;
                    final HTMLDocument doc = (HTMLDocument) pane.getDocument();
                    doc.processHTMLFrameHyperlinkEvent(evt);
                } else {
                    try {
                        // Any other link opens in the system's default browser. A link with no URL
                        // throws a NullPointerException, and that or any failed launch is caught
                        // and dropped without notice.
                        ApplicationLauncher.launchDefaultBrowser(event.getURL().toString());
                    } catch (Exception ignored) {}
                }
            }
        });
        final Document document = htmlEditorKit.createDefaultDocument();
        editorPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        editorPane.setDocument(document);
        editorPane.setContentType("text/html");
        // setText parses details as HTML into the document set above. Moving the caret to 0 then
        // shows the start of the text in the scroll pane.
        editorPane.setText(details);
        editorPane.setCaretPosition(0);
        // The horizontal scrollbar is never shown, so the HTML wraps to the pane's width and
        // scrolls only vertically.
        container.add(new JScrollPane(editorPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);


        final GHGenericDialog dialog = new GHGenericDialog(workbenchWindow.getFrame(), GHMessages.VersionStatus_DialogTitle, GHGenericDialog.CLOSE_ONLY);
        // The size is fixed at 650 by 450. Passing null to setLocationRelativeTo centres the
        // dialog on the screen.
        dialog.setSize(650, 450);
        dialog.setLocationRelativeTo(null);
        dialog.add(container);
        dialog.setVisible(true);
    }

}
