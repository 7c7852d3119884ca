/*
 * Scanner settings: the scan rectangle and whether it is custom, camera facing, and focus mode and
 * position, plus toggles that default to beep on, continuous scanning, camera switching allowed
 * and LED off.
 */
package com.solralio.payment_sdk.scanner

import android.graphics.Rect

data class ConfigData (val rect: Rect,
                                    val customRect: Boolean,
                                    val beep: Boolean = true,
                                    val singleScan: Boolean = false,
                                    val allowCameraSwitch: Boolean = true,
                                    val ledState: Boolean = false,
                                    val cameraFacing:Int,
                                    val focusMode: String? = null,
                                    val manualFocusPosition: String? = null
)
