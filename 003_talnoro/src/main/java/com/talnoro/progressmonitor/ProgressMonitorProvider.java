package com.talnoro.progressmonitor;

public final class ProgressMonitorProvider {
}
