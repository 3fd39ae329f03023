package com.welmerex.gaea.client.core.event;

/**
 * A step of the activity lifecycle. The client keeps the latest step, and the page manager
 * (code 55) hands the step to the view manager so the views can pause or resume.
 */
public class LifecycleEvent extends ActionEvent {
	public static final LifecycleEvent onCreate = new LifecycleEvent(0);
	public static final LifecycleEvent OnStart = new LifecycleEvent(1);
	public static final LifecycleEvent OnResume = new LifecycleEvent(2);
	public static final LifecycleEvent OnPause = new LifecycleEvent(3);
	public static final LifecycleEvent OnStop = new LifecycleEvent(4);
	public static final LifecycleEvent OnDestroy = new LifecycleEvent(5);

	/** The step, in lifecycle order from onCreate (0) to OnDestroy (5). */
	public final int state;

	private LifecycleEvent(int state) {
		super(55);
		this.state = state;
	}
}
