package com.welmerex.gaea.client.core;

/**
 * How StyleAttributes converts a bare number: as dp, or scaled along the axis.
 */
public class UnitModes {
	public static final int DP = 0;
	public static final int SCALED = 1;
}
