package com.talredor.urlshortner.models;

/**
 * v.gd is is.gd's sister service and answers create.php in the same JSON format.
 */
public final class VgdService extends IsgdService {
}
