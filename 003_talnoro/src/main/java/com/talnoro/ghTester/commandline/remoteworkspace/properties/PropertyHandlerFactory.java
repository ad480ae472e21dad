/*
 * Builds the property handlers for a launch.
 */
package com.talnoro.ghTester.commandline.remoteworkspace.properties;

import com.talnoro.ghTester.runtime.jobs.ILaunch;

import java.util.ArrayList;
import java.util.List;

public class PropertyHandlerFactory {

    public static List<PropertyHandler> createPropertyHandlers(ILaunch task) {
        List<PropertyHandler> handlers = new ArrayList<>();
        // Other resource types get an empty list, never null; stub handlers are added in
        // response-time, input-tag, log-level order.
        if (task.isResourceType("stub_resource")) {
            handlers.add( new StubResponseTimesPropertyHandler(task) );
            handlers.add( new StubInputTagsPropertyHandler(task) );
            handlers.add( new StubLogLevelPropertyHandler(task) );
        }
        return handlers;
    }
}
