/*
 * Routes a message from package code to one registered callback; a message sent while no callback
 * is set is dropped.
 */
package com.artifex.mupdflib;

public abstract class CallbackApplication
{
    public interface MuPDFCallbackInterface {
        void callbackMethod(String msg);
    }
    
    public static final class MuPDFCallbackClass {
    
    	private static String gaiStr = "";
    
    	public static MuPDFCallbackInterface callback;
    
    	/**
    	 * gaiStr is updated only when a callback exists, so it keeps the last message that was
    	 * actually delivered.
    	 */
    	static void sendGaiView(String str) {
    		if (callback != null) {
    			//直接做判断和处理
    			gaiStr = str;
    			callback.callbackMethod(gaiStr);
    		}
    	}
    }
}
