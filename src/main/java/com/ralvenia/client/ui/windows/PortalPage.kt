/*
 * Maps portal pages to relative files resolved against an account URL.
 */
package com.ralvenia.client.ui.windows

import java.net.URI

enum class PortalPage(val title: String, val path: String) {
    MARKET("Wellmarket", "market.html"),
    ACCOUNT("Account", "account.html");

    // Accepts only http(s) URLs with a host and no user info; otherwise returns null.
    fun address(accountUrl: String): String? {
        val base = runCatching { URI(accountUrl) }.getOrNull() ?: return null
        if (base.scheme !in setOf("https", "http")) return null
        if (base.host == null || base.userInfo != null) return null
        // Resolve replaces the base's last path segment unless the base path ends in a slash.
        return base.resolve(path).toString()
    }
}
