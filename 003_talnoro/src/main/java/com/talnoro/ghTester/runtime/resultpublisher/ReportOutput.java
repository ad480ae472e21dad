/*
 * Holds what report generation yields: attachment files, resource files and an inline HTML string,
 * all set once in the constructor since no setters exist.
 */
package com.talnoro.ghTester.runtime.resultpublisher;

import java.io.File;
import java.util.Set;

public class ReportOutput {

    private Set<File> attachments;
    private String inlineHtml;
    private Set<File> resources;

    /**
     * Keeps the given sets by reference without copying or null checks, so a caller's later
     * changes show through the getters.
     */
    public ReportOutput(Set<File> attachments, String inlineHtml, Set<File> resources) {
        this.attachments = attachments;
        this.resources = resources;
        this.inlineHtml = inlineHtml;
    }

    public Set<File> getAttachments() {
        return attachments;
    }

    public String getInlineHtml() {
        return inlineHtml;
    }

    public Set<File> getResources() {
        return resources;
    }
}
