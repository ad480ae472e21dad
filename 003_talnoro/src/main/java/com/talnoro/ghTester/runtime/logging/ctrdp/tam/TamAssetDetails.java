/*
 * Immutable holder for an asset's id and model id, which Jackson fills from the JSON fields "id"
 * and "model_id".
 */
package com.talnoro.ghTester.runtime.logging.ctrdp.tam;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TamAssetDetails {
    private final String id;
    private final String modelId;

    /**
     * JSON fields other than these two are ignored rather than rejected.
     */
    public TamAssetDetails(@JsonProperty("id") String id, @JsonProperty("model_id") String modelId) {
        this.id = id;
        this.modelId = modelId;
    }

    public String getId() {
        return id;
    }

    public String getModelId() {
        return modelId;
    }
}
