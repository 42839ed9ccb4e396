/*
 * Registers the app's native React modules and wraps a cross-platform core reached through
 * CpltUtil.invoke, where a path string such as "/react/bundle" selects the operation. Bundle
 * lookups get a JSON package description back, parse it with CCpltReactPackage and pick one field;
 * install, update and check calls hand their result to an ICpltListener. CpltReactUtil lets JS
 * call the same core and subscribe to its events, sharing one reference-counted listener per event
 * name. createNativeModules also wires the new emitter and context into the SRMsgCenter singleton.
 */
package com.sina.sinaedu.sinareact;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.facebook.react.uimanager.ViewManager;
import com.sina.crossplt.CpltUtil;
import com.sina.crossplt.ICpltEventListener;
import com.sina.crossplt.ICpltListener;
import com.sina.sinaedu.module.GetuiModule;
import com.sina.sinaedu.module.SinaNotificationModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CpltReactApp implements ReactPackage {

    /**
     * Both arguments are ignored; the package holds no state.
     */
    public CpltReactApp(Context context, String param) {

    }

    /**
     * Asks the core for the named bundle and returns its file entry, or null when the core gives
     * back no usable package. The name and RN lookups below repeat the same core call, so each
     * getter makes its own round trip.
     */
    public String getJSBundleFile(String bundle_name)
    {
        String out_jsbundle = null;
        String package_info = CpltUtil.invoke("/react/bundle", bundle_name);
        CCpltReactPackage reactPackage = CCpltReactPackage.create_package(package_info);
        if (reactPackage != null) {
            out_jsbundle = reactPackage.get_file();
            // create_package already returns null for an empty file, name or rn, so a non-null
            // package always has a non-empty value here.
            if (out_jsbundle.isEmpty()) {
                out_jsbundle = null;
            }
        }
        return out_jsbundle;
    }

    public String getJSBundleName(String bundle_name)
    {
        String out_name = null;
        String package_info = CpltUtil.invoke("/react/bundle", bundle_name);
        CCpltReactPackage reactPackage = CCpltReactPackage.create_package(package_info);
        if (reactPackage != null) {
            out_name = reactPackage.get_name();
            if (out_name.isEmpty()) {
                out_name = null;
            }
        }
        return out_name;
    }

    public String getJSBundleRN(String bundle_name)
    {
        String out_rn = null;
        String package_info = CpltUtil.invoke("/react/bundle", bundle_name);
        CCpltReactPackage reactPackage = CCpltReactPackage.create_package(package_info);
        if (reactPackage != null) {
            out_rn = reactPackage.get_rn();
            if (out_rn.isEmpty()) {
                out_rn = null;
            }
        }
        return out_rn;
    }
    /**
     * The install outcome is reported through the listener rather than returned.
     */
    public void installJSBundleFile(String package_rn, ICpltListener l)
    {
        CpltUtil.invoke("/react/install", package_rn, l);
    }
    /**
     * update and checkUpdate send empty data; only the path differs.
     */
    public void update(ICpltListener l)
    {
        CpltUtil.invoke("/react/update","", l);
    }
    public void checkUpdate(ICpltListener l)
    {
        CpltUtil.invoke("/react/checkUpdate","", l);
    }

    /**
     * Registers a bundle shipped with the app by sending its fields as one JSON object to
     * "/react/buildin" and returns the core's reply string unchanged.
     */
    public String registerBuildinBundle(String package_rn, String package_name, String package_file, String package_regex, int regex_altitude)
    {
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("rn", package_rn);
            jsonObj.put("name", package_name);
            jsonObj.put("file", package_file);
            jsonObj.put("regex", package_regex);
            jsonObj.put("altitude", regex_altitude);
        }
        catch (Exception ex)
        {
            // put throws for a null key or a non-finite number, which these literal keys and
            // String and int values cannot produce. On any failure the stack trace is printed and
            // the partly filled object is still sent.
            ex.printStackTrace();
        }
        return CpltUtil.invoke("/react/buildin",jsonObj.toString());
    }

    //JS接口实现
    private static class CpltReactUtil extends ReactContextBaseJavaModule {
        /**
         * _mpEventListener maps each event name to the one listener registered with the core for
         * it. Every read and write happens inside runnables posted to the main looper, so all
         * access runs on a single thread.
         */
        private ReactApplicationContext _ctx;
        private Map<String, CCpltEventListener> _mpEventListener;

        public CpltReactUtil(ReactApplicationContext reactContext) {
            super(reactContext);
            _ctx = reactContext;
            _mpEventListener = new HashMap<String, CCpltEventListener>();
        }



        @Override
        public String getName() {
            return "CpltReactUtil";
        }

        /**
         * Runs the core call synchronously on the thread React uses for native module calls and
         * always resolves, even when out_data is empty; it never rejects.
         */
        @ReactMethod
        public void invoke(final String func_addr, final String func_data, final Promise promise) {
            String out_data = CpltUtil.invoke(func_addr, func_data);
            promise.resolve(out_data);
        }

        /**
         * Starts the core call on the main thread and settles the promise from the listener. Error
         * code 0 resolves with the response, and any other code rejects with the code as a string:
         * for example, 404 rejects with code "404" and the response as the message.
         */
        @ReactMethod
        public void asyncInvoke(final String func_addr, final String func_data, final Promise promise) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CpltUtil.invoke(func_addr, func_data, new ICpltListener() {
                        public int OnResponse(int errorcode, String response) {
                            if (errorcode == 0)
                                promise.resolve(response);
                            else
                                promise.reject(String.valueOf(errorcode), response);
                            return 0;
                        }
                    });
                }
            });
        }

        /**
         * Reference-counts subscriptions per event name: the first add creates a listener, counts
         * it to 1 and registers it with the core, while later adds only raise the count. Example:
         * two adds then one remove leave the count at 1 and events still flow; a second remove
         * drops it to 0 and unregisters it.
         */
        @ReactMethod
        public void addEventListener(final String event_name) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CCpltEventListener l = _mpEventListener.get(event_name);
                    if (l == null) {
                        l = new CCpltEventListener(_ctx);
                        l.addRef();
                        CpltUtil.addEventListener(event_name, l);
                        _mpEventListener.put(event_name, l);
                    } else {
                        l.addRef();
                    }
                }
            });
        }

        @ReactMethod
        public void removeEventListener(final String event_name) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A remove for a name never added finds no entry and does nothing. Because the
                    // entry is dropped at 0, a later remove cannot push the count below zero.
                    CCpltEventListener l = _mpEventListener.get(event_name);
                    if (l != null) {
                        int refcount = l.release();
                        if (refcount == 0) {
                            CpltUtil.removeEventListener(event_name, l);
                            _mpEventListener.remove(event_name);
                        }
                    }
                }
            });
        }

        /**
         * Core-side listener shared by all JS subscribers of one event name. Whatever thread the
         * core calls OnEvent on, it hops to the main looper before emitting the event name and
         * data string to JS through RCTNativeAppEventEmitter.
         */
        private class CCpltEventListener implements ICpltEventListener {
            /**
             * Starts at 0; addEventListener calls addRef right after construction, so any listener
             * in the map has a count of at least 1.
             */
            private int _refcount = 0;
            private ReactApplicationContext _ctx;
            public CCpltEventListener(ReactApplicationContext ctx) {
                _ctx = ctx;
            }

            @Override
            public void OnEvent(final String event_name, final String event_data) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CatalystInstance catalystInstance = _ctx.getCatalystInstance();
                        // 发送事件给JS
                        catalystInstance.getJSModule(RCTNativeAppEventEmitter.class).emit(event_name, event_data);

                    }
                });
            }

            public int addRef() {
                _refcount ++;
                return _refcount;
            }

            public int release() {
                _refcount --;
                return _refcount;
            }
        }
    }

    /**
     * Parsed description of one JS bundle package as the core reports it. Only name, file and rn
     * are checked by the factory; the other fields are kept as given.
     */
    public static class CCpltReactPackage {
        private String _name;
        private String _version;
        private String _url;
        private String _md5;
        private String _regex;
        private long _progress;
        private String _status;
        private String _file;
        private String _rn;
        private boolean _buildin;

        /**
         * Returns null for empty input, for JSON that lacks any of the ten keys or holds a value
         * of the wrong type (the org.json getter throws and the catch prints it), and when name,
         * file or rn is empty. Example: {"name":"home","file":"","rn":"x",...} with every key
         * present still returns null because file is empty.
         */
        public static CCpltReactPackage create_package(String package_info)
        {
            if (package_info.isEmpty()) {
                return null;
            }
            try
            {
                JSONObject jsonObject = new JSONObject(package_info);
                String name = jsonObject.getString("name");
                String version = jsonObject.getString("version");
                String url = jsonObject.getString("url");
                String md5 = jsonObject.getString("md5");
                String regex = jsonObject.getString("regex");
                long progress = jsonObject.getLong("progress");
                String status = jsonObject.getString("status");
                String file = jsonObject.getString("file");
                String rn = jsonObject.getString("rn");
                boolean buildin = jsonObject.getBoolean("buildin");
                if (name.isEmpty()) { return null;}
                if (file.isEmpty()) { return null;}
                if (rn.isEmpty()) { return null;}
                return new CCpltReactPackage(name, version, url, md5, regex, progress, status, file, rn, buildin);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return null;
        }
        public CCpltReactPackage(String name, String version, String url, String md5, String regex, long progress, String status, String file, String rn, boolean buildin) {
            this._name = name;
            this._version = version;
            this._url = url;
            this._md5 = md5;
            this._regex = regex;
            this._progress = progress;
            this._status = status;
            this._file = file;
            this._rn = rn;
            this._buildin = buildin;
        }

        public String get_name() { return _name; }
        public String get_version() { return _version; }
        public String get_url() { return _url; }
        public String get_md5() { return _md5; }
        public String get_regex() { return _regex; }
        public long get_progress() { return _progress; }
        public String get_status() { return _status; }
        public String get_file() { return _file; }
        public String get_rn() { return _rn; }
        public boolean get_buildin() { return _buildin; }
    }

    /**
     * No JS modules are declared from Java.
     */
    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules()
    {
        return Collections.emptyList();
    }

    /**
     * @param reactContext react application context that can be used to create modules
     * @return list of native modules to register with the newly created catalyst instance
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext)
    {
        // Registers CpltReactUtil, the emitter, the notification module and GetuiModule for the
        // new context. Each call builds a fresh emitter and overwrites the SRMsgCenter singleton's
        // emitter and context, so after a context is recreated the singleton talks to the latest
        // one.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new CpltReactUtil(reactContext));
        SRJsEventEmitterManager emitter = new SRJsEventEmitterManager(reactContext);
        // SRMsgCenter answers JS through this emitter and finds the activity in front in the context.
        SRMsgCenter.getInstance().emitter = emitter;
        SRMsgCenter.getInstance().reactContext = reactContext;
        modules.add(emitter);
        modules.add(new SinaNotificationModule(reactContext));
        modules.add(new GetuiModule(reactContext));
        return modules;
    }


    /**
     * @return a list of view managers that should be registered with the UIManagerModule
     */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext
                                                        reactContext)
    {
        // No custom native views are provided.
        return Collections.emptyList();
    }
}
