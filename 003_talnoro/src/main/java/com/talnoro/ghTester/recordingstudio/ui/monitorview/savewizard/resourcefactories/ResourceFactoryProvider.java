package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.AddToType;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.DataStorageType;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ResourceType;
import com.talnoro.wizard.WizardContext;

/**
 * A utility class for getting appropriate resources factories.
 */
public final class ResourceFactoryProvider {

    /**
     * Returns the appropriate type of ResourceFactory for a given
     * {@link ResourceType}.
     *
     * @param resourceType the type to get the factory for.
     * @return the appropriate factory, never null.
     */
    public static ResourceFactory getFactoryForType(ResourceType resourceType){
        ResourceFactory result;

        // A null resourceType throws NullPointerException at the switch. EXISTING, or any type not
        // listed, throws IllegalStateException.
        switch (resourceType) {
        case UNIT_TEST:
        case INTEGRATION_TEST:
            result = new TestFactory();
            break;
        case STUB:
            result = new StubFactory();
            break;
        case OPERATION:
            result = new OperationFactory();
            break;
        case REQUIREMENT:
        case TRIGGER:
            result = new MessageFactory();
            break;
        case TEST_DATA_SET:
            result = new TestDataSetFactory();
            break;
        case PERFORMANCE_PROFILE:
            result = new PerformanceProfileFactory();
            break;
        default:
            throw new IllegalStateException("Unsupported type : " + resourceType.name());
        }

        return result;
    }

    /**
     * Returns the appropriate type of ResourceFactory based on the current
     * configuration of the Recording Studio Wizard.
     *
     * @param wizardContext the current WizardContext.
     * @return the appropriate factory, never null.
     */
    public static ResourceFactory getFactoryForType(WizardContext wizardContext) {
        ResourceType resourceType = (ResourceType) wizardContext.getAttribute("resource.type");
        // Existing-resource targets are checked first. A stub target ignores the data storage
        // setting.
        if (ResourceType.EXISTING == resourceType) {
            String existingResourceId = (String) wizardContext.getAttribute("existing.resource.id");

            if (wizardContext.getAttribute("add.to.type") == AddToType.STUB) {
                return new ExistingStubFactory(existingResourceId);
            }
            else if (wizardContext.getAttribute("add.to.type") == AddToType.TEST) {
                // Only adding to an existing test depends on data storage. DATASET selects the
                // parameterized variant.
                if (DataStorageType.DATASET == wizardContext.getAttribute("data.storage")) {
                    return new ParameterizedExistingTestFactory(existingResourceId);
                }
                return new ExistingTestFactory(existingResourceId);
            }
            // otherwise, fall through
        }
        // a new test with DataStorageType of DATASET is parameterized
        if (isTest(resourceType) && DataStorageType.DATASET == wizardContext.getAttribute("data.storage")) {
            return new ParamaterizedTestFactory();
        }

        return  getFactoryForType(resourceType);
    }

    // is the resource we are creating a new test?
    private static boolean isTest(ResourceType type) {
        return ResourceType.INTEGRATION_TEST == type || ResourceType.UNIT_TEST == type;
    }
}
