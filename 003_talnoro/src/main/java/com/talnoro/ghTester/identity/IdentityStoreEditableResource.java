/*
 * Keeps the saved settings of an identity store resource: the keystore location (as typed and with
 * project tags resolved), the store password, optional Base64 keystore content held inline, and
 * the alias and password of each key. restoreResourceState rebuilds a KeyIdStore from a Config,
 * and saveResourceState writes one back. Passwords are encrypted and decrypted through Password in
 * both directions. The editor from getResourceViewer works on the store from getIdStore and
 * returns its result through setIdStore and setKeyStoreUrl. Keystore content is only saved once
 * inlineKeyStoreData or a restore has filled it.
 */
package com.talnoro.ghTester.identity;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.identity.IdentityObject;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.identity.IdentityTemplate;
import com.talnoro.ssl.KeyIdObject;
import com.talnoro.ssl.KeyIdStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.utils.Base64Codec;
import com.talnoro.utils.FileUtilities;
import com.talnoro.ghtester.rqm.execution.password.InvalidPasswordException;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.ghtester.rqm.execution.password.UnknownAlgorithmException;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

public class IdentityStoreEditableResource extends AbstractEditableResource implements EditableResourceDescriptor {

    /**
     * Type key returned by getType; the registry factory also uses it to choose which application
     * model items it listens to.
     */
    public static final String TEMPLATE_TYPE = "identity_store_resource";

    public static final String EDITABLE_RESOURCE = GHMessages.IdentityStoreEditableResource_ResourceType;

    /**
     * Config keys for the raw keystore location and the Base64 keystore content, read and written
     * under the same names by restore and save.
     */
    private static final String KEYSTORE_URL = "keystoreUrl";
    private static final String KEYSTORE_DATA = "keystoreData";


    /**
     * Keys for the resource path, the encrypted store password, and the two child configs that
     * pair each key alias with its encrypted password under a shared entry name.
     */
    private static final String RESOURCE_URL = "url";
    private static final String PASSWORD = "password";
    private static final String KEY_PASSWORDS = "KeyPasswords";
    private static final String KEY_ALIASES = "KeyAliases";

    /**
     * Only held and handed on: create passes it to the new resource and the editor asks it for a
     * GUI factory; it is not written to the config.
     */
    private IdentityTemplate m_identityTemplate;

    /**
     * The location of the keystore file with tags resolved.
     */
    private String m_keyStoreUrl;

    /**
     * The location of the unresolved keystore file.
     */
    private String m_rawKeyStoreUrl;

    /**
     * Path of the resource in the application model; null until set or first read, when getUrl
     * derives it from the resource ID.
     */
    private String m_url;

    /**
     * The password for the keystore file.
     */
    private String m_password = ""; //$NON_NLS-1$

    /**
     * Built by restoreResourceState or set by the editor; saveResourceState takes the store
     * password and identity objects from here rather than from m_password.
     */
    private IdentityStoreResource m_idStore;

    /**
     * Base64 text of the keystore file, or null when the store is read only from its location.
     */
    private String m_keyStoreData = null;


    /**
     * Creates an endpoint with default settings (no keystore etc)
     *
     * @param project
     *            The project containing this endpoint.
     */
    public IdentityStoreEditableResource(final Project project) {
        this(project, null);
    }

    /**
     * Creates a new endpoint using the given identity template.
     *
     * @param sc
     *            The identity template this resource uses.
     */
    public IdentityStoreEditableResource(final Project project, final IdentityTemplate sc) {
        super(project);
        setIdentityTemplate(sc);
    }

    public String getKeyStoreUrl() {
        return m_keyStoreUrl;
    }

    public String getRawKeyStoreUrl() {
        return m_rawKeyStoreUrl;
    }

    public void setKeyStoreUrl(final String keyStore) {
        // The raw value is kept for saving and display, and the resolved copy is what KeyIdStore
        // and inlineKeyStoreData read, so both are updated together; each call resolves tags again
        // against the project.
        m_rawKeyStoreUrl = keyStore;
        m_keyStoreUrl = X_resolveTags(m_rawKeyStoreUrl);
    }

    public String getUrl() {
        // Filled on first read and reused afterwards; setUrl replaces it, while a null result from
        // getPathForID is looked up again on the next call.
        if (m_url == null) {
            m_url = ApplicationModelPathUtils.getPathForID(getID(), getProject().getApplicationModel());
        }
        return m_url;
    }

    public void setUrl(final String url) {
        m_url = url;
    }

