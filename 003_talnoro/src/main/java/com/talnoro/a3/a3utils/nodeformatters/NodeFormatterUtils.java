package com.talnoro.a3.a3utils.nodeformatters;

public final class NodeFormatterUtils {
}
