package com.talnoro.progressmonitor;

public class JobInfo {
}
