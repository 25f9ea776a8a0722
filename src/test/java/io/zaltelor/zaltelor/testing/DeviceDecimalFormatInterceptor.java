package io.zaltelor.zaltelor.testing;

import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.text.DecimalFormat;

/**
 * The device's java.text.DecimalFormat for the host: on a device it is ICU's, whose patterns know
 * significant digits ('@', as in "@@#"); the JVM's prints the '@' as text ("@@14" for 14.3). A
 * pattern with '@' is formatted by the platform's ICU DecimalFormat (android.icu.text, in the
 * sandbox), any other goes on to the JVM's, which agrees with ICU there. It intercepts the
 * DecimalFormat.format calls of the instrumented classes: the framework's and the app class that
 * AppTestRunner.DEVICE_FORMAT_CLASS names; the other overloads keep the JVM's method.
 */
public class DeviceDecimalFormatInterceptor extends Interceptor {
    private static final MethodType FORMAT_DOUBLE = MethodType.methodType(String.class, DecimalFormat.class, double.class);

    public DeviceDecimalFormatInterceptor() {
        super(new MethodRef(DecimalFormat.class, "format"));
    }

    static String format(DecimalFormat format, double value) {
        String pattern = format.toPattern();
        if (pattern.indexOf('@') < 0) {
            return format.format(value);
        }
        try {
            Class<?> icu = Class.forName("android.icu.text.DecimalFormat", true, Thread.currentThread().getContextClassLoader());
            Object icuFormat = icu.getConstructor(String.class).newInstance(pattern);
            return (String) icu.getMethod("format", double.class).invoke(icuFormat, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Function<Object, Object> handle(MethodSignature methodSignature) {
        return (theClass, value, params) -> {
            if (params.length == 1 && params[0] instanceof Double) {
                return format((DecimalFormat) value, (Double) params[0]);
            }
            throw new UnsupportedOperationException(methodSignature.toString());
        };
    }

    @Override
    public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        if (type.equals(FORMAT_DOUBLE)) {
            return lookup.findStatic(DeviceDecimalFormatInterceptor.class, "format", FORMAT_DOUBLE);
        }
        // other overloads keep the JVM's own method
        return lookup.findVirtual(type.parameterType(0), methodName, type.dropParameterTypes(0, 1)).asType(type);
    }
}
