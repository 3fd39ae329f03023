package com.welmerex.gaea.client.html.view;

/**
 * Marks a view whose look scripts cannot change: a script's style change is not applied to it
 * with a refresh.
 */
public interface ReadOnlyView {
}
