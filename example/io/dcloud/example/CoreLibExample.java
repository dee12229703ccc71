// The start: plays the uni-app runtime's part under Robolectric. It registers the plugin from
// package.json, calls the hooks class at app start, makes a plain Activity the page and reads JS
// calls from standard input, one a line: `<method> [JSON array of arguments]`. Two more lines stand
// for the person or the device: `@result <requestCode> <resultCode> [JSON object of string extras]`
// and `@open <uri>`.
package io.dcloud.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class CoreLibExample {

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to standard output, so the plugin's log lines appear in
        // order with the callback, return and error lines below.
        ShadowLog.stream = System.out;
        // package.json is read from the working directory. Its _dp_nativeplugin.android object
        // must name a hooksClass that implements UniAppHookProxy and a plugins array; otherwise
        // this throws before any input is read.
        JSONObject android = JSON.parseObject(new String(Files.readAllBytes(Paths.get("package.json")), StandardCharsets.UTF_8))
                .getJSONObject("_dp_nativeplugin").getJSONObject("android");
        ((UniAppHookProxy) Class.forName(android.getString("hooksClass")).getConstructor().newInstance())
                .onCreate(RuntimeEnvironment.getApplication());
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the first entry of plugins is loaded. Its class must be a UniModule with a public
        // no-argument constructor.
        UniModule module = (UniModule) Class.forName(android.getJSONArray("plugins").getJSONObject(0).getString("class"))
                .getConstructor().newInstance();
        // Binds the module to the page as the runtime would. This has to happen before the first
        // JS call, because the module reaches the Activity through this instance.
        module.mUniSDKInstance = new UniSDKInstance(page);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // The limit of 2 keeps the JSON argument whole even when it holds spaces: `CoreLib_Log
            // ["a b"]` gives words CoreLib_Log and ["a b"].
            String[] words = line.trim().split("\\s+", 2);
            try {
                // trim turns a blank line into a single empty word, which is skipped; the looper
                // is not idled for it.
                if (words[0].isEmpty()) {
                    continue;
                } else if (words[0].equals("@result")) {
                    // At most three parts, so the extras JSON may hold spaces. For example,
                    // `@result 167888 -1 {"email":"a@b"}` gives request code 167888, result -1
                    // (RESULT_OK) and one extra. With only two parts, data stays null, as for a
                    // cancel. A missing or non-numeric code throws and is printed as an error.
                    String[] result = words[1].split("\\s+", 3);
                    Intent data = null;
                    if (result.length > 2) {
                        data = new Intent();
                        JSONObject extras = JSON.parseObject(result[2]);
                        for (String key : extras.keySet()) {
                            // Every extra is stored as a string through getString, so a JSON
                            // number 7 arrives as "7".
                            data.putExtra(key, extras.getString(key));
                        }
                    }
                    module.onActivityResult(Integer.parseInt(result[0]), Integer.parseInt(result[1]), data);
                } else if (words[0].equals("@open")) {
                    // Only replaces the page's intent. Nothing is delivered to the module; only
                    // calls made after this line see the new intent.
                    page.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(words[1])));
                } else {
                    // Snapshot taken so that an orientation change made by the call is printed,
                    // and an unchanged orientation prints nothing.
                    int orientation = page.getRequestedOrientation();
                    call(module, words[0], JSON.parseArray(words.length > 1 ? words[1] : "[]"));
                    if (page.getRequestedOrientation() != orientation) {
                        System.out.println("page orientation: " + page.getRequestedOrientation());
                    }
                }
            } catch (InvocationTargetException e) {
                // Method.invoke wraps whatever the JS method throws, so the cause is printed
                // instead of the wrapper.
                System.out.println("error: " + e.getCause());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            // Runs main-looper tasks posted while handling the line, so answers the module posts
            // are printed before the next line is read.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Calls a @UniJSMethod; each UniJSCallback parameter gets a callback that prints what it is given. */
    private static void call(UniModule module, String name, JSONArray args) throws Exception {
        // getMethods lists only public methods, inherited ones included. The first one with a
        // matching name and @UniJSMethod is used, and other overloads are not tried.
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(name) || !method.isAnnotationPresent(UniJSMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            // next walks the JSON arguments apart from i, because callback parameters use none.
            // For (String, UniJSCallback) and ["x"], values become "x" and a printer. With too few
            // arguments, getObject throws and the line prints an error.
            for (int i = 0, next = 0; i < types.length; i++) {
                values[i] = types[i] == UniJSCallback.class
                        ? (UniJSCallback) data -> System.out.println("callback " + name + ": " + JSON.toJSONString(data))
                        : args.getObject(next++, types[i]);
            }
            Object returned = method.invoke(module, values);
            if (method.getReturnType() != void.class) {
                System.out.println("return " + name + ": " + returned);
            }
            return;
        }
        // Reached when no public annotated method has this name; the module is not touched.
        System.out.println("error: no JS method " + name);
    }
}
