/*
 * Runs the tests under Robolectric but leaves the stubserver package to the normal class loader,
 * so the stub server's static state is one and the same for every test class in the JVM.
 */
package cn.ralvolix.kuaiyl;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric, with the stub server's classes loaded once for the whole JVM, outside the sandbox. */
public class KylRunner extends RobolectricTestRunner {
	public KylRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").build();
	}
}
