package com.talnoro.tags;

public interface SharedTagDataStoreResolver {
}

