package com.dralatec.traceback;

import android.net.Uri;
import android.view.View;

import com.dralatec.traceback.integration.AdHooks;
import com.dralatec.traceback.integration.DeviceInfoCollector;
import com.dralatec.traceback.integration.ErrorLogger;
import com.dralatec.traceback.integration.Prode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/** Helpers for the integrations: reflection into ad SDKs, JSON copies, URLs, and error reports. */
public final class IntegrationUtils {

    /** A field found by getObjectField, with its value in the object that holds it. */
    public static final class ObjectField {
        private final Field field;
        private final Object value;

        ObjectField(Field field, Object value) {
            this.field = field;
            this.value = value;
        }

        public Field getField() {
            return field;
        }

        public Object getValue() {
            return value;
        }
    }

    public interface ObjectFieldChecker {
        boolean check(ObjectField field);
    }

    public interface FieldGetter {
        Field[] get(Object object);
    }

    public static Field getFirstFieldOfType(Object classOrInstance, Class type) {
        return getFirstFieldOfType(classOrInstance, type, 0, false, 0, 0, true, Integer.MAX_VALUE);
    }

    public static Field getFirstFieldOfType(Object classOrInstance, Class type, int nth) {
        return getFirstFieldOfType(classOrInstance, type, nth, false, 0, 0, true, Integer.MAX_VALUE);
    }

    public static Field getFirstFieldOfType(Object classOrInstance, Class type, int requiredModifiers, int excludedModifiers) {
        return getFirstFieldOfType(classOrInstance, type, 0, false, requiredModifiers, excludedModifiers, true, Integer.MAX_VALUE);
    }

    public static Field getFirstFieldOfType(Object classOrInstance, Class type, boolean searchSuperclasses) {
        return getFirstFieldOfType(classOrInstance, type, 0, false, 0, 0, searchSuperclasses, Integer.MAX_VALUE);
    }

