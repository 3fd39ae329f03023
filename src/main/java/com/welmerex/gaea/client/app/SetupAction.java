package com.welmerex.gaea.client.app;

/**
 * The app operation in progress, which picks the message shown when it ends.
 */
public enum SetupAction {
	CMD_SETUP, CMD_UPDATE, CMD_REMOVE, CMD_SETUPFAILED
}
