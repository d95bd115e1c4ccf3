package com.velroto.moa.util.bindview;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 根据@BindView注解绑定控件
 */
public class BindViewM {

	/**
	 * Sets every @BindView field of the activity's class and its superclasses to
	 * findViewById(id); a view missing from the layout leaves the field null.
	 */
	public static void initBindView(Activity activity) {
		for (Class<?> clazz = activity.getClass(); clazz != null && clazz != Activity.class; clazz = clazz.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				BindView bindView = field.getAnnotation(BindView.class);
				if (bindView == null) {
					continue;
				}
				View view = activity.findViewById(bindView.id());
				field.setAccessible(true);
				try {
					field.set(activity, view);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
