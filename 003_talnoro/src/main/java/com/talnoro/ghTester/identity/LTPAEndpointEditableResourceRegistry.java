/*
 * Keeps LTPA endpoint entries in the AuthenticationManager singleton in step with application
 * model items of type "ltpa_endpoint_resource". An added item registers its endpoint under the
 * item ID, and a removed item drops that entry. A renamed, changed or moved item has its entry
 * replaced. An endpoint is registered only when its host is non-blank. For lazily loaded models,
 * events on "http_transport" items instead look up the identity store items named in the
 * transport's SSL settings. The class keeps no state of its own; every entry lives in the
 * AuthenticationManager.
 */
package com.talnoro.ghTester.identity;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.ssl.SSLCertificateSupport;

import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class LTPAEndpointEditableResourceRegistry implements IApplicationModelListener {

    public static final String LTPA_ID_STORE = "ltpaResource";

    /**
     * The project argument is not stored, and the registry has no fields.
     */
    public LTPAEndpointEditableResourceRegistry(final Project project) {

    }

    @Override
    public void applicationItemEvent(final ApplicationModelEvent event) {
        // The item type picks the branch: LTPA items are handled whatever the model's loading
        // mode, but transport items are handled only when the event's source model loads lazily.
        final String itemType = event.getItem().getType();
        if ("ltpa_endpoint_resource".equals(itemType)) {
            switch (event.getType()) {
                case ITEM_ADDED:
                    X_storeItemInserted(event);
                    break;
                case ITEM_REMOVED:
                    X_storeItemRemoved(event);
                    break;
                // Rename, change and move all take the same replace path, so the entry is rebuilt
                // from the resource's current state.
                case ITEM_RENAMED:
                case ITEM_CHANGED:
                case ITEM_MOVED:
                    X_storeItemChanged(event);
                    break;
                // Any other event type leaves the AuthenticationManager untouched.
                default:
                    break;
            }
        } else if (event.getSource().isLazyLoad() && "http_transport".equals(itemType)) {
            X_loadSSLResourcesIfNeeded(event);
        }

    }

    /**
     * Reads a transport's SSL settings by saving its state into a fresh SimpleXMLConfig and
     * restoring an SSLCertificateSupport from that config. A null or non-transport resource fails
     * the instanceof test and is skipped.
     */
    private void X_loadSSLResourcesIfNeeded(final ApplicationModelEvent event) {
        final EditableResource er = event.getEditableResource(ResourceDeserialisationContext.createDefaultContext());
        if (er instanceof TransportDefinition) {
            final SimpleXMLConfig config = new SimpleXMLConfig();
            ((TransportDefinition) er).saveTransportState(config);

            final SSLCertificateSupport support = new SSLCertificateSupport();
            support.restoreState(config);

            // The provided and trusted stores are checked separately, so a transport with both
            // enabled causes two lookups.
            if (support.isProvidedCertificatesEnabled()) {
                final String provID = support.getProvidedIdentityStoreId();
                X_loadApplicationModelResource(event.getSource(), provID);
            }

            if (support.isTrustedCertificatesEnabled()) {
                final String trustID = support.getTrustedIdentityStoreId();
                X_loadApplicationModelResource(event.getSource(), trustID);
            }
        }

    }

    /**
     * A null or empty store ID is skipped. For any other ID the model is asked for the item, and
     * the only outcome checked is a null result, which logs a warning rather than throwing.
     */
    private void X_loadApplicationModelResource(final IApplicationModel model, final String provID) {
        if (StringUtils.isNotEmpty(provID)) {
            final IApplicationItem item = model.getItem(provID);
            if (item == null) {
                Logger.getLogger(LTPAEndpointEditableResourceRegistry.class.getName()).warning(GHMessages.IdentityStoreEditableResourceRegistry_unableToObtainAnApplication);
            }
        }
    }

    /**
     * Registers the endpoint under the model item's ID, together with the resource's description
     * without its prefix.
     */
    private void X_create(final ApplicationModelEvent event, final LTPAEndpointEditableResource resource) {
        final AuthenticationManager am = AuthenticationManager.getInstance();
        am.addLTPAEndpoint(event.getItem().getID(), resource.getEndpoint(), resource.getSelfDescribingDescriptionNoPrefix());
    }

    private void X_storeItemInserted(final ApplicationModelEvent event) {
        // If the resource cannot be obtained (null), nothing is registered.
        final LTPAEndpointEditableResource resource = event.getEditableResource(LTPAEndpointEditableResource.class, ResourceDeserialisationContext.createDefaultContext());
        if (resource != null) {
            final String host = resource.getEndpoint().getHost();
            // A null or blank host means no entry is created for this item.
            if (!com.talnoro.utils.StringUtils.isBlankOrNull(host)) {
                X_create(event, resource);
            }
        }
    }

    /**
     * Removal is keyed only by item ID, so it is also used as the first half of the replace path.
     */
    private void X_storeItemRemoved(final ApplicationModelEvent event) {
        final AuthenticationManager am = AuthenticationManager.getInstance();
        am.removeLTPAEndpoint(event.getItem().getID());
    }

    /**
     * If the endpoint host is null or blank, the existing entry is removed and none is added. The old entry
     * is removed before the new one is added, so the item ID ends up with the current endpoint and
     * description.
     */
    private void X_storeItemChanged(final ApplicationModelEvent event) {
        // A null resource leaves any existing entry in place, because removal happens only inside
        // this check.
        final LTPAEndpointEditableResource resource = event.getEditableResource(LTPAEndpointEditableResource.class, ResourceDeserialisationContext.createDefaultContext());
        if (resource != null) {
            final String newHost = resource.getEndpoint().getHost();
            X_storeItemRemoved(event);
            if (!com.talnoro.utils.StringUtils.isBlankOrNull(newHost)) {
                X_create(event, resource);
            }
        }
    }

}
