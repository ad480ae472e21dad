/*
 * Modal Swing dialog that lets the user pick a published project from a unified reporting server.
 * The constructor fetches the project list from the server once, on the calling thread, fills the
 * list model with it, and shows either the status message or the fetch error in a banner. Typing
 * in the hint field rebuilds the model from that cached list by a case-insensitive substring
 * match. List selection sets the chosen project and drives whether OK is enabled. showSelectDialog
 * blocks until the dialog closes and returns the selection, which Cancel resets to null.
 */
package com.talnoro.ghTester.unifiedreporting.ui;

import com.talnoro.ghTester.Activator;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.unifiedreporting.model.URPublishedProject;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.hcl.test.qs.URInstance;
import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.ibm.icu.text.MessageFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class URBrowseProjectDialog extends GHGenericDialog {

    /**
     * Classpath location of the icon used both for the window icon and for the banner.
     */
    public static String ICON_PATH = "com/talnoro/ghTester/ur/urpublish32.png";
    /**
     * Static, so every instance shares it, and each createBannerPannel call overwrites it.
     */
    private static BannerPanel.BannerBuilder BANNER;
    private JList<IPublishedProject> m_projectlist;
    private IPublishedProject selectedProject;
    /**
     * Starts empty so filtering and selecting by name or ID still work when the server fetch
     * fails; only a successful fetch replaces it.
     */
    private List<IPublishedProject> projectList = Collections.emptyList();
    private HintTextField textField;
    private final DefaultListModel<IPublishedProject> model = new DefaultListModel<>();
    private final String urServerURL;



    /**
     * Text field that paints a faded hint over itself while it holds no text.
     */
    public class HintTextField extends JTextField {
        private final String _hint;

        public HintTextField(final String hint) {
            _hint = hint;
        }
        @Override
        public void paint(Graphics g) {
            super.paint(g);

            // Drawn after super.paint so the hint sits on top, and only while the field is empty.
            if (getText().length() == 0) {
                final int height = getHeight();
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                final Insets insets = getInsets();
                final FontMetrics fm = g.getFontMetrics();
                final int c0 = getBackground().getRGB();
                final int c1 = getForeground().getRGB();
                // Blend background and foreground to draw the hint in a faded colour
                final int m = 0xFEFEFEFE;
                // Masking clears each byte's low bit so that halving cannot borrow across
                // channels; for example, a white background 0xFFFFFFFF and a black foreground
                // 0xFF000000 give 0x7F7F7F7F + 0x7F000000 = 0xFE7F7F7F, a mid grey whose alpha is
                // kept by new Color(c2, true).
                final int c2 = ((c0 & m) >>> 1) + ((c1 & m) >>> 1);
                g.setColor(new Color(c2, true));
                // The baseline is roughly centred: half the height plus half the font ascent,
                // moved up 2 pixels.
                g.drawString(_hint, insets.left, (height/2) + fm.getAscent()/2 - 2);
            }
        }
    }

    /**
     * OK starts disabled because no project is selected yet; the server fetch inside X_initUI may
     * block this constructor.
     */
    public URBrowseProjectDialog(final Component parent, final String urServerURL) {
        super(SwingUtilities.getWindowAncestor(parent), GHMessages.URBrowseProjectDialog_Title, OK_CANCEL, true);
        this.urServerURL = urServerURL;
        X_initUI(parent);
        setMinimumSize(new Dimension(500, 400));
        textField.setFocusable(true);
        updateState();
    }

    private void X_initUI(Component parent) {
        ImageIcon icon = GeneralGUIUtils.getIcon("com.talnoro.ghTester", ICON_PATH);
        if (icon != null) {
            setIconImage(icon.getImage());
        }

        // Clearing the selection on Cancel makes showSelectDialog return null.
        getCancelButton().addActionListener(new ActionListener() {     
            public void actionPerformed(ActionEvent e) {
                selectedProject = null; 
            } 
        });

        JPanel pane = new JPanel(new BorderLayout());
        pane.setBorder(new EmptyBorder(5, 5, 5, 5));

        textField = new HintTextField(GHMessages.URBrowseProjectDialog_filterText);
        // All three document events rebuild the visible list, so the model always shows the full
        // cached list narrowed by the current text.
        textField.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent event) {
                filter();
            }

            public void removeUpdate(DocumentEvent event) {
                filter();
            }

            public void changedUpdate(DocumentEvent event) {
                filter();
            }

            private void filter() {
                // Clearing first rebuilds the entries in projectList order rather than appending
                // duplicates.
                model.clear();
                String filter = textField.getText();
                for (final IPublishedProject item : projectList) {
                    if (projectFilter(item, filter)) {
                        model.addElement(item);
                    }
                }
            }
            
        });

        m_projectlist = new JList<>(model);       
        // Each selection change copies the list's current value into selectedProject and re-checks
        // whether OK should be enabled.
        m_projectlist.addListSelectionListener(e -> {selectedProject = m_projectlist.getSelectedValue(); updateState();});
        pane.add(textField, BorderLayout.NORTH);
        JScrollPane scrollPane = new JScrollPane(m_projectlist);
        pane.add(scrollPane);

        String statusMessage = GHMessages.URBrowseProjectDialog_Message;

        // On a failed fetch projectList stays empty and the banner shows the error text instead of
        // the default message.
        try {
            updateProjectListFromServer();
        } catch (IOException e) {
            statusMessage = MessageFormat.format(GHMessages.URBrowseProjectDialog_Error, e.getMessage());
            Activator.getDefault().getLog().log(new Status(Status.ERROR, "com.talnoro.ghTester", e.getMessage(), e));
        }

        add(createBannerPannel(statusMessage), BorderLayout.NORTH);
       
        add(pane, BorderLayout.CENTER);
    }

    private static boolean projectFilter(final IPublishedProject prj, final String filter) {
    	// An empty filter keeps every project; for example, the filter "ApI" matches a project
    	// named "MyApi".
    	return filter.isEmpty() ? true : prj.getName().toLowerCase().contains(filter.toLowerCase());
    }

    private void updateProjectListFromServer() throws IOException {

        // An invalid server URL throws MalformedURLException, which is an IOException, so it is
        // also reported in the banner.
        URInstance server = new URInstance(new URL(urServerURL));

        projectList = server.getResultsRegistry()
            .getPublishedProjects(new NullProgressMonitor()).stream()
            .map(URPublishedProject::new)
            .collect(Collectors.toList());

        // Fills the model directly here; the filter listener only rebuilds it after the text
        // changes.
        projectList.forEach(model::addElement);
    }

    private void updateState() {
        // OK is enabled only while a project is selected.
        getOKButton().setEnabled(selectedProject != null);
    }

    static JComponent createBannerPannel(String message) {
        BANNER = new BannerPanel.BannerBuilder();
        BANNER.title(GHMessages.URBrowseProjectDialog_Label);
        BANNER.text(message);
        BANNER.icon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", ICON_PATH));
        return BANNER.build();
    }

    /**
     * Selects the first cached project whose name matches exactly, and a null name or no match
     * leaves the selection null; only the field changes, not the highlighted row in the list.
     */
    public void setSelectedProjectName(String selectedProjectName, boolean createOnServer) {
        setSelectedProject(selectedProjectName == null ? null : (Predicate<IPublishedProject>) p -> p.getName().equals(selectedProjectName));
    }

    public void setSelectedProjectId(String selectedProjectId) {
        // Same as selecting by name, but matches on the project ID.
        setSelectedProject(selectedProjectId == null ? null : (Predicate<IPublishedProject>) p -> p.getId().equals(selectedProjectId));
    }

    private void setSelectedProject(Predicate<? super IPublishedProject> p) {
        setSelectedProject(p == null ? null : projectList.stream().filter(p).findFirst().orElse(null));
    }

    private void setSelectedProject(IPublishedProject p) {
        selectedProject = p;
    }    

	public static IPublishedProject showSelectDialog(final Component parent, final String urServerURL) {
		URBrowseProjectDialog dlg = new URBrowseProjectDialog(parent, urServerURL);
	    dlg.setModal(true);
	    // Because the dialog is modal, setVisible blocks, so the selection is read only after the
	    // user closes it.
	    dlg.setVisible(true);
	    return dlg.selectedProject;
    }

    @Override
    public void setVisible(boolean visibility) {
        if (visibility) {
            // Deferred because super.setVisible on a modal dialog blocks until it closes; the
            // queued request gives the text field focus once the dialog is on screen.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    textField.grabFocus();
                    textField.requestFocus();
                }
            });
        }

        super.setVisible(visibility);
    }

}
