package com.talnoro.functionN;

public final class CollectionsFn {
}

