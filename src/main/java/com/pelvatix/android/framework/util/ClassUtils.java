package com.pelvatix.android.framework.util;

import java.lang.reflect.Field;

public class ClassUtils {

	/**
	 * Copy declared field values to another object.
	 * 
	 * @param from
	 *            Source object.
	 * @param to
	 *            Destination object.
	 * @throws Exception
	 */
	public static <T> void copyDeclaredFields(T from, T to) throws Exception {
		// Uses from's runtime class, so to must be that class or a subclass. Inherited fields are
		// not copied; private ones are, and their accessibility is restored afterwards.
		Class<?> clazz = from.getClass();
		for (Field field : clazz.getDeclaredFields()) {
			boolean isAccessible = field.isAccessible();
			if (!isAccessible) {
				field.setAccessible(true);
			}
			Object value = field.get(from);
			field.set(to, value);
			if (!isAccessible) {
				field.setAccessible(false);
			}
		}
	}

}
