package com.talredor.urlshortner.db.entity;

import f.y.d.i_2;

/**
 * name and url have no setters, so an instance keeps its constructed values.
 */
public class UrlProvider extends HasId {
  private String name;

  private String url;

  public UrlProvider(int id, String name, String url) {
    super(id);
    i_2.b(name, "name");
    i_2.b(url, "url");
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