    public IdentityStoreResource getIdStore() {
        // A new empty KeyIdStore is created only when no keystore location is set; with a location
        // and no store yet, the result stays null, which the editor checks before building its
        // panel.
        if (m_idStore == null) {
            if (getKeyStoreUrl() == null) {
                m_idStore = new KeyIdStore();
            }
        }
        return m_idStore;
    }

    public void setIdStore(final IdentityStoreResource signatureKeyStore) {
        m_idStore = signatureKeyStore;
    }

    /**
     * Gets the identity template for this endpoint
     *
     * @return The identity template.
     */
    public IdentityTemplate getIdentityTemplate() {
        return m_identityTemplate;
    }

    /**
     * Sets the identity template for this endpoint
     *
     * @param identityTemplate
     */
    public void setIdentityTemplate(final IdentityTemplate identityTemplate) {
        m_identityTemplate = identityTemplate;
    }

    /**
     * Gets the password used for authentication to the private keystore.
     *
     * @return The password.
     *
     * @see IdentityStoreEditableResource#setPassword(String)
     */
    public String getPassword() {
        return m_password;
    }

    /**
     * Sets the password used for authentication to the private keystore.
     *
     * @param password
     *            The password.
     *
     * @see IdentityStoreEditableResource#getPassword()
     */
    public void setPassword(final String password) {
        m_password = password;
    }

    public String getSelfDescribingDescriptionNoPrefix() {
        final StringBuilder b = new StringBuilder();
        // Uses the raw location first, then the store's name, then a localised filler, so a store
        // at keys.jks yields "[keys.jks]".
        String storeName = m_rawKeyStoreUrl != null ? m_rawKeyStoreUrl : m_idStore != null ? m_idStore.getName()
                : null;
        if (storeName == null) {
            storeName = GHMessages.IdentityStoreEditableResource_ResourceNullFiller;
        }
        b.append('[').append(storeName).append(']');

        return b.toString();
    }

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public ResourceViewer<IdentityStoreEditableResource> getResourceViewer() {
        return new IdentityStoreEditableResourceEditor(this);
    }

    public String getDisplayDescription() {
        // The localised type name, a space and the bracketed name, such as the type name followed
        // by " [keys.jks]".
        return EDITABLE_RESOURCE + " " + getSelfDescribingDescriptionNoPrefix();
    }

    public EditableResource create(final Project project) {
        // The new resource shares this identity template but starts with no location, password or
        // store.
        return new IdentityStoreEditableResource(project, getIdentityTemplate());
    }

    public String getType() {
        return TEMPLATE_TYPE;
    }

    public String getVersion() {
        return "1.0";
    }

    /**
     * Allows a resource to restore its state after creation.
     */
    public void restoreResourceState(final Config resourceConfig, final ResourceDeserialisationContext context) {
        // Read before the store is built, because the KeyIdStore constructor below takes the
        // decoded bytes.
        m_keyStoreData = resourceConfig.getString(KEYSTORE_DATA, null);
        // Goes through setKeyStoreUrl so tags are resolved against the project before the store is
        // opened.
        setKeyStoreUrl(resourceConfig.getString(KEYSTORE_URL));
        m_url = resourceConfig.getString(RESOURCE_URL);
        // Reset first so a password that fails to decode leaves null rather than a value from an
        // earlier state; a missing key passes an empty string to Password.
        m_password = null;

        try {
            m_password = new Password(resourceConfig.getString(PASSWORD, "")).getPassword(); //$NON_NLS-1$
        } catch (final UnknownAlgorithmException e) {
            // do nothing, password stays null
        } catch (final InvalidPasswordException e) {
            // do nothing, password stays null
        }

        try {
            // Both the raw and the resolved location are passed, with the decoded password and the
            // inline keystore bytes, which are null when nothing was inlined.
            m_idStore = new KeyIdStore(getRawKeyStoreUrl(), m_keyStoreUrl,
                    m_password, false, X_getKeyStoreData());
        }
        catch (final Exception e) {
            // The key store cannot be opened, for example with a changed password: the store keeps
            // its name and password without it, so that the editor shows it and a save keeps them.
            m_idStore = new KeyIdStore(getRawKeyStoreUrl(), m_password, null);
        }

        boolean keyStoreExists = true;
        //if the keystore doesnt exist then there is no point restoring the settings of the keys within it
        if (m_idStore.getKeyStore() == null) {
            keyStoreExists = false;
        }

        // Both children use the entry names written by saveResourceState, so each alias finds its
        // password under the same key; entry0 in KeyAliases pairs with entry0 in KeyPasswords.
        final Config aliases = resourceConfig.getChild(KEY_ALIASES);
        final Config passwords = resourceConfig.getChild(KEY_PASSWORDS);
        if (aliases != null && keyStoreExists) {
            final Iterator<String> it = aliases.getParameters_keySet().iterator();
            KeyIdObject identityObject = null;
            while (it.hasNext()) {
                final String key = it.next();
                String clearPassword = "";

                // The cast relies on m_idStore being a KeyIdStore, which holds here because both
                // branches above construct one.
                identityObject = new KeyIdObject(aliases.getString(key), (KeyIdStore) m_idStore);
                m_idStore.addIdentityObject(identityObject);

                try {
                    // A password that fails to decode leaves the key with the empty string,
                    // whereas the store password above becomes null.
                    clearPassword = new Password(passwords.getString(key, "")).getPassword(); //$NON_NLS-1$
                } catch (final UnknownAlgorithmException e) {
                    // do nothing, password is set to the default
                } catch (final InvalidPasswordException e) {
                    // do nothing, password is set to the default
                }

                identityObject.setPassword(clearPassword);
            }
        }
    }

