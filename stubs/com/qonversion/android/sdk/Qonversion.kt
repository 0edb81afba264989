// Stand-in for the Qonversion billing SDK (not served here). It answers unpaid: no permission is
// active and a purchase grants none. Only a test may set `permissions` to grant one.
package com.qonversion.android.sdk

import android.app.Activity
import com.qonversion.android.sdk.dto.QPermission

object Qonversion {
    /** The permissions every call answers with; empty, unless a test sets it. */
    @JvmStatic
    var permissions: Map<String, QPermission> = emptyMap()

    /**
     * Answers at once with the set permissions and ignores the activity and product, unlike the
     * SDK, which runs a Play billing flow first.
     */
    @JvmStatic
    fun purchase(context: Activity, productId: String, callback: QonversionPermissionsCallback) =
        callback.onSuccess(permissions)

    @JvmStatic
    fun restore(callback: QonversionPermissionsCallback) = callback.onSuccess(permissions)

    @JvmStatic
    fun checkPermissions(callback: QonversionPermissionsCallback) = callback.onSuccess(permissions)
}

interface QonversionPermissionsCallback {
    fun onSuccess(permissions: Map<String, QPermission>)
    fun onError(error: QonversionError)
}

class QonversionError
