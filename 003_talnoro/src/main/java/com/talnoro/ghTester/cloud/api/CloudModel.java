/*
 * Settings for one cloud; its descriptor's id selects the matching editor.
 */
package com.talnoro.ghTester.cloud.api;

public interface CloudModel {
    CloudTypeDescriptor getTypeDescriptor();
}
