package com.welmerex.gaea.client.core.event;

/**
 * The audio source, encoder, channel and output format a recording uses.
 */
public class AudioConfig {
	public String audioEncoder;
	public String audioSource;
	public String channel;
	public String model;
	public int outputFormat;
	public String romVersion;
	public String telType;

	public AudioConfig(String audioSource, String audioEncoder, String channel) {
		this.audioSource = audioSource;
		this.audioEncoder = audioEncoder;
		this.channel = channel;
	}
}
