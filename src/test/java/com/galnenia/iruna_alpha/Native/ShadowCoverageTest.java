package com.galnenia.iruna_alpha.Native;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.Implementation;

/**
 * Every native of the four engine classes has its stand-in: a static @Implementation on the shadow
 * with the same name, parameter types and return type. Robolectric silently ignores one that
 * differs and the native then answers 0 or null.
 */
public class ShadowCoverageTest {
	@Test
	public void everyNativeHasItsShadow() {
		Class<?>[][] pairs = {
			{NativeConnection.class, ShadowNativeConnection.class},
			{NativeUImanager.class, ShadowNativeUImanager.class},
			{NativeUnzip.class, ShadowNativeUnzip.class},
			{NativeGraphics.class, ShadowNativeGraphics.class}};
		List<String> missing = new ArrayList<>();
		for (Class<?>[] pair : pairs) {
			for (Method m : pair[0].getDeclaredMethods()) {
				if (Modifier.isNative(m.getModifiers()) && !shadowed(m, pair[1])) {
					missing.add(pair[0].getSimpleName() + "." + m.getName() + Arrays.toString(m.getParameterTypes()));
				}
			}
		}
		assertEquals(new ArrayList<String>(), missing);
	}

	private static boolean shadowed(Method m, Class<?> shadow) {
		try {
			Method s = shadow.getDeclaredMethod(m.getName(), m.getParameterTypes());
			return Modifier.isStatic(s.getModifiers()) && s.isAnnotationPresent(Implementation.class) && s.getReturnType() == m.getReturnType();
		} catch (NoSuchMethodException e) {
			return false;
		}
	}
}
