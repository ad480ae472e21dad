/*
 * Eclipse Job base for publishing to cloud files; subclasses report cancellation and give success
 * messages, either to a string visitor or appended to a builder.
 */
package com.talnoro.ghTester.stub.publish.cloudfiles;

import com.talnoro.lang.Visitor;

import org.eclipse.core.runtime.jobs.Job;

public abstract class PublishToCloudFilesJob extends Job {

    public PublishToCloudFilesJob(final String name) {
        super(name);
    }

    public abstract boolean wasCancelled();
    public abstract void printSuccessMessages(Visitor<String> out);
    public abstract void buildSuccessMessage(StringBuilder mb);
}
