package com.talredor.urlshortner.fragments;

import com.talredor.urlshortner.BitlyUserDetails;

import f.y.d.k;
import f.y.d.v;

// Property reference to BitlyUserDetails.username
final class UsernameProperty extends k {
    UsernameProperty(BitlyUserDetails receiver) {
        super(receiver);
    }

    @Override
    public Object get() {
        return ((BitlyUserDetails) this.f_4).getUsername();
    }

    @Override
    public String a() {
        return "username";
    }

    @Override
    public f.b0.c_2 f() {
        return v.a(BitlyUserDetails.class);
    }

    @Override
    public String i() {
        // JVM signature of BitlyUserDetails.getUsername: no arguments, returns String. Keep it in
        // step if that getter changes.
        return "getUsername()Ljava/lang/String;";
    }
}
