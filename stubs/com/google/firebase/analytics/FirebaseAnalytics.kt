// Stand-in for Firebase Analytics (not served here): an instance that records nothing.
package com.google.firebase.analytics

/**
 * Empty, whereas the real class logs events.
 */
class FirebaseAnalytics
