package com.talnoro.interactiveguides.guideaccessibles;

/** How a part of the workbench carries out a {@link GuideAccessibleFeature} for a guide. */
public interface GuideAccessibleFeatureImplementation {
}
