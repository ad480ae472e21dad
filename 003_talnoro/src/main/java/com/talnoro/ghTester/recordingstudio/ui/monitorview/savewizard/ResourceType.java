/*
 * Lists the resource kinds that can be saved, each pairing a display label taken from GHMessages
 * with a flag, supportsUnlinked, that callers can query per kind.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.ghTester.nls.GHMessages;

public enum ResourceType {

    UNIT_TEST(GHMessages.ResourceType_unitTest) {
        @Override
        public boolean supportsUnlinked() {
            return true;
        }
    },
    INTEGRATION_TEST(GHMessages.ResourceType_integrationTest) {
        @Override
        public boolean supportsUnlinked() {
            return true;
        }
    },
    STUB(GHMessages.ResourceType_stub),
    OPERATION(GHMessages.ResourceType_operation),
    REQUIREMENT(GHMessages.ResourceType_requirement) {
        @Override
        public boolean supportsUnlinked() {
            return true;
        }
    },
    TEST_DATA_SET(GHMessages.ResourceType_testDataSet) {
        @Override
        public boolean supportsUnlinked() {
            return true;
        }
    },
    TRIGGER(GHMessages.ResourceType_trigger),
    EXISTING(GHMessages.ResourceType_existing),
    PERFORMANCE_PROFILE(GHMessages.ResourceType_performanceProfile);

    private final String renderText;

    /**
     * Each constant passes its GHMessages entry here, so the label is fixed when the enum is
     * initialised.
     */
    private ResourceType(final String renderText) {
        this.renderText = renderText;
    }

    public String getRenderText() {
        return this.renderText;
    }

    /**
     * Default for the five constants without a body (STUB, OPERATION, TRIGGER, EXISTING,
     * PERFORMANCE_PROFILE); the other four override it to return true.
     */
    public boolean supportsUnlinked() {
        return false;
    }

}
