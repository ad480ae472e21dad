/*
 * Workbench view that shows one interactive guide at a time. A CardLayout switches between an
 * intro panel and a scroll pane holding a single GuideComponent. That component is created for the
 * first guide shown and then reused by swapping its model. The active guide ID is kept in
 * UserProfile: it is read when the part is built to restore the last guide, written when a guide
 * is shown, and cleared when it is replaced or removed. A part listener updates the static
 * guide-visibility flag when this view is hidden or shown.
 */
package com.talnoro.ghTester.interactiveguides;

import com.talnoro.eclipse.jface.action.IToolBarManager;
import com.talnoro.eclipse.ui.IWorkbenchPartReference;
import com.talnoro.eclipse.ui.PartAdapter;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.GuideManager;
import com.talnoro.interactiveguides.GuideModel;
import com.talnoro.interactiveguides.GuideReference;
import com.talnoro.interactiveguides.GuideReferenceFactory;
import com.talnoro.interactiveguides.ui.GuideComponent;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.LookAndFeelTweaks;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;

public class GuideViewPart extends ViewPart {
    /**
     * These card keys must match between the add calls and the show calls, or CardLayout switches
     * to nothing.
     */
    private static final String GUIDE_COMPONENT_CARD = "guide_component";

    private static final String NO_SELECTION = "no_selection";

    /**
     * Intro panel shown while no guide is loaded.
     */
    private class NoSelectionPanel extends JPanel {

        private static final int BORDER_THICKNESS = 5;

        public NoSelectionPanel() {
            setLayout(new BorderLayout());
            final JTextPane introText = new JTextPane();
            introText.setContentType("text/html");
            introText.setText(GHMessages.GuideViewPart_introText);
            introText.setOpaque(true);
            introText.setEditable(false);
            LookAndFeelTweaks.htmlize(introText);
            add(introText, BorderLayout.CENTER);
            // The border takes the text pane's own background, so the 5-pixel border looks like
            // padding rather than a line.
            setBorder(BorderFactory.createLineBorder(introText.getBackground(), BORDER_THICKNESS));
        }
    }

    public static final String ID = "guide_view";
    
    /**
     * CardLayout shows the first card added, so the view opens on the intro panel.
     */
    private final JPanel contents = new JPanel(new CardLayout());

    /**
     * The horizontal scrollbar is never shown; only vertical scrolling is offered.
     */
    private final JScrollPane guideContainer = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    /**
     * Stays null until the first known guide is set, which is why the toolbar actions check it.
     */
    private GuideComponent guideComponent;
    
    public GuideViewPart() {
    }

    @Override
    public void createPartControl(JPanel panel) {
        createToolbar();
        
        contents.add(new NoSelectionPanel(), NO_SELECTION);
        contents.add(guideContainer, GUIDE_COMPONENT_CARD);

        panel.setLayout(new BorderLayout());
        panel.add(contents, BorderLayout.CENTER);
        
        // Restores the guide saved in the profile. A null ID makes setGuide return at once,
        // leaving the intro card. An invalid guide is logged, and the view still opens.
        try { 
            String id = UserProfile.getInstance().getActiveInteractiveGuideId();
            setGuide(id);
        } catch (GuideReferenceFactory.InvalidGuideException ex) {
            LoggerFactory.getLogger(getClass()).log(Level.ERROR, ex, null);
        }

        // This may still be null if no guide was restored.
        setDefaultFocusComponent(guideComponent);
        
        // Only hiding or showing this part sets the static guide visibility.
        getViewSite().getPage().addPartListener( new PartAdapter() {
            @Override
            public void partHidden(IWorkbenchPartReference partRef) {
                // The page listener hears about every part, so events for other parts are ignored.
                if (partRef.getPart() != GuideViewPart.this) {
                    return;
                }
                boolean visible = false;
                GuideComponent.setGuideVisible(visible);
            }
            @Override
            public void partVisible(IWorkbenchPartReference partRef) {
                if (partRef.getPart() != GuideViewPart.this) {
                    return;
                }
                boolean visible = true;
                GuideComponent.setGuideVisible(visible);
            }
        });
    }
    
    /**
     * A null ID does nothing and keeps whatever is displayed. An ID that yields no reference
     * clears the view to the intro card. Otherwise a new model is built and shown, and its ID is
     * saved. InvalidGuideException is passed to the caller.
     */
    public void setGuide(String id) throws GuideReferenceFactory.InvalidGuideException {
        if (id == null) {
            return;
        }

        // Step action info is cleared before the lookup, even when the ID turns out to be unknown.
        GuideComponent.clearCurrentStepPerformActionInfo();

        GuideReference reference = GuideManager.INSTANCE.getGuideReference(id);
        if (reference == null) {
            clearGuide();
        } else {

            GuideModel model = new GuideModel(reference);
            // The first guide creates the component and installs it in the scroll pane. Later
            // guides reuse the component via setModel.
            if (this.guideComponent == null) {
                this.guideComponent = new GuideComponent(model, false);
                guideContainer.setViewportView(this.guideComponent);
            } else {
                // This clears the saved ID, which is set again just below once the new model is
                // shown.
                disposeOldModel();
                this.guideComponent.setModel(model);
            }
            ((CardLayout) contents.getLayout()).show(contents, GUIDE_COMPONENT_CARD);
            // The ID saved is the one the reference reports, not the argument.
            UserProfile.getInstance().setActiveInteractiveGuideId(reference.getId());
        }
    }

    /**
     * The component is kept and only the card changes, so a later setGuide can reuse it.
     */
    private void clearGuide() {
        disposeOldModel();
        ((CardLayout) contents.getLayout()).show(contents, NO_SELECTION);
    }

    /**
     * Only clears the saved guide ID, and only once a component exists.
     */
    private void disposeOldModel() {
        if (this.guideComponent != null) {
            UserProfile.getInstance().setActiveInteractiveGuideId(null);
        }
    }

    /**
     * The order of the add calls sets the button order on the toolbar.
     */
    private void createToolbar() {
        IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
        toolBarManager.add(new SelectGuideAction(this));
        toolBarManager.add(new ExpandAllSteps());
        toolBarManager.add(new CollapseAllSteps());
    }

    private class ExpandAllSteps extends AbstractAction {

        public static final String ICON_PATH = "com/talnoro/ghTester/images/expandallnodes.gif";

        public ExpandAllSteps() {
            putValue(NAME, GHMessages.GuideViewPart_expandTooltip);
            putValue(SMALL_ICON, GeneralGUIUtils.getIcon(ICON_PATH));
            this.setEnabled(true);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A no-op until a guide component exists.
            if (guideComponent != null) {
                guideComponent.expandAll();
            }
        }
    }

    private class CollapseAllSteps extends AbstractAction {

        public static final String ICON_PATH = "com/talnoro/ghTester/images/collapseallnodes.gif";

        public CollapseAllSteps() {
            putValue(NAME, GHMessages.GuideViewPart_collapseTooltip);
            putValue(SMALL_ICON, GeneralGUIUtils.getIcon(ICON_PATH));
            this.setEnabled(true);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A no-op until a guide component exists.
            if (guideComponent != null) {
                guideComponent.collapseAll();
            }
        }
    }
}
