package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

/**
 * The kind of storage that recorded data is saved into.
 */
public enum DataStorageType {
    HARD_CODED,
    DATASET,
    DATA_MODEL;
}
