/*
 * Reuses PrivacyPolicyFragment's web screen with the blog address and title from string resources.
 */
package com.jaltetia.app.fragment.more

import com.jaltetia.app.R

/**
 * Shows the blog.
 */
class Blogfragment : PrivacyPolicyFragment() {
    override fun pageUrl(): String = getString(R.string.blog_url)

    override fun titleRes(): Int = R.string.blogs
}
