/*
 * Extends Robolectric's runner only to change the sandbox class loader that is built for each test
 * method.
 */
package com.gartavik.android.todoqueue;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner of every test class: it keeps httpclient's org.apache.http classes ahead of the
 * stale copies that android-all carries.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from Robolectric's own configuration for the method and only adds the exclusion.
		// The trailing dot limits the prefix to org.apache.http and its subpackages, so those
		// classes come from the test class path.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
