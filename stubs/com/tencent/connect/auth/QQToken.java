// Stand-in for the QQ SDK's QQToken: the app id and the signed-in user's token and open id.
package com.tencent.connect.auth;

/** The session a Tencent handle holds; empty while nobody is signed in. */
public class QQToken {
	private final String appId;
	private String accessToken;
	private String openId;
	private long expireTimeMillis;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/** Keeps the token with its expiry, given in seconds from now. */
	public void setAccessToken(String token, String expiresInSeconds) {
		this.accessToken = token;
		long seconds = 0;
		try {
			seconds = Long.parseLong(expiresInSeconds);
		} catch (NumberFormatException e) {
			seconds = 0;
		}
		this.expireTimeMillis = System.currentTimeMillis() + seconds * 1000L;
	}

	/** Whether a token is held and has not expired. */
	public boolean isSessionValid() {
		return accessToken != null && accessToken.length() > 0
				&& System.currentTimeMillis() < expireTimeMillis;
	}

	public void clear() {
		accessToken = null;
		openId = null;
		expireTimeMillis = 0;
	}
}
