/*
 * Reflection helper that calls an optional no-argument method and reports any failure as an
 * unchecked exception.
 */
package com.ralnelor.market.diarios.core.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {

	/**
	 * Calls the public no-argument method methodName on target; does nothing when target's class
	 * has no such method (for instance on a platform version that lacks it).
	 */
	public static void tryInvoke(Object target, String methodName) {
		Method method;
		try {
			method = target.getClass().getMethod(methodName);
		} catch (NoSuchMethodException e) {
			return;
		}

		try {
			method.invoke(target);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			// Wraps the called method's own exception rather than the reflection wrapper, so
			// callers see the real cause.
			throw new RuntimeException(e.getCause());
		}
	}
}
