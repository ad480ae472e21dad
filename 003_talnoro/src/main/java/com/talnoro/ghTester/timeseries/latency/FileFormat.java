/*
 * Lists the capture file formats; PCAP is the only constant.
 */
package com.talnoro.ghTester.timeseries.latency;

public enum FileFormat {
	
	PCAP

}
