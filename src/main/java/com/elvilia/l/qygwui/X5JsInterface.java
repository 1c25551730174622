/*
 * Bridge class whose only JavaScript-callable method, jsInvoke, has an empty body.
 */
package com.elvilia.l.qygwui;

public class X5JsInterface
{
    @android.webkit.JavascriptInterface
    public void jsInvoke(String key){}
}
