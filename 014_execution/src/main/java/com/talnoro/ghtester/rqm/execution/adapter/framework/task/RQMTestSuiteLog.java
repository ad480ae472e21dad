/*
 * Wraps a parsed XML document as an existing resource. The constructor takes its path from the
 * root's first Dublin Core identifier, addResultURL rewrites the root to hold only an execution
 * result link, and writeData serializes the document as it stands.
 */
package com.talnoro.ghtester.rqm.execution.adapter.framework.task;

import com.talnoro.ghtester.rqm.common.RQMResource;
import com.talnoro.ghtester.rqm.common.RQMResourceState;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.Serializer;

public class RQMTestSuiteLog implements RQMResource {

    private final Document document;
    /**
     * Stays null when the root has no Dublin Core identifier child.
     */
    private String path = null;

    /**
     * The resource path is taken from the first Dublin Core identifier of the root element.
     */
    public RQMTestSuiteLog(Document document) {
        this.document = document;

        // Only direct children of the root are searched, so a nested identifier is not picked up.
        Elements els = document.getRootElement().getChildElements("identifier", DUBLIN_CORE.getUri());
        if (els != null && els.size() > 0) {
            Element e = els.get(0);
            this.path = e.getValue();
        }
    }

    public void addResultURL(String resultURL) {
        Element root = this.document.getRootElement();

        // Replaces all existing content with a single execution result link
        root.removeChildren();

        Element e2 = new Element("executionresult", QUALITY_MANAGER.getUri());
        e2.addAttribute(new Attribute("href", resultURL));
        root.appendChild(e2);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public boolean isCustomPathRequired() {
        return false;
    }

    @Override
    public void writeData(OutputStream os) throws IOException {
        // Serializes the document at call time, so a link added by addResultURL is written only if
        // that call came first.
        new Serializer(os).write(document);
    }

    @Override
    public Map<String, String> getCustomHeaderValues() {
        return null;
    }

    @Override
    public RQMResourceState getState() {
        return RQMResourceState.EXISTS;
    }

    @Override
    public void onSaved() {
    }

}