    /**
     * The nth field (from 0, declared order, the class first, then its superclasses up to maxDepth of them) whose type
     * is the given type (exactType) or one it can hold, having all requiredModifiers and none of excludedModifiers;
     * made accessible. Null if there is none.
     */
    public static Field getFirstFieldOfType(Object classOrInstance, Class type, int nth, boolean exactType, int requiredModifiers,
                                            int excludedModifiers, boolean searchSuperclasses, int maxDepth) {
        Class cls = classOrInstance instanceof Class ? (Class) classOrInstance : classOrInstance.getClass();
        for (int depth = 0; cls != null && depth <= (searchSuperclasses ? maxDepth : 0); depth++, cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                boolean typeMatches = exactType ? field.getType() == type : type.isAssignableFrom(field.getType());
                if (typeMatches && (modifiers & requiredModifiers) == requiredModifiers && (modifiers & excludedModifiers) == 0 && nth-- == 0) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    /** The first field of the class whose type's name starts with the prefix (obfuscated SDK classes). */
    public static Field getFirstFieldWithPrefix(Class cls, String typeNamePrefix) {
        for (Field field : cls.getDeclaredFields()) {
            if (field.getType().getName().startsWith(typeNamePrefix)) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    /** The first String field value of the class or object that matches the regular expression. */
    public static String getFirstString(Object classOrInstance, String pattern) {
        Object instance = classOrInstance instanceof Class ? null : classOrInstance;
        Pattern regex = Pattern.compile(pattern);
        for (Field field : getFields(classOrInstance, true)) {
            if (field.getType() == String.class && (instance != null || Modifier.isStatic(field.getModifiers()))) {
                try {
                    String value = (String) field.get(instance);
                    if (value != null && regex.matcher(value).matches()) {
                        return value;
                    }
                } catch (IllegalAccessException e) {
                    LogUtils.LogError("IntegrationUtils", "Could not read " + field, e);
                }
            }
        }
        return null;
    }

    /** The fields of the class or object (with its superclasses'), made accessible. */
    public static Field[] getFields(Object classOrInstance, boolean withSuperclasses) {
        ArrayList<Field> fields = new ArrayList<Field>();
        Class cls = classOrInstance instanceof Class ? (Class) classOrInstance : classOrInstance.getClass();
        for (; cls != null && cls != Object.class; cls = withSuperclasses ? cls.getSuperclass() : null) {
            for (Field field : cls.getDeclaredFields()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields.toArray(new Field[0]);
    }

    /**
     * Searches the object graph from root, depth first, up to depth levels: the first field (from getter) whose
     * ObjectField the checker accepts. It goes into values whose class name starts with one of classPrefixes.
     */
    public static ObjectField getObjectField(Object root, ObjectFieldChecker checker, FieldGetter getter, List<String> classPrefixes, int depth) {
        return getObjectField(root, checker, getter, classPrefixes, depth, true);
    }

    /** The same search; static fields are left out unless withStatics. */
    public static ObjectField getObjectField(Object root, ObjectFieldChecker checker, FieldGetter getter, List<String> classPrefixes, int depth, boolean withStatics) {
        if (root == null || depth < 0) {
            return null;
        }
        for (Field field : getter.get(root)) {
            if (!withStatics && Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Object value;
            try {
                value = field.get(Modifier.isStatic(field.getModifiers()) ? null : root);
            } catch (IllegalAccessException e) {
                continue;
            }
            ObjectField objectField = new ObjectField(field, value);
            if (checker.check(objectField)) {
                return objectField;
            }
            if (value != null && value != root && !field.getType().isPrimitive()) {
                for (String prefix : classPrefixes) {
                    if (value.getClass().getName().startsWith(prefix)) {
                        ObjectField found = getObjectField(value, checker, getter, classPrefixes, depth - 1, withStatics);
                        if (found != null) {
                            return found;
                        }
                        break;
                    }
                }
            }
        }
        return null;
    }

    public static JSONObject copyJSONObject(JSONObject json) {
        return DeviceInfoCollector.cloneJson(json);
    }

    public static JSONObject copyJSONObject(JSONObject json, boolean orEmpty) {
        return json != null ? DeviceInfoCollector.cloneJson(json) : orEmpty ? new JSONObject() : null;
    }

    public static void copyJSONEntries(JSONObject target, JSONObject source) {
        DeviceInfoCollector.mergeJson(target, source);
    }

    /** Logs an integration's error and uploads it as an error event (tag, message, class, stack). */
    public static void sendErrorForIntegration(String tag, String message, String cls, Throwable e) {
        ErrorLogger.logErrorAt(tag, message, cls, e);
    }

    public static void sendErrorForIntegration(String tag, String message, String cls, Throwable e, JSONObject params) {
        ErrorLogger.logErrorWithDetails(tag, message, cls, e, params);
    }

    /**
     * Hooks the ad activity class named by the descriptor (AdHooks has its keys): its displays, closings and its
     * WebView's clicks, impressions and custom events are posted as EVENT_INTG_* + ":" + integrationKey.
     */
    public static void setupActivityListener(JSONObject descriptor) {
        AdHooks.listenToActivity(descriptor);
    }

    /** Hooks the WebViews in the ad views of the class named by the descriptor, as setupActivityListener does. */
    public static void setupViewListeners(JSONObject descriptor) {
        AdHooks.listenToViews(descriptor);
    }

    /** The click listener set on the view (View.mListenerInfo.mOnClickListener). */
    public static View.OnClickListener getOnClickListener(View view) {
        try {
            Field infoField = View.class.getDeclaredField("mListenerInfo");
            infoField.setAccessible(true);
            Object info = infoField.get(view);
            if (info == null) {
                return null;
            }
            Field listenerField = info.getClass().getDeclaredField("mOnClickListener");
            listenerField.setAccessible(true);
            return (View.OnClickListener) listenerField.get(info);
        } catch (ReflectiveOperationException e) {
            LogUtils.LogError("IntegrationUtils", "Could not read the click listener", e);
            return null;
        }
    }

    public static String getQueryParameter(String url, String name) {
        return url != null ? Uri.parse(url).getQueryParameter(name) : null;
    }

    /** The app package named by a store URL in the string. */
    public static String extractPackageNameFromString(String text) {
        return DeviceInfoCollector.extractStorePackage(text);
    }

    public static long currentTimeInMilis() {
        return System.currentTimeMillis();
    }

    /** Whether this build names the ad SDKs' classes by class literals (they are in the build) rather than by name. */
    public static boolean isProde() {
        return Prode.useDirectReferences();
    }
}
