/*
 * Stand-in for dexmaker's ProxyBuilder, whose proxies are dex that the JVM under Robolectric can't load.
 * The subclass is made with Byte Buddy instead: every overridable method goes through the handler.
 * Only the members that this project calls.
 */
package com.android.dx.stock;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.implementation.InvocationHandlerAdapter;
import net.bytebuddy.matcher.ElementMatchers;

import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProxyBuilder<T> {

    private final Class<T> baseClass;
    private InvocationHandler handler;

    private ProxyBuilder(Class<T> baseClass) {
        this.baseClass = baseClass;
    }

    public static <T> ProxyBuilder<T> forClass(Class<T> clazz) {
        return new ProxyBuilder<T>(clazz);
    }

    public ProxyBuilder<T> handler(InvocationHandler handler) {
        this.handler = handler;
        return this;
    }

    /** @return a new instance of the proxy class, made with the base class's no-argument constructor */
    public T build() throws IOException {
        try {
            return new ByteBuddy().subclass(baseClass)
                    .method(ElementMatchers.any())
                    .intercept(InvocationHandlerAdapter.of(handler))
                    .make()
                    .load(baseClass.getClassLoader(), ClassLoadingStrategy.Default.WRAPPER)
                    .getLoaded()
                    .getDeclaredConstructor()
                    .newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    /** Runs the superclass's method on the proxy; what it throws comes wrapped in InvocationTargetException. */
    public static Object callSuper(Object proxy, Method method, Object... args) throws Throwable {
        MethodHandle superMethod = MethodHandles.privateLookupIn(proxy.getClass(), MethodHandles.lookup())
                .unreflectSpecial(method, proxy.getClass())
                .bindTo(proxy);
        try {
            return superMethod.invokeWithArguments(args);
        } catch (Throwable e) {
            throw new InvocationTargetException(e);
        }
    }
}
