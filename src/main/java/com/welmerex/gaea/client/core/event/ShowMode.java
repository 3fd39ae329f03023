package com.welmerex.gaea.client.core.event;

/**
 * What the page manager shows: normal pages, the download manager or an app install.
 */
public enum ShowMode {
	BGappSetup, ShowDownLoadManager, ShowNcView, ShowNormal, showRemoveApp, showSetupApp;
}
