/*
 * Gson target for a link-shortening reply with eight nullable fields, of which only link has a
 * getter. Every construction path ends in the eight-argument constructor. The mask constructor
 * nulls chosen arguments first, and the no-argument constructor passes mask 255, so every field
 * starts null before Gson fills the fields named by @SerializedName. equals, hashCode and toString
 * all cover the same eight fields.
 */
package com.talredor.urlshortner.models;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class BitlyShortenResponse {
    @SerializedName("archived")
    private final Boolean archived;
    @SerializedName("created_at")
    private final String createdAt;
    @SerializedName("custom_bitlinks")
    private final List<Object> customBitlinks;
    @SerializedName("deeplinks")
    private final List<Object> deeplinks;
    @SerializedName("id")
    private final String id;
    @SerializedName("link")
    private final String link;
    @SerializedName("long_url")
    private final String longUrl;
    @SerializedName("tags")
    private final List<String> tags;

    public final String getLink() {
        return this.link;
    }

    /**
     * Stores the two list arguments by reference through an unchecked cast to List<Object>; no
     * copy is made, so later changes to the caller's lists show through this object.
     */
    public BitlyShortenResponse(Boolean archived, List<? extends Object> deeplinks, List<? extends Object> customBitlinks, String link, String createdAt, String id, String longUrl, List<String> tags) {
        this.archived = archived;
        this.deeplinks = (List<Object>) deeplinks;
        this.customBitlinks = (List<Object>) customBitlinks;
        this.link = link;
        this.createdAt = createdAt;
        this.id = id;
        this.longUrl = longUrl;
        this.tags = tags;
    }

    // Bits of mask mark the arguments that fall back to null
    public BitlyShortenResponse(Boolean archived, List deeplinks, List customBitlinks, String link, String createdAt, String id, String longUrl, List tags, int mask, DefaultConstructorMarker marker) {
        // Each bit maps to one argument in order, from 1 for archived up to 128 for tags; for
        // example mask 9 (1 + 8) passes null for archived and link and keeps the other six
        // arguments. The marker argument is not read.
        this((mask & 1) != 0 ? null : archived, (mask & 2) != 0 ? null : deeplinks, (mask & 4) != 0 ? null : customBitlinks, (mask & 8) != 0 ? null : link, (mask & 16) != 0 ? null : createdAt, (mask & 32) != 0 ? null : id, (mask & 64) != 0 ? null : longUrl, (mask & 128) != 0 ? null : tags);
    }

    public BitlyShortenResponse() {
        // 255 sets all eight mask bits, so every field is null.
        this(null, null, null, null, null, null, null, null, 255, null);
    }

    public String toString() {
        return "BitlyShortenResponse(archived=" + this.archived + ", deeplinks=" + this.deeplinks + ", customBitlinks=" + this.customBitlinks + ", link=" + this.link + ", createdAt=" + this.createdAt + ", id=" + this.id + ", longUrl=" + this.longUrl + ", tags=" + this.tags + ")";
    }

    public int hashCode() {
        Boolean bool = this.archived;
        int i = 0;
        // Folds archived, deeplinks, customBitlinks, link, createdAt, id, longUrl and tags with
        // multiplier 31, with a null field adding 0; it covers exactly the fields equals compares,
        // so equal objects hash alike.
        int hashCode = (bool != null ? bool.hashCode() : 0) * 31;
        List<Object> list = this.deeplinks;
        int hashCode2 = (hashCode + (list != null ? list.hashCode() : 0)) * 31;
        List<Object> list2 = this.customBitlinks;
        int hashCode3 = (hashCode2 + (list2 != null ? list2.hashCode() : 0)) * 31;
        String str = this.link;
        int hashCode4 = (hashCode3 + (str != null ? str.hashCode() : 0)) * 31;
        String str2 = this.createdAt;
        int hashCode5 = (hashCode4 + (str2 != null ? str2.hashCode() : 0)) * 31;
        String str3 = this.id;
        int hashCode6 = (hashCode5 + (str3 != null ? str3.hashCode() : 0)) * 31;
        String str4 = this.longUrl;
        int hashCode7 = (hashCode6 + (str4 != null ? str4.hashCode() : 0)) * 31;
        List<String> list3 = this.tags;
        if (list3 != null) {
            i = list3.hashCode();
        }
        return hashCode7 + i;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof BitlyShortenResponse) {
                BitlyShortenResponse bitlyShortenResponse = (BitlyShortenResponse) obj;
                // Fields are compared null-safely with Intrinsics.areEqual, so two instances with
                // the same fields null are equal; lists compare element by element through
                // List.equals.
                if (Intrinsics.areEqual(this.archived, bitlyShortenResponse.archived) && Intrinsics.areEqual(this.deeplinks, bitlyShortenResponse.deeplinks) && Intrinsics.areEqual(this.customBitlinks, bitlyShortenResponse.customBitlinks) && Intrinsics.areEqual(this.link, bitlyShortenResponse.link) && Intrinsics.areEqual(this.createdAt, bitlyShortenResponse.createdAt) && Intrinsics.areEqual(this.id, bitlyShortenResponse.id) && Intrinsics.areEqual(this.longUrl, bitlyShortenResponse.longUrl) && Intrinsics.areEqual(this.tags, bitlyShortenResponse.tags)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
