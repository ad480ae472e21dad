package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * A preserving reference to an application model resource.
 * 
 * <ul>
 * <li>A resource will keep its last known configuration so it can be reconstructed where not available when loaded.
 * <li>Equality is based on the resource ID.
 * </ul>
 * 
 */
public class ResourceReference {

    /**
     * ID given to references made by createEmpty; hasResourceId treats it as having no resource,
     * the same as a null or blank ID.
     */
    private static final String EMPTY_RESOURCE_REFERENCE_ID = "-1";
    private static final String CONFIG_CONSTANT_LK_PATH = "lkpath";
    private static final String CONFIG_CONSTANT_LK_NAME = "lkname";
    private static final String CONFIG_CONSTANT_TYPE = "type";
    private static final String CONFIG_CONSTANT_ID = "id";

    /**
     * The only field used by equals and hashCode, hence final; name, path and type may change on
     * refresh without moving the reference within a hash set.
     */
    private final String m_resourceID;

    /** the last known display path of the resource */
    private String m_path;

    /** this is the name for this resource */
    private String m_name;

    /** the type will be updated on refresh */
    private String m_resourceType;

    private ResourceReference(final String resourceID) {
        m_resourceID = resourceID;
    }

    public String getResourceID() {
        return m_resourceID;
    }

    public String getLastKnownResourceName() {
        return m_name;
    }

    public void setLastKnownResourceName(final String name) {
        this.m_name = name;
    }

    public void setResourceType(final String type) {
        this.m_resourceType = type;
    }

    public String getLastKnownResourcePath() {
        return m_path;
    }

    public void setLastKnownResourcePath(final String path) {
        this.m_path = path;
    }

    /**
     * Only non-null fields are written, so a field left null is absent from the config rather than
     * stored as an empty value.
     */
    public void saveState(final Config config) {
        if (this.m_resourceID != null) {
            config.set(CONFIG_CONSTANT_ID, this.m_resourceID);
        }

        if (this.m_name != null) {
            config.set(CONFIG_CONSTANT_LK_NAME, this.m_name);
        }

        if (this.m_path != null) {
            config.set(CONFIG_CONSTANT_LK_PATH, this.m_path);
        }

        if (this.m_resourceType != null) {
            config.set(CONFIG_CONSTANT_TYPE, this.m_resourceType);
        }
    }

    /**
     * Reads the keys written by saveState; the two must stay in step.
     */
    public static ResourceReference create(final Config config) {
        // the 'id'
        final ResourceReference resourceRef = new ResourceReference(config.getString(CONFIG_CONSTANT_ID));

        // load the last known name
        resourceRef.setLastKnownResourceName(config.getString(CONFIG_CONSTANT_LK_NAME));

        // load the last known path
        resourceRef.setLastKnownResourcePath(config.getString(CONFIG_CONSTANT_LK_PATH));

        // load the type of the imported resource
        final String type = config.getString(CONFIG_CONSTANT_TYPE);
        // Configs without a "type" key fall back to looking the type up from the stored
        // "lkiconpath" value.
        if (type != null) {
            resourceRef.setResourceType(type);
        } else {
            // else we will look up the type by icon url to support older projects
            resourceRef.setResourceType(EditableResourceManager.getInstance().findResourceTypeForIconURL(config.getString("lkiconpath")));
        }

        return resourceRef;
    }

    /**
     * creates an empty ResourceReference with the given name
     */
    public static ResourceReference createEmpty(final String name) {
        // the 'id'
        final ResourceReference resourceRef = new ResourceReference(EMPTY_RESOURCE_REFERENCE_ID);

        // load the last known name
        resourceRef.setLastKnownResourceName(name);

        // load the last known path
        resourceRef.setLastKnownResourcePath("");

        // load the type of the imported resource
        resourceRef.setResourceType(null);

        return resourceRef;
    }

    public static ResourceReference create(final String resourceID) {
        return new ResourceReference(resourceID);
    }

    public static ResourceReference create(final IApplicationItem item) {
        // All three fields start null, so refresh copies the item's current type, name and path
        // into the new reference.
        final ResourceReference ref = new ResourceReference(item.getID());
        ref.refresh(item);
        return ref;
    }

    /**
     * @param model
     * @return true if the store has been modified
     */
    public boolean refresh(final IApplicationModel model) {
        // If the model no longer holds the item, the last known name, path and type are kept, and
        // false is returned.
        final IApplicationItem item = model.getItem(getResourceID());
        if (item != null) {
            return refresh(item);
        }

        return false;
    }

    /**
     * @param item
     * @return true if the store has been modified
     */
    private boolean refresh(final IApplicationItem item) {

        // Each field is compared null-safely. The result is true if any of type, name or path
        // changed, so the caller knows the stored state needs saving.
        boolean ret = false;

        final String newItemType = item.getType();
        if (!ObjectUtils.equals(m_resourceType, newItemType)) {
            setResourceType(newItemType);
            ret = true;
        }

        final String newName = item.getName();
        if (!ObjectUtils.equals(m_name, newName)) {
            setLastKnownResourceName(newName);
            ret = true;
        }

        final String newPath = ApplicationModelPathUtils.getDisplayPathForItem(item);
        if (!ObjectUtils.equals(m_path, newPath)) {
            setLastKnownResourcePath(newPath);
            ret = true;
        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Only the ID contributes, matching equals. A null ID hashes to 31 * 1 + 0 = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((m_resourceID == null) ? 0 : m_resourceID.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ResourceReference [m_name=" + m_name + ", m_resourceID=" + m_resourceID + ", m_path=" + m_path + ", m_resourceType=" + m_resourceType + "]";
    }

    /**
     * Important: equality is based only on the resource id.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so an instance of a subclass never equals a plain
        // ResourceReference with the same ID.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ResourceReference other = (ResourceReference) obj;
        if (m_resourceID == null) {
            if (other.m_resourceID != null) {
                return false;
            }
        } else if (!m_resourceID.equals(other.m_resourceID)) {
            return false;
        }
        return true;
    }

    public String getResourceType() {
        return m_resourceType;
    }

    public static boolean hasResourceId(final ResourceReference ref) {
        // False for a null reference, a null or blank ID, or the "-1" ID of an empty reference.
        if (ref == null || StringUtils.isBlank(ref.getResourceID()) || ref.getResourceID().equals(EMPTY_RESOURCE_REFERENCE_ID)) {
            return false;
        }
        return true;
    }

}
