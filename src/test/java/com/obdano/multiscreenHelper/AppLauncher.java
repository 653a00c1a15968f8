package com.obdano.multiscreenHelper;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command's main(): Robolectric has no entry point of its own, so this drives its JUnit
 * runner on LaunchApp, with native graphics (real screenshots) where Robolectric has them
 * (x86-64 Linux) and legacy graphics elsewhere.
 */
public class AppLauncher {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		String arch = System.getProperty("os.arch");
		boolean nativeGraphics = System.getProperty("os.name").startsWith("Linux")
				&& ("amd64".equals(arch) || "x86_64".equals(arch));
		System.setProperty("robolectric.graphicsMode", nativeGraphics ? "NATIVE" : "LEGACY");
		Result r = JUnitCore.runClasses(LaunchApp.class);
		for (Failure f : r.getFailures()) System.err.println(f.getTrace());
		System.out.println("ok=" + r.wasSuccessful() + " in " + r.getRunTime() + " ms");
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
