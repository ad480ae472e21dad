package com.talnoro.a3.path;

public final class QNameUtils {
}
