package com.talnoro.ghTester.changemanagement;

import java.util.UUID;

/**
 * A configured change management integration, identified by its UUID and made usable through its
 * provider. CMModel.load leaves exactly one loaded integration flagged as default.
 */
public interface CMIntegration extends Cloneable {

    /**
     * @return the {@link UUID} used to <b>uniquely identify</b> this specific
     * {@link CMIntegration}.
     */
    UUID getUUID();

    /**
     * @return the {@link CMIntegrationProvider} that is able to provide an
     * operational implementation/view of this CMIntegration.
     */
    CMIntegrationProvider getProvider();

    /**
     * @param isDefault
     *            specifies whether this CMIntegration is the default or not.
     */
    void setDefault(boolean isDefault);

    /**
     * @return true if this CMIntegration is the default, false otherwise.
     */
    boolean isDefault();

    /**
     * @return a clone of this CMIntegration.
     * @throws CloneNotSupportedException
     *             if this CMIntegration does not support cloning.
     */
    CMIntegration clone() throws CloneNotSupportedException;

}
