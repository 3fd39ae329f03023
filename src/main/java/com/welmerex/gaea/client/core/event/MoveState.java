package com.welmerex.gaea.client.core.event;

/**
 * The directions and states of a drag or swipe.
 */
public enum MoveState {
	GoBackDown, GoBackLeft, GoBackRight, GoBackUp, Horizontal, MouseMoveDown, MouseMoveLeft,
	MouseMoveRight, MouseMoveUp, MoveDown, MoveLeft, MoveRight, MoveToCenter, MoveUP, NoMove,
	Vertical;
}
