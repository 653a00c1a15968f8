/*
 * Wraps one string, set by the constructor and read back through a getter.
 */
package com.obdano.multiscreenHelper.app.util;

public class MessageHolder {
    String message="";
    public MessageHolder(String msg){
        message=msg;
    }
    public String getMessage(){
        return message;
    }
}
