package com.talredor.urlshortner.api;

import com.talredor.urlshortner.models.BitlyShortenResponse;
import com.talredor.urlshortner.models.IsgdService;
import com.talredor.urlshortner.models.ShorteService;
import com.talredor.urlshortner.models.VgdService;

import d.e.c.o;

import j.y.f_2;
import j.y.i_2;
import j.y.j_2;
import j.y.m;
import j.y.q;
import j.y.r;

/**
 * Every endpoint carries a full URL, so these calls need no shared base URL.
 */
public interface UrlShortenerApi {
    @j_2("Content-Type: application/json")
    @m("https://api-ssl.bitly.com/v4/shorten")
    j.b_2<BitlyShortenResponse> shortenWithBitly(@j.y.a o body, @i_2("Authorization") String token);

    @m("https://tinyurl.com/api-create.php")
    j.b_2<String> shortenWithTinyUrl(@r("url") String longUrl);

    /**
     * format=json is fixed in the URL string itself.
     */
    @f_2("https://is.gd/create.php?format=json")
    j.b_2<IsgdService> shortenWithIsGd(@r("url") String longUrl, @r("logstats") int logstats);

    /**
     * The token and url parameter names must match the {token} and {url} placeholders, so the long
     * URL travels as a path segment.
     */
    @f_2("https://api.shorte.st/s/{token}/{url}")
    j.b_2<ShorteService> shortenWithShorte(@q("token") String token, @q("url") String longUrl);

    @f_2("https://v.gd/create.php?format=json")
    j.b_2<VgdService> shortenWithVgd(@r("url") String longUrl, @r("logstats") int logstats);
}
