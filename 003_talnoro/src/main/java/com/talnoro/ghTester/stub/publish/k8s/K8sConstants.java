package com.talnoro.ghTester.stub.publish.k8s;

import com.talnoro.common.Version;

/**
 * Constants used in the Kubernetes system
 */
final class K8sConstants {

    /**
     * Never instantiated. MOUNT_PATH is both the tar extraction target and the LD_LIBRARY_PATH
     * prefix, so changing it moves both. LINUX_PATH_SEPARATOR_LENGTH must match the one-character
     * separator, because it locates the trailing ':' to trim. GET_ARTIFACT_COMMAND_TEMPLATE takes
     * host, artifact and target, in that order. The HCL and OLD license variable names are
     * repeated as literals in the creator's system-property lookups, so renaming them here does
     * not change those lookups. The image tags follow Version.VERSION_STRING.
     */
    private K8sConstants() { /* static class */ }

    /** The character that separates file directories */
    static final char LINUX_FILE_SEPERATOR = '/';

    /** The path separator */
    static final char LINUX_PATH_SEPARATOR = ':';

    /** The length of the path separator */
    static final int LINUX_PATH_SEPARATOR_LENGTH = 1;

    /** The spec key */
    static final String SPEC_KEY = "spec";

    /** The label key */
    static final String LABELS_KEY = "labels";

    /** The name key */
    static final String NAME_KEY = "name";

    /** The metadata key */
    static final String METADATA_KEY = "metadata";

    /** The kind key */
    static final String KIND_KEY= "kind";

    /** The apiVersion key */
    static final String API_VERSION_KEY = "apiVersion";

    /** The replicas key */
    static final String REPLICAS_KEY = "replicas";

    /** The selectors key */
    static final String SELECTORS_KEY = "selector";

    /** The template key */
    static final String TEMPLATE_KEY = "template";

    /** The sessionAffinity key */
    static final String SESSION_AFFINITY_KEY = "sessionAffinity";

    /** The targetPort key */
    static final String TARGET_PORT_KEY = "targetPort";

    /** The port key */
    static final String PORT_KEY = "port";

    /** The ports key */
    static final String PORTS_KEY = "ports";

    /** The containerPort key */
    static final String CONTAINER_PORT_KEY = "containerPort";

    /** The protocol key */
    static final String PROTOCOL_KEY = "protocol";

    /** The image key */
    static final String IMAGE_KEY = "image";

    /** The command key */
    static final String COMMAND_KEY = "command";

    /** The args key */
    static final String ARGS_KEY = "args";

    /** The env key */
    static final String ENV_KEY = "env";

    /** The value key */
    static final String VALUE_KEY = "value";

    /** The volumeMounts key */
    static final String VOLUME_MOUNTS_KEY = "volumeMounts";

    /** The mountPath key */
    static final String MOUNT_PATH_KEY = "mountPath";

    /** The containers key */
    static final String CONTAINERS_KEY = "containers";

    /** The initContainers key */
    static final String INIT_CONTAINERS_KEY = "initContainers";

    /** The volumes key */
    static final String VOLUMES_KEY = "volumes";

    /** The matchLabels key */
    static final String MATCH_LABELS_KEY = "matchLabels";

    /** The default Docker registry */
    static final String DEFAULT_DOCKER_REGISTRY = "my.docker.registry:5000";

    /** The default registry URL */
    static final String DEFAULT_REGISTRY_URL = "http://artifacts/files";

    /** The docker image used for HCL projects */
    static final String HCL_DOCKER_IMAGE = "hcl-devops-test-virtualization:" + Version.VERSION_STRING;

    /** The docker image used for IBM projects */
    static final String IBM_DOCKER_IMAGE = "ibm-devops-test-virtualization:" + Version.VERSION_STRING;

    /** The name of the environment variable for the license server URL */
    static final String LICENSE_SERVER_URL_VAR = "HCL_DT_LICENSING_URL";

    /** The name of the environment variable for the flex net ID */
    static final String LICENSE_SERVER_ID_VAR = "HCL_DT_LICENSING_ID";

    /** The name of the environment variable for the OLD flex net server URL */
    static final String OLD_FLEXNET_SERVER_URL_VAR = "HCL_ONETEST_LICENSING_URL";

    /** The name of the environment variable for the OLD flex net ID */
    static final String OLD_FLEXNET_SERVER_ID_VAR = "HCL_ONETEST_LICENSING_ID";

    /** The name of the environment variable for the Rational license server */
    static final String RATIONAL_LICENSE_SERVER_VAR = "RATIONAL_LICENSE_FILE";

    /** The name of the environment variable for the native library paths */
    static final String LD_LIBRARY_PATH_VAR = "LD_LIBRARY_PATH";

    /** The command to download an artifact. args are host address, artifact name and target location */
    static final String GET_ARTIFACT_COMMAND_TEMPLATE = "curl %s/%s | tar xzf - -C %s";

    /** The path at which the volume is mounted */
    static final String MOUNT_PATH = "/it-vol";

    /** The archive file name of the user libraries */
    static final String USER_LIBS_ARCHIVE = "userlibs.tar.gz";

    /** The project file suffix name for the archive of the project */
    static final String PROJECT_ARCHIVE_SUFFIX = "_project.tar.gz";
}
