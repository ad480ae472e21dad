package com.talnoro.progressmonitor;

public class ProgressDialogBuilder {
}
