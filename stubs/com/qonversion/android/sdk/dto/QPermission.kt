// Stand-in for the Qonversion billing SDK's permission (not served here).
package com.qonversion.android.sdk.dto

/**
 * Holds only the active flag, unlike the SDK's fuller permission record.
 */
class QPermission(val isActive: Boolean)
