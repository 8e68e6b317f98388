/*
 * Carries playback progress, total duration and buffered percentage as plain public fields.
 */
package com.bridetix.nahxa.service;

public class SeekInfo {
	public int progress;
	public int allDuration;
	public int buffPercent;
}
