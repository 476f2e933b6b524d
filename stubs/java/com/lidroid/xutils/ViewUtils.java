// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only the members the app calls.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Fills @ViewInject fields and binds @OnClick methods by reflection. */
public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(View view) {
		inject(view, view);
	}

	public static void inject(final Object target, View root) {
		for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			try {
				for (Field f : c.getDeclaredFields()) {
					ViewInject vi = f.getAnnotation(ViewInject.class);
					if (vi != null) {
						View v = root.findViewById(vi.value());
						if (v != null) {
							f.setAccessible(true);
							f.set(target, v);
						}
					}
				}
				for (final Method m : c.getDeclaredMethods()) {
					OnClick oc = m.getAnnotation(OnClick.class);
					if (oc == null) {
						continue;
					}
					m.setAccessible(true);
					for (int id : oc.value()) {
						View v = root.findViewById(id);
						if (v != null) {
							v.setOnClickListener(clicked -> {
								try {
									m.invoke(target, clicked);
								} catch (ReflectiveOperationException e) {
									throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
								}
							});
						}
					}
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
