package com.welmerex.gaea.client.core.event;

/**
 * The stages of connecting to the gateway that the install progress shows.
 */
public enum ConnectStage {
	ConnectServer, SendData, RevcData, BGappDataRevc, SetupApp, upload, downloadClient, FormSubimt;
}
