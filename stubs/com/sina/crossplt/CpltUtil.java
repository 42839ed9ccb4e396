// Stands in for com.sina.crossplt, the app's native core that keeps the RN bundles (a native library not available here): a small registry in plain Java.
package com.sina.crossplt;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Addresses: "/react/buildin" registers a package from its JSON (rn, name, file, regex, altitude);
 * "/react/bundle NAME" answers the package whose name is NAME or whose regex matches NAME, highest
 * altitude first ("" if none); "/react/install RN" marks that package installed; "/react/checkUpdate"
 * and "/react/update" find no update (there is no update server). Every answer is also heard by the
 * event listeners added under its address.
 */
public class CpltUtil {
    private static final int OK = 0;
    /** No such package, or its JSON does not read. */
    private static final int ERR_PACKAGE = 1;
    private static final int ERR_ADDRESS = 2;

    private static final List<Package> sPackages = new ArrayList<>();
    private static final Map<String, List<ICpltEventListener>> sListeners = new HashMap<>();

    /** The answer, or "" when the call fails. */
    public static String invoke(String addr, String data) {
        Answer a = answer(addr, data);
        return a.code == OK ? a.response : "";
    }

    /** The listener hears the code and the answer before this returns. */
    public static void invoke(String addr, String data, ICpltListener l) {
        Answer a = answer(addr, data);
        l.OnResponse(a.code, a.response);
    }

    public static synchronized void addEventListener(String name, ICpltEventListener l) {
        List<ICpltEventListener> list = sListeners.get(name);
        if (list == null) {
            list = new ArrayList<>();
            sListeners.put(name, list);
        }
        list.add(l);
    }

    public static synchronized void removeEventListener(String name, ICpltEventListener l) {
        List<ICpltEventListener> list = sListeners.get(name);
        if (list != null) {
            list.remove(l);
        }
    }

    private static Answer answer(String addr, String data) {
        Answer a;
        List<ICpltEventListener> heard;
        synchronized (CpltUtil.class) {
            a = answerLocked(addr, data);
            List<ICpltEventListener> list = sListeners.get(addr);
            heard = list == null ? new ArrayList<ICpltEventListener>() : new ArrayList<>(list);
        }
        for (ICpltEventListener l : heard) {
            l.OnEvent(addr, a.response);
        }
        return a;
    }

    private static Answer answerLocked(String addr, String data) {
        switch (addr) {
            case "/react/buildin":
                try {
                    JSONObject in = new JSONObject(data);
                    Package p = new Package(in.getString("rn"), in.getString("name"), in.getString("file"),
                            in.optString("regex"), in.getInt("altitude"));
                    Package old = find(p.rn);
                    if (old != null) {
                        sPackages.set(sPackages.indexOf(old), p);
                    } else {
                        sPackages.add(p);
                    }
                    return new Answer(OK, p.toJson());
                } catch (Exception ex) {
                    // bad JSON or a regex that does not compile: nothing is registered
                    return new Answer(ERR_PACKAGE, String.valueOf(ex.getMessage()));
                }
            case "/react/bundle":
                Package best = null;
                for (Package p : sPackages) {
                    boolean hit = p.name.equals(data)
                            || (p.regex != null && p.regex.matcher(data).matches());
                    if (hit && (best == null || p.altitude > best.altitude)) {
                        best = p;
                    }
                }
                return best == null ? new Answer(ERR_PACKAGE, "") : new Answer(OK, best.toJson());
            case "/react/install":
                Package p = find(data);
                if (p == null) {
                    return new Answer(ERR_PACKAGE, "no package " + data);
                }
                p.status = "installed";
                return new Answer(OK, p.toJson());
            case "/react/checkUpdate":
            case "/react/update":
                return new Answer(OK, "");
            default:
                return new Answer(ERR_ADDRESS, "no address " + addr);
        }
    }

    private static Package find(String rn) {
        for (Package p : sPackages) {
            if (p.rn.equals(rn)) {
                return p;
            }
        }
        return null;
    }

    private static class Answer {
        final int code;
        final String response;

        Answer(int code, String response) {
            this.code = code;
            this.response = response;
        }
    }

    /** A built-in package: nothing to download, so version, url and md5 stay empty. */
    private static class Package {
        final String rn;
        final String name;
        final String file;
        final String regexText;
        final Pattern regex;
        final int altitude;
        String status = "registered";

        Package(String rn, String name, String file, String regex, int altitude) {
            this.rn = rn;
            this.name = name;
            this.file = file;
            this.regexText = regex;
            this.regex = regex.isEmpty() ? null : Pattern.compile(regex);
            this.altitude = altitude;
        }

        String toJson() {
            try {
                JSONObject o = new JSONObject();
                o.put("name", name);
                o.put("version", "");
                o.put("url", "");
                o.put("md5", "");
                o.put("regex", regexText);
                o.put("progress", 0);
                o.put("status", status);
                o.put("file", file);
                o.put("rn", rn);
                o.put("buildin", true);
                return o.toString();
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}
