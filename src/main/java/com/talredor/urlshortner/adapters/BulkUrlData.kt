package com.talredor.urlshortner.adapters

/**
 * One row of the bulk screen: the long URL typed and its favourite flag.
 */
class BulkUrlData(var longUrl: String = "", var isFavourite: Boolean = false)
