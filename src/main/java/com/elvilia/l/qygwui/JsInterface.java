package com.elvilia.l.qygwui;

public class JsInterface {

    public void  jsInvoke(String js_param){
        
    }
    
}