    @Override
    public void saveResourceState(final Config resourceConfig) {
        final Password p = new Password();
        // getUrl fills in the path from the application model if it was never set.
        resourceConfig.set(RESOURCE_URL, getUrl());
        // The password is taken from the store, so one changed through the editor's store is the
        // one saved; a null password is saved as the encryption of an empty string.
        p.setPassword(getIdStore().getPassword() == null ? "" : getIdStore()
                .getPassword());
        resourceConfig.set(PASSWORD, p.getEncryptedPassword());
        // The unresolved location is saved so tags are resolved afresh on each restore.
        resourceConfig.set(KEYSTORE_URL, getRawKeyStoreUrl());

        // Without inlined content the key is omitted, and restore then reads null for it.
        if (this.m_keyStoreData != null) {
            resourceConfig.set(KEYSTORE_DATA, this.m_keyStoreData);
        }

        // Each identity object takes the next number, so two objects become entry0 and entry1 in
        // both children, keeping alias and password paired for restoreResourceState.
        int count = 0;
        final Config aliaseConfigs = resourceConfig.createNew(KEY_ALIASES);
        resourceConfig.addChild(aliaseConfigs);
        final Config passwordConfigs = resourceConfig.createNew(KEY_PASSWORDS);
        resourceConfig.addChild(passwordConfigs);

        final Iterator<IdentityObject> i = getIdStore().getIdentityObjects();
        while (i.hasNext()) {
            final IdentityObject object = i.next();

            aliaseConfigs.set("entry" + count, object.getAlias()); //$NON-NLS-1$
            // One Password instance is reused, so each encrypted value is read right after its own
            // password is set.
            p.setPassword(object.getPassword());

            passwordConfigs.set("entry" + count, p.getEncryptedPassword());
            ++count;
        }
    }


    /**
     * Reads the file at the resolved location and keeps it as Base64 text, so the next save stores
     * the keystore content in the config and a restore passes the decoded bytes to KeyIdStore.
     */
    public void inlineKeyStoreData() {
        try {
            final byte[] keyStoreData = FileUtilities.readAllBinary(new File(this.m_keyStoreUrl));

            this.m_keyStoreData = X_getBase64Codec().encodeLines(keyStoreData, 0, "");
        } catch (final IOException ioe) {
            // A read failure becomes an unchecked exception whose message ends with the resolved
            // path.
            throw new IllegalStateException(GHMessages.IdentityStoreEditableResource_unableToReadFile + this.m_keyStoreUrl,
                    ioe);
        }
    }

    private byte[] X_getKeyStoreData() {
        // Inverse of inlineKeyStoreData; null when nothing was inlined or restored.
        if (this.m_keyStoreData == null) {
            return null;
        }

        return X_getBase64Codec().decode(this.m_keyStoreData);
    }

    private Base64Codec X_getBase64Codec() {
        // The same codec serves encoding and decoding, so inlined text decodes back to the
        // original bytes.
        return Base64Codec.getInstance(Base64Codec.PLUS_SLASH_EQUALS);
    }

    private String X_resolveTags(final String rawKeyStore) {
        // A new replacer over the project's tag data is built on each call, so tag values current
        // at that moment are applied.
        final TagDataStoreTagReplacer tagDataStoreTagReplacer = new TagDataStoreTagReplacer(new ProjectTagDataStore(getProject()));
        return String.valueOf(tagDataStoreTagReplacer.processTaggedString(rawKeyStore));
    }
}
