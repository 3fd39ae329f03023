package com.welmerex.xpush.connect;

import com.welmerex.xloc.log.Logger;

import org.mozilla.javascript.Function;

/**
 * Registers the device for a script: sends the registration, waits until RegisterCallback has
 * its answer (the registrar is no longer busy) or the wait ran out, then lets the handler call
 * the script back.
 */
class RegisterThread extends Thread {
	/** Longest wait for the answer, a little over the request's own timeout. */
	private static final long MAX_WAIT = 35000;

	final PushRegistrar registrar;
	final Object owner;
	final Function callback;
	final boolean progress;
	final CallbackHandler handler;

	RegisterThread(PushRegistrar registrar, Object owner, Function callback, boolean progress, CallbackHandler handler) {
		this.registrar = registrar;
		this.owner = owner;
		this.callback = callback;
		this.progress = progress;
		this.handler = handler;
	}

	@Override
	public void run() {
		registrar.busy = true;
		registrar.sendRegister("", null, progress);
		long end = System.currentTimeMillis() + MAX_WAIT;
		while (registrar.busy && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		if (registrar.busy) {
			Logger.log("xpush---registration not answered");
			registrar.busy = false;
		}
		registrar.registering = false;
		handler.sendEmptyMessage(0);
	}
}
