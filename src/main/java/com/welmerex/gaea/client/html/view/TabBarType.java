package com.welmerex.gaea.client.html.view;

/**
 * The drawing style of a tab bar (trapezium, rectangle or sliding tabs) and how its tabs mix
 * icon and text (text only, side by side, or stacked).
 */
public enum TabBarType {
	TABBARTYPE_TRAPEZIA, TABBARTYPE_RECT, TABBARTYPE_SLIDE,
	TABBARTYPE_MIXTYPE_TEXT, TABBARTYPE_MIXTYPE_H, TABBARTYPE_MIXTYPE_V
}
