/*
 * Immutable login record: a value named sk, the user's name and mobile number, and an updated
 * value as a long. Each is set once in the constructor and read through getters.
 */
package com.selretro.core;

public class Login {

    private final String sk;
    private final String name;
    private final String mobile;
    private final long updated;

    public Login(String sk, String name, String mobile, long updated) {
        this.sk = sk;
        this.name = name;
        this.mobile = mobile;
        this.updated = updated;
    }

    public long getUpdated() {
        return updated;
    }

    public String getSk() {
        return sk;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }
}
