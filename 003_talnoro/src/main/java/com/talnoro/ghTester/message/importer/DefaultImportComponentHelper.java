/*
 * Carries out the link actions of the import component on the header and body proxies of one
 * import target. Unlinking deactivates a proxy and clears its id when that id no longer names an
 * item in the project's application model. Relinking reactivates the proxy and reruns the target's
 * post-import step. The open actions run an OpenAction on the proxy id in the active workbench
 * window.
 */
package com.talnoro.ghTester.message.importer;

import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.component.ui.actions.OpenAction;
import com.talnoro.ghTester.component.ui.actions.SingleResourceSelection;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProxy;
import com.talnoro.message.importer.ImportComponentHelper;

class DefaultImportComponentHelper implements ImportComponentHelper {

    /**
     * Source of the proxies, of the resource, and through the resource of the project used for
     * existence checks.
     */
    private final ImportTarget importTarget;

    DefaultImportComponentHelper(final ImportTarget importTarget) {
        this.importTarget = importTarget;
    }

    @Override
    public void unLinkBody() {
        handleLinking(this.importTarget.getBodyProxy(), false);
    }

    @Override
    public void unLinkHeader() {
        handleLinking(this.importTarget.getHeaderProxy(), false);
    }

    @Override
    public void reLinkBody() {
        handleLinking(this.importTarget.getBodyProxy(), true);
    }

    @Override
    public void reLinkHeader() {
        handleLinking(this.importTarget.getHeaderProxy(), true);
    }

    @Override
    public void openLinkedHeaderResource() {
        openLinkedResource(this.importTarget.getHeaderProxy().getProxyId());
    }

    @Override
    public void openLinkedBodyResource() {
        openLinkedResource(this.importTarget.getBodyProxy().getProxyId());
    }

    // ------------------------------------------------------------------------
    // Private Methods
    // ------------------------------------------------------------------------

    static boolean resourceExists(final String resourceId, final Project project) {
        // True only when the project's application model holds an item with this id. It is static
        // and package-visible although it sits under the private section.
        return project.getApplicationModel().containsItem(resourceId);
    }

    private void handleLinking(final MessageDefinitionProxy proxy, final boolean linkActive) {
        // The active flag is set before branching, so it changes for both linking and unlinking.
        proxy.setActive(linkActive);
        if (linkActive) {
            // Reactivating a link reruns the target's post-import handling so that the linked
            // definition is applied again.
            this.importTarget.onPostImport();
        } else {
            handleUnlinking(proxy);
        }
    }

    private void handleUnlinking(final MessageDefinitionProxy proxy) {
        String proxyDefinitionId = proxy.getProxyId();
        // Requires the target's resource to belong to a project.
        boolean resourceExists = resourceExists(proxyDefinitionId, importTarget.getResource().getProject());
        if (!resourceExists) {
            // A proxy whose resource still exists keeps its id. Only an id missing from the model
            // is set to null, and an open action on that proxy then receives null.
            proxy.setProxyId(null);
        }
    }

    private void openLinkedResource(final String id) {
        OpenAction openAct = new OpenAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), new SingleResourceSelection(id));
        openAct.run();
    }

}
