package com.talnoro.tags;

public interface SharedTagDataStoreResolverFactory {
}

