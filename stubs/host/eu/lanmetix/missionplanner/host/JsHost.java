package eu.lanmetix.missionplanner.host;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.ReactInstanceEventListener;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import eu.lanmetix.missionplanner.MainApplication;

/**
 * Stand-in for the JS host of React Native (its JS engine can't run here). It creates the modules
 * of the app's packages in a ReactApplicationContext, tells the app the context is up as React
 * Native does, calls their @ReactMethod methods with JSON arguments, and writes out what the app
 * sends back to JS: promise resolutions and rejections, callback calls, events and other JS
 * module calls (headless tasks among them).
 */
public final class JsHost {
    public final ReactApplicationContext context;
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final Map<String, TurboReactPackage> lazyModules = new LinkedHashMap<>();
    public final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final Consumer<String> sink;
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Starts React "as React Native would" for the running app; each output line goes to sink. */
    public JsHost(MainApplication app, Consumer<String> sink) {
        this.sink = sink;
        ReactInstanceManager manager = app.getReactNativeHost().getReactInstanceManager();
        context = new ReactApplicationContext(app);
        // The context gets a proxy CatalystInstance that loads and runs no JS bundle, unlike React
        // Native's instance; catalyst answers only the calls the app's modules need.
        context.initializeWithInstance(proxy(CatalystInstance.class, this::catalyst));
        for (ReactPackage reactPackage : manager.getPackages()) {
            if (reactPackage instanceof TurboReactPackage) {
                // React Native creates these lazily, when JS first asks for one
                TurboReactPackage lazy = (TurboReactPackage) reactPackage;
                for (String name : lazy.getReactModuleInfoProvider().getReactModuleInfos().keySet()) {
                    lazyModules.put(name, lazy);
                }
            } else {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    modules.put(module.getName(), module);
                }
            }
        }
        for (NativeModule module : modules.values()) {
            module.initialize();
        }
        try {
            field(ReactInstanceManager.class, "mCurrentReactContext").set(manager, context);
            @SuppressWarnings("unchecked")
            Collection<ReactInstanceEventListener> listeners = (Collection<ReactInstanceEventListener>)
                    field(ReactInstanceManager.class, "mReactInstanceEventListeners").get(manager);
            for (ReactInstanceEventListener listener : new ArrayList<>(listeners)) {
                listener.onReactContextInitialized(context);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle(500);
    }

    /** The app's activity in front, as React Native is told of it. */
    public void resume(Activity activity) {
        context.onHostResume(activity);
    }

    /** Calls Module.method(json arguments), then lets the app's work settle. */
    public void call(String line) {
        int open = line.indexOf('(');
        int dot = line.lastIndexOf('.', open);
        if (open < 0 || dot < 0 || !line.trim().endsWith(")")) {
            print("error: not a call: " + line);
            return;
        }
        String moduleName = line.substring(0, dot).trim();
        String methodName = line.substring(dot + 1, open).trim();
        NativeModule module = module(moduleName);
        Method method = module == null ? null : reactMethod(module.getClass(), methodName);
        if (method == null) {
            print("error: no " + (module == null ? "module " + moduleName : "method " + line.substring(0, open)));
            return;
        }
        try {
            JSONArray json = new JSONArray("[" + line.substring(open + 1, line.lastIndexOf(')')) + "]");
            Class<?>[] types = method.getParameterTypes();
            PrintingPromise promise = null;
            Object[] args = new Object[types.length];
            int next = 0;
            String name = moduleName + "." + methodName;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Promise.class) {
                    args[i] = promise = new PrintingPromise(name);
                } else if (types[i] == Callback.class) {
                    args[i] = (Callback) values -> print("callback " + name + ": " + toJson(values));
                } else {
                    // JSON arguments that are missing become null, or false or 0 for primitives,
                    // and extra ones are ignored, whereas React Native rejects a call whose
                    // argument count does not match the method.
                    args[i] = convert(json.isNull(next) ? null : json.get(next), types[i]);
                    next++;
                }
            }
            method.setAccessible(true);
            // The method runs on the calling thread, not on the native modules queue thread where
            // React Native runs it.
            method.invoke(module, args);
            long end = System.currentTimeMillis() + 10_000;
            while (promise != null && !promise.settled && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                sleep(20);
            }
        } catch (InvocationTargetException e) {
            print("error: " + line + " threw " + e.getCause());
        } catch (Exception e) {
            print("error: " + line + ": " + e);
        }
        settle(3000);
    }

    private NativeModule module(String name) {
        if (!modules.containsKey(name) && lazyModules.containsKey(name)) {
            NativeModule module = lazyModules.get(name).getModule(name, context);
            module.initialize();
            modules.put(name, module);
        }
        return modules.get(name);
    }

    /** Runs the main looper and waits (bounded) until the app's background work goes quiet. */
    public void settle(long boundMillis) {
        long end = System.currentTimeMillis() + boundMillis;
        int lastSize = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (output.size() != lastSize) {
                lastSize = output.size();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 300) {
                return;
            }
            sleep(20);
        }
    }

    public void print(String line) {
        output.add(line);
        sink.accept(line);
    }

    private static Method reactMethod(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                    return method;
                }
            }
        }
        return null;
    }

    private static Object convert(Object value, Class<?> type) throws Exception {
        if (value == null) {
            return type == boolean.class ? false : type.isPrimitive() ? convert(0, type) : null;
        }
        if (type == ReadableMap.class || type == JavaOnlyMap.class) {
            return toMap((JSONObject) value);
        }
        if (type == ReadableArray.class || type == JavaOnlyArray.class) {
            return toList((JSONArray) value);
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        }
        return value;
    }

    /** A JS object as React Native hands it in: toHashMap converts nested values too. */
    private static JsMap toMap(JSONObject json) throws Exception {
        JsMap map = new JsMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, toMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, toList((JSONArray) value));
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value == JSONObject.NULL) {
                map.putNull(key);
            } else {
                map.putString(key, String.valueOf(value));
            }
        }
        return map;
    }

    /** A JS array as React Native hands it in: toArrayList converts nested values too. */
    private static JsArray toList(JSONArray json) throws Exception {
        JsArray list = new JsArray();
        for (int i = 0; i < json.length(); i++) {
            Object value = json.get(i);
            if (value instanceof JSONObject) {
                list.pushMap(toMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                list.pushArray(toList((JSONArray) value));
            } else if (value instanceof Number) {
                list.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                list.pushBoolean((Boolean) value);
            } else if (value == JSONObject.NULL) {
                list.pushNull();
            } else {
                list.pushString(String.valueOf(value));
            }
        }
        return list;
    }

    private static Object deep(Object value) {
        return value instanceof ReadableMap ? ((ReadableMap) value).toHashMap()
                : value instanceof ReadableArray ? ((ReadableArray) value).toArrayList() : value;
    }

    private static final class JsMap extends JavaOnlyMap {
        @Override
        public java.util.HashMap<String, Object> toHashMap() {
            java.util.HashMap<String, Object> map = super.toHashMap();
            map.replaceAll((key, value) -> deep(value));
            return map;
        }
    }

    private static final class JsArray extends JavaOnlyArray {
        @Override
        public ArrayList<Object> toArrayList() {
            ArrayList<Object> list = super.toArrayList();
            list.replaceAll(JsHost::deep);
            return list;
        }
    }

    /** JSON text of what the app hands to JS: maps, arrays, bundles' conversions and plain values. */
    public static String toJson(Object value) {
        Object wrapped = JSONObject.wrap(unwrap(value));
        return wrapped == null ? "null" : wrapped.toString();
    }

    private static Object unwrap(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        if (value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Object[]) value) {
                list.add(unwrap(item));
            }
            return list;
        }
        return value;
    }

    private Object catalyst(Method method, Object[] args) {
        switch (method.getName()) {
            case "getJSModule":
                Class<?> jsModule = (Class<?>) args[0];
                // Calls to JS modules reach no JS here and are printed instead, emit as "event
                // name: payload" and the others with their arguments as JSON.
                return proxy(jsModule, (m, a) -> {
                    if (m.getName().equals("emit")) {
                        print("event " + a[0] + ": " + toJson(a.length > 1 ? a[1] : null));
                    } else {
                        print("js " + jsModule.getSimpleName() + "." + m.getName() + ": " + toJson(a));
                    }
                    return null;
                });
            case "getReactQueueConfiguration":
                MessageQueueThread thread = proxy(MessageQueueThread.class, this::mainQueue);
                // The UI, native modules and JS queues are all the same main-looper queue, whereas
                // React Native runs the native modules and JS queues on threads of their own.
                return proxy(ReactQueueConfiguration.class, (m, a) -> m.getName().equals("destroy") ? null : thread);
            case "getNativeModule":
                if (args[0] instanceof String) {
                    return module((String) args[0]);
                }
                for (NativeModule module : modules.values()) {
                    if (((Class<?>) args[0]).isInstance(module)) {
                        return module;
                    }
                }
                return null;
            case "hasNativeModule":
                return catalyst(method, args) != null;
            case "getNativeModules":
                return new ArrayList<>(modules.values());
            default:
                // Every other CatalystInstance method does nothing here and returns false, 0 or
                // null.
                return defaultValue(method.getReturnType());
        }
    }

    private Object mainQueue(Method method, Object[] args) {
        switch (method.getName()) {
            case "runOnQueue":
                return main.post((Runnable) args[0]);
            case "callOnQueue":
                FutureTask<?> task = new FutureTask<>((java.util.concurrent.Callable<?>) args[0]);
                main.post(task);
                return task;
            case "isOnThread":
                return Looper.myLooper() == Looper.getMainLooper();
            default:
                return defaultValue(method.getReturnType());
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class || type == long.class || type == short.class || type == byte.class) {
            return 0;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler2 handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode")
                        ? System.identityHashCode(p) : type.getSimpleName() + " stand-in";
            }
            return handler.handle(m, a == null ? new Object[0] : a);
        });
    }

    private interface Handler2 {
        Object handle(Method method, Object[] args);
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private final class PrintingPromise implements Promise {
        private final String name;
        volatile boolean settled;

        PrintingPromise(String name) {
            this.name = name;
        }

        @Override
        public void resolve(Object value) {
            settled = true;
            print("resolve " + name + ": " + toJson(value));
        }

        /**
         * A null code is printed as null, whereas React Native's promise sends a default error
         * code to JS.
         */
        private void rejected(String code, String message, Throwable throwable) {
            settled = true;
            print("reject " + name + ": " + code + " " + message + (throwable != null ? " " + throwable : ""));
        }

        @Override
        public void reject(String code, String message) {
            rejected(code, message, null);
        }

        @Override
        public void reject(String code, Throwable throwable) {
            rejected(code, throwable.getMessage(), throwable);
        }

        @Override
        public void reject(String code, String message, Throwable throwable) {
            rejected(code, message, throwable);
        }

        @Override
        public void reject(Throwable throwable) {
            rejected(null, throwable.getMessage(), throwable);
        }

        /**
         * This rejection and the others that take userInfo, except reject(code, userInfo), drop
         * it, whereas React Native passes userInfo to JS with the error.
         */
        @Override
        public void reject(Throwable throwable, com.facebook.react.bridge.WritableMap userInfo) {
            rejected(null, throwable.getMessage(), throwable);
        }

        @Override
        public void reject(String code, com.facebook.react.bridge.WritableMap userInfo) {
            rejected(code, toJson(userInfo), null);
        }

        @Override
        public void reject(String code, Throwable throwable, com.facebook.react.bridge.WritableMap userInfo) {
            rejected(code, throwable.getMessage(), throwable);
        }

        @Override
        public void reject(String code, String message, com.facebook.react.bridge.WritableMap userInfo) {
            rejected(code, message, null);
        }

        @Override
        public void reject(String code, String message, Throwable throwable, com.facebook.react.bridge.WritableMap userInfo) {
            rejected(code, message, throwable);
        }

        @Override
        @Deprecated
        public void reject(String message) {
            rejected(null, message, null);
        }
    }
}
