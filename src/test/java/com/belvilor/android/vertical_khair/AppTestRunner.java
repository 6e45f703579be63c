package com.belvilor.android.vertical_khair;

import com.belvilor.backend.BackendServer;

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

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("com.belvilor.backend.")
				.build();
	}
}
