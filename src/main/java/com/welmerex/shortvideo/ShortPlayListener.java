package com.welmerex.shortvideo;

/**
 * Marks the listener of a request made for short video playback: the player shows its own
 * progress, so the connection layer opens no "connecting" dialog for such a request.
 */
public interface ShortPlayListener {
}
