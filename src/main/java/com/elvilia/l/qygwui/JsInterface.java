/*
 * Bridge object whose annotated method becomes callable from WebView page script once registered.
 */
package com.elvilia.l.qygwui;

public class JsInterface {

    /**
     * Accepts a parameter from page script and does nothing with it.
     */
    @android.webkit.JavascriptInterface
    public void  jsInvoke(String js_param){
        
    }
    
}
