package com.evlalix.helpbusiness.http;

public class HttpConstants {

    /**
     * 后台地址。Not final, so that a test can point it at its own server; by default it is the
     * stand-in server of stubs/server on this machine.
     */
    public static String HTTP_REQUEST = "http://localhost:8089";
}
