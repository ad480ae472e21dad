package com.talnoro.tags;

public class TagSnapshotRestore {
}

