/*
 * Extracts a topic's report content and CSS links under a root.
 */
package com.talnoro.ghTester.reportTemplates;

import java.util.Set;

public interface ReportContentExtractor {
    public String getContent( String root, String topic );

    Set<Link> getCSSLinks( String root, String topic );
}
