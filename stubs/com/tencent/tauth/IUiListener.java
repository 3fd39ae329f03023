// Stand-in for the QQ SDK's IUiListener: how sign-in, share and user-info calls answer.
package com.tencent.tauth;

/** Told how a QQ call ended: done (with the response), failed, or cancelled. */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
