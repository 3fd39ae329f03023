package com.welmerex.gaea.client.core.event;

import android.media.MediaRecorder;

/**
 * How this phone records audio: the source, output format, encoder and channel count, looked up
 * by phone model, rom version and tel type. The defaults record mono AMR from the microphone.
 */
public class AudioConfig {
	public String model;
	public String romVersion;
	public String telType;
	public int audioSource = MediaRecorder.AudioSource.MIC;
	public int outputFormat = MediaRecorder.OutputFormat.AMR_NB;
	public int audioEncoder = MediaRecorder.AudioEncoder.AMR_NB;
	public int channel = 1;

	public AudioConfig(String model, String romVersion, String telType) {
		this.model = model;
		this.romVersion = romVersion;
		this.telType = telType;
	}
}
