package com.solralio.payment_sdk.scanner

import android.util.Size
import java.lang.Long.signum

/**
 * Compares two sizes by their areas.
 */
internal class CompareSizesByArea : Comparator<Size> {
    /**
     * Long products avoid Int overflow on large sizes; signum keeps results within -1..1.
     */
    override fun compare(lhs: Size, rhs: Size) =
        signum(lhs.width.toLong() * lhs.height - rhs.width.toLong() * rhs.height)
}
