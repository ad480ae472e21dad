/*
 * Attribute keys that the stub publish wizard pages use to store and read shared values in the
 * wizard context, plus the publish-type values; the RTCP panel reads its project, initial
 * parameters, window, stub ids and selection under these keys.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

public class StubPublishWizardConstants {
    public static final String PROJECT_PROPERTY = "project";
    public static final String INITIAL_PARAMS_PROPERTY = "initial.params";
    public static final String STUB_IDS_PROPERTY = "stub.ids";
    public static final String WORKBENCH_WINDOW_FRAME_PROPERTY = "workbench.window.frame";
    public static final String SELECTION_PROPERTY = "selection";
    public static final String CLOUD_FILES_PUBLISH_PARAMS_PROPERTY ="cloud.files.publish.params";
    public static final String ALL_USERLIB_ROOTS_PROPERTY = "all.userlib.roots";
    public static final String TO_COPY_USERLIB_ROOTS_PROPERTY = "to.copy.userlib.roots";
    public static final String PUBLISH_TYPE_PROPERTY = "publish.type";
    
    /**
     * Stored in the stubPublish.destination workspace preference after an RTCP publish.
     */
    public static final String PUBLISH_TYPE_RTCP = "rtcp";
    public static final String PUBLISH_TYPE_DOCKER = "docker";
    public static final String PUBLISH_TYPE_K8S = "k8s";
}
