package io.zaltelor.zaltelor.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Robolectric as the app's host: the JNI wrapper of libNativeHelper is loaded by the JVM's own class
 * loader, not by each sandbox, because a native library can be loaded by one class loader only (a
 * device loads it once per process). The device's number formats: see DeviceDecimalFormatInterceptor.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("io.zaltelor.nativehelper")
                .addInstrumentedClass(DEVICE_FORMAT_CLASS)
                .build();
    }

    /** The app class whose number patterns need the device's DecimalFormat (significant digits). */
    static final String DEVICE_FORMAT_CLASS = "io.zaltelor.zaltelor.utils.DBStringFormatter";

    @Override
    protected Collection<Interceptor> findInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        interceptors.add(new DeviceDecimalFormatInterceptor());
        return interceptors;
    }
}
