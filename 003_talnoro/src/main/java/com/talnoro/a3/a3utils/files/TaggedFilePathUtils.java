package com.talnoro.a3.a3utils.files;

public final class TaggedFilePathUtils {
}
