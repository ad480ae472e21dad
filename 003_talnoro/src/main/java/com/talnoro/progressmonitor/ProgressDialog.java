package com.talnoro.progressmonitor;

public class ProgressDialog {
}
