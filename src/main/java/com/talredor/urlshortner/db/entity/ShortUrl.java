/*
 * Entity for one shortened link. The long URL, short URL and creation time are fixed at
 * construction, while the title and favorite flag can change later. The two WithScheme getters
 * build URLs that can be opened, and the short-URL one asks Providers for the protocol tied to the
 * stored provider number.
 */
package com.talredor.urlshortner.db.entity;

import com.talredor.urlshortner.models.Providers;

import kotlin.jvm.internal.Intrinsics;

public class ShortUrl extends HasId {
  private final String longUrl;

  private final String shortUrl;

  private String title;

  private boolean favorite;

  /**
   * Numeric provider code, handed to Providers.getProtocol by getShortUrlWithScheme.
   */
  private int provider;

  private final long createdAt;

  private long lastUsed;

  public ShortUrl(int id, String longUrl, String shortUrl, String title, boolean favorite,
      int provider, long createdAt, long lastUsed) {
    super(id);
    Intrinsics.checkNotNullParameter(longUrl, "longUrl");
    Intrinsics.checkNotNullParameter(shortUrl, "shortUrl");
    Intrinsics.checkNotNullParameter(title, "title");
    this.longUrl = longUrl;
    this.shortUrl = shortUrl;
    this.title = title;
    this.favorite = favorite;
    this.provider = provider;
    this.createdAt = createdAt;
    this.lastUsed = lastUsed;
  }

  public final long getCreatedAt() {
    return this.createdAt;
  }

  public final boolean isFavorite() {
    return this.favorite;
  }

  public final String getLongUrl() {
    return this.longUrl;
  }

  public final String getTitle() {
    return this.title;
  }

  public final long getLastUsed() {
    return this.lastUsed;
  }

  public final void setFavorite(boolean favorite) {
    this.favorite = favorite;
  }

  public final int getProvider() {
    return this.provider;
  }

  public final String getShortUrl() {
    return this.shortUrl;
  }

  public final void setTitle(String title) {
    Intrinsics.checkNotNullParameter(title, "<set-?>");
    this.title = title;
  }

  // Prefixes "http://" when the long URL carries no scheme.
  public final String getLongUrlWithScheme() {
    return !this.longUrl.contains("://") ? "http://" + this.longUrl : this.longUrl;
  }

  // Prefixes the provider's protocol when the short URL does not start with "http".
  public final String getShortUrlWithScheme() {
    return !this.shortUrl.startsWith("http") ? Providers.INSTANCE.getProtocol(this.provider) + "://" + this.shortUrl : this.shortUrl;
  }
}
