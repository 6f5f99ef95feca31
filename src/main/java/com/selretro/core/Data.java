/*
 * Builds a URL-encoded query string of name=value pairs joined by "&". Each put appends one pair,
 * encoding only the value as UTF-8. The numeric overloads convert their value with String.valueOf
 * first. toString returns the text built so far.
 */
package com.selretro.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Data {

    private StringBuilder stringBuilder;

    public Data() {
        this.stringBuilder = new StringBuilder();
    }

    public void put(String name, String value) {

        // "&" goes before every pair but the first. For example, put("a","1") then put("b","x y")
        // gives "a=1&b=x+y".
        if (!this.stringBuilder.toString().equals("")) {
            this.stringBuilder.append("&");
        }

        try {
            this.stringBuilder.append(name).append("=").append(URLEncoder.encode(value, "utf-8"));
        } catch (UnsupportedEncodingException ignored) {
        }


    }

    public void put(String name, int value) {
        put(name, String.valueOf(value));
    }

    public void put(String name, long value) {
        put(name, String.valueOf(value));
    }

    public void put(String name, float value) {
        put(name, String.valueOf(value));
    }

    public void put(String name, double value) {
        put(name, String.valueOf(value));
    }

    @Override
    public String toString() {
        return this.stringBuilder.toString();
    }
}
