/*
 * Holds the metadata of one library artifact and converts it to and from a Config tree, the form
 * the library client writes to and reads from artifacts.xml. toConfig appends an artifact element
 * with attributes for type, name, content file name, creator and time, plus documentation and
 * labels children. fromConfig reads the same layout back and rejects entries that lack a name, a
 * known type or a documentation child. Name and type are fixed at construction, while id, creator,
 * timestamp and the other fields are filled in later through setters. Labels are kept in a set, so
 * duplicates collapse.
 */
package com.talnoro.ghTester.rtcplibrary;

import com.talnoro.config.Config;
import com.talnoro.ghTester.nls.GHMessages;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Artifact {

    /**
     * Artifact kinds, each tied to the string stored in the type attribute; recording is the only
     * kind.
     */
    public enum TYPE{
        RECORDING("recording");

        private String value;

        private TYPE(String value) {
            this.value = value;
        }

        public String getValue(){
            return value;
        }

        /**
         * Matches by exact, case-sensitive string and returns null for an unknown or null value,
         * which fromConfig turns into an error.
         */
        public static TYPE fromValue(String value){

            for (TYPE type : values()) {
                if (type.value.equals(value)){
                    return type;
                }
            }

            return null;
        }
    }

    public static final String METADATA_ARTIFACT = "artifact";
    public static final String METADATA_TYPE = "type";
    public static final String METADATA_NAME = "name";
    public static final String METADATA_ID = "id";
    public static final String METADATA_CONTENT_FILE = "contentFile";
    public static final String METADATA_CREATED_USER = "createdUser";
    public static final String METADATA_CREATED_TIMESTAMP = "createdTimestamp";
    public static final String METADATA_DOCUMENTATION = "documentation";
    public static final String METADATA_SHORT_DESCRIPTION = "shortDescription";
    public static final String METADATA_DESCRIPTION = "description";
    public static final String METADATA_LABELS = "labels";
    public static final String METADATA_LABEL = "label";
    public static final String METADATA_VALUE = "value";
    public static final String METADATA_SOURCE_ENVIRONMENT = "sourceEnvironment";

    /**
     * Not set by the constructor or written by toConfig; in this code only fromConfig fills it,
     * from the id attribute.
     */
    private String id;
    private final String name;
    private final TYPE type;
    private String createdUser;
    /**
     * Milliseconds since the epoch when stamped by the library client; 0 when unset or missing
     * from parsed config.
     */
    private long createdTimestamp;
    private String sourceEnvironment;
    private String shortDescription;
    private String description;
    /**
     * Only its file name goes into the metadata, and fromConfig does not restore it, so parsed
     * artifacts have no content file.
     */
    private File contentFile;

    /**
     * A HashSet, so adding a label twice keeps one copy and iteration order is unspecified.
     */
    private final Set<String> labels = new HashSet<String>();


    public Artifact(String name, TYPE type) {
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public TYPE getType() {
        return type;
    }

    public String getCreatedUser() {
        return createdUser;
    }

    public void setCreatedUser(String createdUser) {
        this.createdUser = createdUser;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public String getSourceEnvironment() {
        return sourceEnvironment;
    }

    public void setSourceEnvironment(String sourceEnvironment) {
        this.sourceEnvironment = sourceEnvironment;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public File getContentFile() {
        return contentFile;
    }

    public void setContentFile(File contentFile) {
        this.contentFile = contentFile;
    }

    /**
     * Returns the live set, so changes made by the caller alter this artifact's labels.
     */
    public Set<String> getLabels(){
        return labels;
    }

    public void addLabels(Collection<String> labels){
        this.labels.addAll(labels);
    }

    public void addLabel(String label){
        this.labels.add(label);
    }

    /**
     * contentFile must be set before this is called, since its name is read unconditionally; the
     * new element is attached to parentConfig before its optional attribute and children are added
     * to it.
     */
    public void toConfig(Config parentConfig) {
        Config artifactConfig = parentConfig.createNew(Artifact.METADATA_ARTIFACT);

        artifactConfig.set(Artifact.METADATA_TYPE, type.value);
        artifactConfig.set(Artifact.METADATA_NAME, name);
        artifactConfig.set(Artifact.METADATA_CONTENT_FILE, contentFile.getName());
        artifactConfig.set(Artifact.METADATA_CREATED_USER, createdUser);
        artifactConfig.set(Artifact.METADATA_CREATED_TIMESTAMP, createdTimestamp);
        parentConfig.addChild(artifactConfig);

        // Written only when present, so an artifact saved without it parses back with null.
        if (sourceEnvironment != null){
            artifactConfig.set(Artifact.METADATA_SOURCE_ENVIRONMENT, sourceEnvironment);
        }

        // The short and long descriptions each get their own child holding a value attribute,
        // grouped under documentation, which fromConfig requires.
        Config documentationConfig = artifactConfig.createNew(Artifact.METADATA_DOCUMENTATION);

        Config shortDescriptionConfig = artifactConfig.createNew(Artifact.METADATA_SHORT_DESCRIPTION);
        shortDescriptionConfig.set(Artifact.METADATA_VALUE, shortDescription);
        documentationConfig.addChild(shortDescriptionConfig);

        Config descriptionConfig = artifactConfig.createNew(Artifact.METADATA_DESCRIPTION);
        descriptionConfig.set(Artifact.METADATA_VALUE, description);
        documentationConfig.addChild(descriptionConfig);

        artifactConfig.addChild(documentationConfig);

        // One label child per set entry; for example labels {smoke, nightly} give two label
        // elements with value smoke and value nightly.
        Config labelsConfig = artifactConfig.createNew(Artifact.METADATA_LABELS);
        for (String l : labels) {
            Config labelConfig = artifactConfig.createNew(Artifact.METADATA_LABEL);
            labelConfig.set(Artifact.METADATA_VALUE, l);
            labelsConfig.addChild(labelConfig);
        }

        artifactConfig.addChild(labelsConfig);
    }

    /**
     * Reads an artifact element in the layout written by toConfig and fails with ArtifactException
     * on a missing name, an unknown type or a missing documentation child.
     */
    public static Artifact fromConfig(Config artifactConfig) throws Exception {

        String typeVal = artifactConfig.getString(Artifact.METADATA_TYPE);
        String name = artifactConfig.getString(Artifact.METADATA_NAME);

        if (name == null) {
            throw new ArtifactException(GHMessages.Artifact_metadataNoName);
        }

        // For example a type of recording maps to RECORDING, while any other string yields null
        // and the error below, which names the artifact.
        TYPE type = Artifact.TYPE.fromValue(typeVal);
        if (type == null || name == null) {
            throw new ArtifactException(MessageFormat.format(GHMessages.Artifact_metadataNoType, name));
        }

        Artifact artifact = new Artifact(name, type);
        artifact.setId(artifactConfig.getString(Artifact.METADATA_ID));
        artifact.setCreatedUser(artifactConfig.getString(Artifact.METADATA_CREATED_USER));
        // A missing timestamp defaults to 0.
        artifact.setCreatedTimestamp(artifactConfig.getLong(Artifact.METADATA_CREATED_TIMESTAMP, 0L));
        artifact.setSourceEnvironment(artifactConfig.getString(Artifact.METADATA_SOURCE_ENVIRONMENT));

        Config documentationConfig = artifactConfig.getChild(Artifact.METADATA_DOCUMENTATION);
        if (documentationConfig == null) {
            throw new ArtifactException(MessageFormat.format(GHMessages.Artifact_metadataNoDocumentation, name));
        }

        Config shortDescriptionConfig = documentationConfig.getChild(Artifact.METADATA_SHORT_DESCRIPTION);
        // Both description children are optional; an absent one leaves its field null.
        if (shortDescriptionConfig != null) {
            artifact.setShortDescription(shortDescriptionConfig.getString(Artifact.METADATA_VALUE));
        }

        Config descriptionConfig = documentationConfig.getChild(Artifact.METADATA_DESCRIPTION);
        if (descriptionConfig != null) {
            artifact.setDescription(descriptionConfig.getString(Artifact.METADATA_VALUE));
        }

        Config labelsConfig = artifactConfig.getChild(Artifact.METADATA_LABELS);
        if (labelsConfig != null) {

            Iterator<Config> it = labelsConfig.getChildrenCalled(Artifact.METADATA_LABEL).iterator();
            while(it.hasNext()){
                Config labelConfig = it.next();
                String l = labelConfig.getString(Artifact.METADATA_VALUE);
                // Label elements without a value attribute are skipped rather than failing the
                // artifact.
                if (l != null){
                    artifact.addLabel(l);
                }
            }
        }

        return artifact;
    }
}
