/*
 * Connects page scripts to native handlers. After each page load, a script is injected that
 * defines window.WebViewJavascriptBridge. Its calls reach NativeInterface.send on a JavaScript
 * binder thread and are posted to the WebView's UI thread. There, dispatch picks a MessageHandler
 * by name, with an empty name going to the default handler. The answer goes back by loading a
 * script that calls _respond with the callback key the page supplied.
 */
package com.jalsaza.universitystrategy.base;

import android.annotation.SuppressLint;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * H5与原生的JS桥：页面加载完成后注入 window.WebViewJavascriptBridge，
 * 页面调用 callHandler(name, data, callback) 或 send(data, callback)，
 * 原生按名称找到注册的 MessageHandler 处理，respond 的结果回传给页面的 callback
 */
public class JsBridgeWebViewClient extends WebViewClient {
    private static final String TAG = "JsBridge";
    private static final String INTERFACE_NAME = "JsBridgeNative";
    /**
     * The early return keeps repeated page-finished calls from replacing the object and losing
     * pending callbacks. Each callHandler takes a key from a counter ('cb1', 'cb2', ...) and sends
     * it even without a callback. _respond deletes the entry before calling it, so each callback
     * fires at most once. Non-string data is JSON-stringified, with undefined sent as 'null'.
     */
    private static final String BRIDGE_JS = "javascript:(function(){if(window.WebViewJavascriptBridge)return;"
            + "var cbs={},id=0;window.WebViewJavascriptBridge={"
            + "callHandler:function(n,d,cb){var k='cb'+(++id);if(cb)cbs[k]=cb;"
            + INTERFACE_NAME + ".send(n,typeof d==='string'?d:JSON.stringify(d===undefined?null:d),k);},"
            + "send:function(d,cb){this.callHandler('',d,cb);},"
            + "_respond:function(k,d){var cb=cbs[k];delete cbs[k];if(cb)cb(d);}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})()";

    public interface ResponseCallback {
        void respond(Object data);
    }

    public interface MessageHandler {
        void handle(Object data, ResponseCallback callBack);
    }

    private final WebView webView;
    private final MessageHandler defaultHandler;
    private final Map<String, MessageHandler> handlers = new HashMap<>();
    private boolean logging;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public JsBridgeWebViewClient(WebView webView, MessageHandler defaultHandler) {
        this.webView = webView;
        this.defaultHandler = defaultHandler;
        webView.getSettings().setJavaScriptEnabled(true);
        // Only @JavascriptInterface methods of NativeInterface are reachable from the page under
        // the JsBridgeNative name that BRIDGE_JS calls.
        webView.addJavascriptInterface(new NativeInterface(), INTERFACE_NAME);
    }

    public void enableLogging() {
        logging = true;
    }

    /**
     * Null names or handlers are ignored, and a name registered again replaces the earlier
     * handler. A handler registered under the empty name is never used, since dispatch sends empty
     * names to defaultHandler.
     */
    public void registerHandler(String name, MessageHandler handler) {
        if (name != null && handler != null) {
            handlers.put(name, handler);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.loadUrl(BRIDGE_JS);
    }

    /**
     * Handlers receive the raw string the page sent: JSON text unless the page passed a string. An
     * unknown name, or an empty name with no default handler, drops the message, and the page's
     * callback never runs.
     */
    private void dispatch(String name, String data, final String callbackId) {
        if (logging) {
            Log.d(TAG, "receive " + name + ": " + data);
        }
        MessageHandler handler = name == null || name.length() == 0 ? defaultHandler : handlers.get(name);
        if (handler == null) {
            return;
        }
        handler.handle(data, new ResponseCallback() {
            @Override
            public void respond(Object result) {
                // JSONObject.quote makes a quoted, escaped JS string literal, so every response
                // reaches the page as a string. For example, result 42 becomes "42", and null
                // becomes "".
                String value = JSONObject.quote(result == null ? "" : result.toString());
                if (logging) {
                    Log.d(TAG, "respond " + callbackId + ": " + value);
                }
                webView.loadUrl("javascript:WebViewJavascriptBridge._respond('" + callbackId + "'," + value + ")");
            }
        });
    }

    private class NativeInterface {
        @JavascriptInterface
        public void send(final String name, final String data, final String callbackId) {
            // JavaScript interface calls arrive off the UI thread. Posting runs dispatch, the
            // handler and the later loadUrl call on the WebView's thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(name, data, callbackId);
                }
            });
        }
    }
}
