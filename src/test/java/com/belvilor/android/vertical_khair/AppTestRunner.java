package com.belvilor.android.vertical_khair;

import com.belvilor.backend.BackendServer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.net.ssl.SSLContext;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner of the tests and the start command: starts the backend stand-in once, and keeps
 * httpclient 4.5 (not android-all's stray org.apache.http classes) and the stand-in shared with the sandbox.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		BackendServer.startForTests();
		try {
			// sets up the JDK's TLS before Robolectric installs Conscrypt, which the stand-in's https listener can't use
			SSLContext.getDefault().createSSLEngine();
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}

	/** Lets the background work a test started (requests, downloads) land in that test, not in the next one's application. */
	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		try {
			Method idle = bootstrappedMethod.getDeclaringClass().getClassLoader()
					.loadClass("org.robolectric.shadows.ShadowLooper").getMethod("idleMainLooper");
			long end = System.currentTimeMillis() + 5000;
			do {
				try {
					idle.invoke(null);
				} catch (InvocationTargetException leftOver) {
					// a finished test's late work
				}
				Thread.sleep(20);
			} while (appThreadsBusy() && System.currentTimeMillis() < end);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		super.afterTest(method, bootstrappedMethod);
	}

	private static boolean appThreadsBusy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String name = t.getName();
			if (t.getState() == Thread.State.RUNNABLE && (name.startsWith("pool-") || name.startsWith("Thread-"))) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("com.belvilor.backend.")
				.build();
	}
}
