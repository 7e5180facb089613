/*
 * Entity pairing a provider name and URL with the inherited id. The constructor throws on a null
 * name or url, and both stay read-only afterwards.
 */
package com.talredor.urlshortner.db.entity;

import kotlin.jvm.internal.Intrinsics;

public class UrlProvider extends HasId {
  private String name;

  private String url;

  public UrlProvider(int id, String name, String url) {
    super(id);
    Intrinsics.checkNotNullParameter(name, "name");
    Intrinsics.checkNotNullParameter(url, "url");
    this.name = name;
    this.url = url;
  }

  public final String getName() {
    return this.name;
  }

  public final String getUrl() {
    return this.url;
  }
}
