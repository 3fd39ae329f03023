package com.welmerex.gaea.client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: starts the app as a phone would (see AppStarter), prints the texts on
 * the screen and writes a picture of the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppStarter starter = new AppStarter();
		try {
			starter.start();
			File png = new File("target/start.png");
			System.out.println("== " + starter.current.getClass().getName() + ", texts on screen:");
			for (String text : starter.screen(png)) {
				System.out.println(text);
			}
			System.out.println("== picture of the window: " + png.getPath());
		} finally {
			starter.stop();
		}
	}
}
