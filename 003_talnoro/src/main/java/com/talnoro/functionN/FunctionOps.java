package com.talnoro.functionN;

public final class FunctionOps {
}

