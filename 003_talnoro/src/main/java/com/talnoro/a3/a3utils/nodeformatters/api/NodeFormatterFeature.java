package com.talnoro.a3.a3utils.nodeformatters.api;

public interface NodeFormatterFeature {
}
