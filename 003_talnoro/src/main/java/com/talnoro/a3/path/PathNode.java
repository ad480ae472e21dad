package com.talnoro.a3.path;

public interface PathNode {
}
