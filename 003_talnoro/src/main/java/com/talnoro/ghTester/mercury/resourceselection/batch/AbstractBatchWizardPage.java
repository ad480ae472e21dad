package com.talnoro.ghTester.mercury.resourceselection.batch;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * Base for one page of the batch wizard. Subclasses lay out their UI in panel, which getComponent
 * hands to the wizard, and every navigation check allows movement unless overridden.
 */
public abstract class AbstractBatchWizardPage {

    /**
     * Context shared by all pages; pages exchange the project, selected assets and wizard buttons
     * through it.
     */
    protected final BatchWizardContext ctx;
    protected final JPanel panel;

    public AbstractBatchWizardPage( final BatchWizardContext ctx ) {
        // Created here so subclass constructors can lay it out straight after calling super.
        this.panel = new JPanel();
        this.ctx = ctx;
    }

    /**
     * Gets the page caption.
     * 
     * @return The page caption.
     */
    public abstract String getCaption();

    /**
     * Indicates if the button/action that invokes this page can be enabled. By default the button is enabled.
     * 
     * @return true if the button/action can be enabled, false otherwise.
     */
    public boolean enableNextButton() {
        // Pages whose Next state depends on their content override this; AssetsPage does.
        return true;
    }

    /**
     * The method invoked when the back button action invokes changing to this page.
     * 
     * @return true if change page succeeded, false otherwise.
     */
    public abstract boolean invokedFromBackButton();

    /**
     * The method invoked when the next button invokes changing to this page.
     * 
     * @return true if change page succeeded, false otherwise.
     */
    public abstract boolean invokedFromNextButton();

    /**
     * The method invoked when the next button is pressed.
     * 
     * @return true if the next button action can progress to the next page, false otherwise.
     */
    public boolean canGoNext() {
        return true;
    }

    /**
     * The method invoked when the back button is pressed.
     * 
     * @return true if the back button action can progress back a page, false otherwise.
     */
    public boolean canGoBack() {
        return true;
    }

    /**
     * A hook that is invoked when the wizard is cancelled.
     */
    public abstract void onCancel();

    /**
     * A hook that is invoked when the wizard is finished.
     */
    public void onClose() {
        // do sub class resource cleanup
    }

    /**
     * Gets the UI component for this page.
     * 
     * @return The UI component.
     */
    public Component getComponent() {
        return panel;
    }
}
