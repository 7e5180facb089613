/*
 * Kotlin reflection reference to the username property of one bound BitlyUserDetails receiver. get
 * reads the value through getUsername, while the name, owner class and signature describe the
 * property to kotlin.reflect.
 */
package com.talredor.urlshortner.fragments;

import com.talredor.urlshortner.BitlyUserDetails;

import kotlin.jvm.internal.PropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

// Property reference to BitlyUserDetails.username
final class UsernameProperty extends PropertyReference0 {
    UsernameProperty(BitlyUserDetails receiver) {
        super(receiver);
    }

    @Override
    public Object get() {
        // Casts the receiver stored by the constructor, so that receiver must be a
        // BitlyUserDetails.
        return ((BitlyUserDetails) this.receiver).getUsername();
    }

    @Override
    public String getName() {
        return "username";
    }

    @Override
    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(BitlyUserDetails.class);
    }

    @Override
    public String getSignature() {
        return "getUsername()Ljava/lang/String;";
    }
}
