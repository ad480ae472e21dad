package com.talnoro.ghTester.cloud.api.ui;

import com.talnoro.ghTester.cloud.api.CloudModel;
import com.talnoro.ghTester.cloud.api.CloudTypeDescriptor;

import javax.swing.JComponent;

public interface CloudEditor<T extends CloudModel> {

    CloudTypeDescriptor getTypeDescriptor();

    /** @return a short-ish description of the cloud type for a tab header */
    String getName();

    /** @return a new component that allows this cloud to be edited. */
    JComponent createComponent();

    /**
     * AmazonEditor treats null as "clear all fields".
     */
    void setValue(T cloud);

    /**
     * Returns a model built from the editor's current field contents.
     */
    T getValue();
}
