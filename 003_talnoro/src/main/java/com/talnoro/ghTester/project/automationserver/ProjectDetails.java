/*
 * Immutable record of a project as read from JSON by Jackson, which calls the annotated
 * constructor and maps the id, name, created, description and spaceId properties by name. Unknown
 * properties are ignored, and any absent property leaves its field null.
 */
package com.talnoro.ghTester.project.automationserver;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectDetails {

    private final String id;
    private final String name;
    private final String created;
    private final String description;
    private final String spaceId;

    /**
     * The created value is kept as the raw JSON string; no date parsing happens here.
     */
    public ProjectDetails(
            @JsonProperty("id") String id,
            @JsonProperty("name") String name,
            @JsonProperty("created") String created,
            @JsonProperty("description") String description,
            @JsonProperty("spaceId") String spaceId) {
        super();
        this.id = id;
        this.name = name;
        this.created = created;
        this.description = description;
        this.spaceId = spaceId;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return name;
    }

    public String getCreated() {
        return created;
    }

    public String getDescription() {
        return description;
    }

    public String getSpaceId() {
        return spaceId;
    }
}
