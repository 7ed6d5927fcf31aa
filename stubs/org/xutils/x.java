// Stand-in for xUtils3's org.xutils.x: x.view().inject sets @ContentView, assigns @ViewInject fields, wires @Event methods.
package org.xutils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class x {
    private static final ViewInjector VIEW = new ViewInjector();

    private x() {
    }

    public static ViewInjector view() {
        return VIEW;
    }

    public static final class ViewInjector {
        /** Activity: sets its @ContentView layout, then injects from its window. */
        public void inject(Activity activity) {
            ContentView layout = findContentView(activity.getClass());
            if (layout != null) {
                activity.setContentView(layout.value());
            }
            injectObject(activity, activity.getWindow().getDecorView());
        }

        /** View holders and views: injects from the given view. */
        public void inject(Object handler, View view) {
            injectObject(handler, view);
        }

        /** Fragments: inflates the @ContentView layout, injects from it and returns it. */
        public View inject(Object fragment, LayoutInflater inflater, ViewGroup container) {
            ContentView layout = findContentView(fragment.getClass());
            View view = layout == null ? null : inflater.inflate(layout.value(), container, false);
            if (view != null) {
                injectObject(fragment, view);
            }
            return view;
        }

        private static ContentView findContentView(Class<?> type) {
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                ContentView layout = c.getAnnotation(ContentView.class);
                if (layout != null) {
                    return layout;
                }
            }
            return null;
        }

        private static void injectObject(Object handler, View root) {
            for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                String name = c.getName();
                if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")) {
                    break;
                }
                for (Field field : c.getDeclaredFields()) {
                    ViewInject inject = field.getAnnotation(ViewInject.class);
                    if (inject == null) {
                        continue;
                    }
                    View view = root.findViewById(inject.value());
                    // A view that is not found leaves the field as it was in this stub, whereas
                    // xUtils throws a RuntimeException for such an @ViewInject field.
                    if (view != null) {
                        try {
                            field.setAccessible(true);
                            field.set(handler, view);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
                for (Method method : c.getDeclaredMethods()) {
                    Event event = method.getAnnotation(Event.class);
                    if (event == null) {
                        continue;
                    }
                    method.setAccessible(true);
                    for (int id : event.value()) {
                        View view = root.findViewById(id);
                        if (view != null) {
                            setListener(view, event.type(), handler, method);
                        }
                    }
                }
            }
        }

        /** Sets on the view a listener of the given type whose one callback calls the method. */
        private static void setListener(View view, Class<?> type, Object handler, Method method) {
            InvocationHandler call = (proxy, m, args) -> {
                if (m.getDeclaringClass() == Object.class) {
                    switch (m.getName()) {
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return type.getName() + "->" + method.getName();
                    }
                }
                Object[] passed = new Object[method.getParameterTypes().length];
                if (args != null) {
                    System.arraycopy(args, 0, passed, 0, Math.min(passed.length, args.length));
                }
                Object result;
                try {
                    // Every callback reaches the method in this stub, whereas xUtils drops an
                    // onClick or onItemClick that comes within 300 ms of the previous one.
                    result = method.invoke(handler, passed);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                if (m.getReturnType() == boolean.class) {
                    return result instanceof Boolean ? result : Boolean.FALSE;
                }
                return null;
            };
            Object listener = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, call);
            String setter = "set" + type.getSimpleName();
            try {
                View.class.getMethod(setter, type).invoke(view, listener);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no " + setter + " on " + view, e);
            }
        }
    }
}
