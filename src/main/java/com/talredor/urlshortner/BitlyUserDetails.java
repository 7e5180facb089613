/*
 * Process-wide singleton that keeps Bitly login state (a granted flag, an auth token, a username
 * and an API key) in Kotpref-backed preferences. The static initializer first builds one Kotlin
 * property reference per field into the properties array. It then creates a preference for each
 * field and binds it to its reference with provideDelegate. Each getter and setter passes the
 * matching array entry to its delegate, so the array order and the indices used by the accessors
 * must stay in step.
 */
package com.talredor.urlshortner;

import com.chibatching.kotpref.KotprefModel;
import com.chibatching.kotpref.pref.AbstractPref;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public final class BitlyUserDetails extends KotprefModel {
    /**
     * Fixed index order: 0 tokenGranted, 1 authToken, 2 username, 3 apiKey; every accessor and
     * binding below depends on these positions.
     */
    static final KProperty[] properties;
    public static final BitlyUserDetails INSTANCE;
    private static final ReadWriteProperty tokenGrantedDelegate;
    private static final ReadWriteProperty authTokenDelegate;
    private static final ReadWriteProperty usernameDelegate;
    private static final ReadWriteProperty apiKeyDelegate;

    public final void setApiKey(String apiKey) {
        apiKeyDelegate.setValue(this, properties[3], apiKey);
    }

    /**
     * Boxed because the delegate's setValue takes an Object.
     */
    public final void setTokenGranted(boolean tokenGranted) {
        tokenGrantedDelegate.setValue(this, properties[0], Boolean.valueOf(tokenGranted));
    }

    public final void setAuthToken(String authToken) {
        authTokenDelegate.setValue(this, properties[1], authToken);
    }

    public final void setUsername(String username) {
        usernameDelegate.setValue(this, properties[2], username);
    }

    /**
     * Null until a token is stored, because this preference's default is null.
     */
    public final String getAuthToken() {
        return (String)authTokenDelegate.getValue(this, properties[1]);
    }

    /**
     * Unboxes the delegate's value; the boolean preference defaults to false, so this reads false
     * before any setTokenGranted call.
     */
    public final boolean getTokenGranted() {
        return ((Boolean)tokenGrantedDelegate.getValue(this, properties[0])).booleanValue();
    }

    public final String getUsername() {
        return (String)usernameDelegate.getValue(this, properties[2]);
    }

    static {
        // Each descriptor string gives the getter's JVM signature, with Z for boolean and
        // Ljava/lang/String; for the three string properties.
        MutablePropertyReference1Impl tokenGrantedProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(BitlyUserDetails.class), "tokenGranted", "getTokenGranted()Z");
        Reflection.mutableProperty1(tokenGrantedProperty);
        MutablePropertyReference1Impl authTokenProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(BitlyUserDetails.class), "authToken", "getAuthToken()Ljava/lang/String;");
        Reflection.mutableProperty1(authTokenProperty);
        MutablePropertyReference1Impl usernameProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(BitlyUserDetails.class), "username", "getUsername()Ljava/lang/String;");
        Reflection.mutableProperty1(usernameProperty);
        MutablePropertyReference1Impl apiKeyProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(BitlyUserDetails.class), "apiKey", "getApiKey()Ljava/lang/String;");
        Reflection.mutableProperty1(apiKeyProperty);
        // Filled before INSTANCE is created so the provideDelegate calls below can index into it.
        properties = new KProperty[]{tokenGrantedProperty, authTokenProperty, usernameProperty, apiKeyProperty};
        INSTANCE = new BitlyUserDetails();
        // each preference delegate is bound to its property before use
        AbstractPref tokenGrantedPref = INSTANCE.booleanPref(false, (String)null, INSTANCE.getCommitAllPropertiesByDefault());
        tokenGrantedPref.provideDelegate(INSTANCE, properties[0]);
        tokenGrantedDelegate = tokenGrantedPref;
        // The three string preferences are nullable with a null default, so a value never written
        // reads back as null rather than as an empty string.
        AbstractPref authTokenPref = INSTANCE.nullableStringPref((String)null, (String)null, INSTANCE.getCommitAllPropertiesByDefault());
        authTokenPref.provideDelegate(INSTANCE, properties[1]);
        authTokenDelegate = authTokenPref;
        AbstractPref usernamePref = INSTANCE.nullableStringPref((String)null, (String)null, INSTANCE.getCommitAllPropertiesByDefault());
        usernamePref.provideDelegate(INSTANCE, properties[2]);
        usernameDelegate = usernamePref;
        AbstractPref apiKeyPref = INSTANCE.nullableStringPref((String)null, (String)null, INSTANCE.getCommitAllPropertiesByDefault());
        apiKeyPref.provideDelegate(INSTANCE, properties[3]);
        apiKeyDelegate = apiKeyPref;
    }

    /**
     * Private, so INSTANCE, created once in the static block, is the only instance.
     */
    private BitlyUserDetails() {
        super();
    }
}
