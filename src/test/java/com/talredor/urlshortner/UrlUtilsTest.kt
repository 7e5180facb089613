package com.talredor.urlshortner

import com.talredor.urlshortner.util.UrlUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UrlUtilsTest {
    // Rule: what counts as a URL, alone and in a batch.
    @Test
    fun urlPatternAcceptsLinksAndRefusesText() {
        listOf("https://example.com/a?b=1", "http://sub.example.org", "ftp://files.example.net/x", "www.example.com",
            "example.co.uk/path").forEach { assertTrue(it, UrlUtils.matchesUrlPattern(it)) }
        listOf("hello world", "example", "http:/example.com", "https://exa mple.com", "").forEach {
            assertFalse(it, UrlUtils.matchesUrlPattern(it))
        }
        assertTrue(UrlUtils.areAllValidUrls(listOf("example.com", "https://example.org/x")))
        assertFalse(UrlUtils.areAllValidUrls(listOf("example.com", "not a link", "https://example.org/x")))
        assertTrue(UrlUtils.areAllValidUrls(emptyList()))
    }

    // Rule: the host without scheme, port or path.
    @Test
    fun extractHostDropsSchemePortAndPath() {
        assertEquals("example.com", UrlUtils.extractHost("https://example.com:8443/a/b"))
        assertEquals("example.com", UrlUtils.extractHost("example.com/a:b"))
        assertEquals("sub.example.org", UrlUtils.extractHost("http://sub.example.org"))
        assertEquals("", UrlUtils.extractHost(null))
    }

    // Rule: links of the known short hosts are not external; other URLs are; text is not.
    @Test
    fun externalUrlRefusesKnownShortLinks() {
        assertTrue(UrlUtils.isExternalUrl("https://example.com/page"))
        listOf("https://is.gd/abc", "v.gd/x1", "http://bit.ly/2xyz", "sh.st/q", "https://tinyurl.com/y7", "no link")
            .forEach { assertFalse(it, UrlUtils.isExternalUrl(it)) }
    }
}
