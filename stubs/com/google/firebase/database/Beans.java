// Part of the local stand-in for Firebase Realtime Database: maps the app's model classes to and
// from stored nodes. A property is a public getter's name without "get", its leading
// capitals lower-cased (getmImageUrl -> "mImageUrl", getProfile_img -> "profile_img"), or a public
// field's name; @Exclude leaves a member out. Reading fills a setter of that property, else a
// public field, else the private field of the same name behind a getter. Unknown keys are ignored.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class Beans {
    private Beans() {
    }

    static String propertyName(String rest) {
        char[] c = rest.toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) {
            c[i] = Character.toLowerCase(c[i]);
        }
        return new String(c);
    }

    /** The property a method reads, or null if it is not a getter. */
    private static String getterProperty(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                || m.getReturnType() == void.class || m.getDeclaringClass() == Object.class
                || m.isAnnotationPresent(Exclude.class)) return null;
        String n = m.getName();
        // Only get-prefixed methods count as getters here; Firebase also maps boolean getters
        // named with "is".
        if (n.startsWith("get") && n.length() > 3) return propertyName(n.substring(3));
        return null;
    }

    private static boolean mapped(Field f) {
        int mod = f.getModifiers();
        return !Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isAnnotationPresent(Exclude.class);
    }

    /** The properties of a model object with their values, as setValue(model) stores them. */
    static Map<String, Object> toMap(Object bean) {
        Map<String, Object> out = new HashMap<>();
        try {
            for (Method m : bean.getClass().getMethods()) {
                String prop = getterProperty(m);
                if (prop != null) out.put(prop, m.invoke(bean));
            }
            for (Field f : bean.getClass().getFields()) {
                if (mapped(f) && !out.containsKey(f.getName())) out.put(f.getName(), f.get(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot read " + bean.getClass().getName(), e);
        }
        return out;
    }

    /** A stored node as the given type, for DataSnapshot.getValue(Class). */
    @SuppressWarnings("unchecked")
    static <T> T fromNode(Object node, Class<T> type) {
        if (node == null) return null;
        if (type == Object.class) return (T) Tree.toPlain(node);
        if (type == String.class) {
            if (node instanceof String) return (T) node;
        } else if (type == Boolean.class || type == boolean.class) {
            if (node instanceof Boolean) return (T) node;
        } else if (type == Integer.class || type == int.class) {
            if (node instanceof Number) {
                long n = ((Number) node).longValue();
                if (n == (int) n) return (T) Integer.valueOf((int) n);
            }
        } else if (type == Long.class || type == long.class) {
            if (node instanceof Number) return (T) Long.valueOf(((Number) node).longValue());
        } else if (type == Double.class || type == double.class) {
            if (node instanceof Number) return (T) Double.valueOf(((Number) node).doubleValue());
        } else if (node instanceof Map && !type.isPrimitive()) {
            return toBean((Map<?, ?>) node, type);
        }
        // Enum, List and Map properties end in this exception here (a Map or List type reaches
        // toBean and fails for want of a no-argument constructor), while Firebase converts them.
        throw new RuntimeException("Failed to convert a value of type " + node.getClass().getName()
                + " to " + type.getName());
    }

    private static <T> T toBean(Map<?, ?> node, Class<T> type) {
        try {
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            T bean = ctor.newInstance();
            Map<String, Method> setters = new HashMap<>();
            Set<String> getters = new HashSet<>();
            for (Method m : type.getMethods()) {
                String n = m.getName();
                if (n.startsWith("set") && n.length() > 3 && m.getParameterTypes().length == 1
                        && !Modifier.isStatic(m.getModifiers()) && !m.isAnnotationPresent(Exclude.class)) {
                    setters.put(propertyName(n.substring(3)), m);
                }
                String prop = getterProperty(m);
                if (prop != null) getters.add(prop);
            }
            for (Map.Entry<?, ?> e : node.entrySet()) {
                String key = (String) e.getKey();
                Method setter = setters.get(key);
                if (setter != null) {
                    setter.invoke(bean, fromNode(e.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                // A key with no setter or field is dropped silently here; Firebase logs a warning
                // for it unless the class carries @IgnoreExtraProperties.
                Field f = publicField(type, key);
                if (f == null && getters.contains(key)) f = declaredField(type, key);
                if (f != null && mapped(f)) {
                    f.setAccessible(true);
                    f.set(bean, fromNode(e.getValue(), f.getType()));
                }
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(type.getName() + " has no constructor without arguments", e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot fill " + type.getName(), e);
        }
    }

    private static Field publicField(Class<?> type, String name) {
        try {
            return type.getField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static Field declaredField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
