/*
 * Base type giving entities an int id, set once at construction.
 */
package com.talredor.urlshortner.db.entity;

public class HasId {
  private int id;

  public HasId(int id) {
    this.id = id;
  }

  public final int getId() {
    return this.id;
  }
}
