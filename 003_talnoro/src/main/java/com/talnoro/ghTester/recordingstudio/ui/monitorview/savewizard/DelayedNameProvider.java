/*
 * Declares a single method that assigns names to groups of wizard items, where one name may map to
 * several groups.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.List;

/**
 * Names groups of {@link RecordingStudioWizardItem}s.
 */

public interface DelayedNameProvider {
    Multimap<String, List<RecordingStudioWizardItem>> nameAll(Collection<List<RecordingStudioWizardItem>> items, WizardServices services);
}
