/*
 * Drives an optional platform LED through reflection. The companion resolves the driver class, its
 * getLedState and setLedState functions and its LED_ON and LED_OFF constants once per process.
 * Each instance then builds its own driver object from a no-argument constructor. getLedState and
 * setLedState pass calls through only while supported is true, which needs both the class and the
 * device model's barcodeAimer flag.
 */
package com.solralio.payment_sdk.scanner

import android.annotation.SuppressLint
import com.solralio.platform.LogLevel
import com.solralio.platform.logger.Logger
import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.KProperty0
import kotlin.reflect.full.declaredMemberFunctions
import kotlin.reflect.full.staticProperties

class LedManager {
    @SuppressLint("PrivateApi")
    companion object {
        private val TAG = LedManager::class.java.simpleName
        private var kClass: KClass<out Any>? = null
        private var kFuncGetLedState: KFunction<Int>? = null
        private var kFuncSetLedState: KFunction<Unit>? = null
        private var kLedOffProp: KProperty0<Int>? = null
        private var kLedOnProp: KProperty0<Int>? = null
        /**
         * These stay 0 unless the reflected constants are found.
         */
        private var LED_OFF: Int = 0
        private var LED_ON: Int = 0

        // The platform LED driver is looked up by reflection, as it exists only on some devices
        init {
            try {
                val mLedManagerClass = Class.forName("android.os.LedManager")
                kClass = mLedManagerClass.kotlin

                // Each lookup takes the first declared member with a matching name, and is null
                // when there is none.
                kFuncGetLedState = kClass!!.declaredMemberFunctions.firstOrNull() { it.name.equals("getLedState") } as KFunction<Int>?
                kFuncSetLedState = kClass!!.declaredMemberFunctions.firstOrNull() { it.name.equals("setLedState") } as KFunction<Unit>?
                kLedOffProp = kClass!!.staticProperties.firstOrNull() { it.name.equals("LED_OFF") } as KProperty0<Int>?
                kLedOnProp = kClass!!.staticProperties.firstOrNull() { it.name.equals("LED_ON") } as KProperty0<Int>?
                LED_OFF = kLedOffProp?.get() ?: LED_OFF
                LED_ON = kLedOnProp?.get() ?: LED_ON
                Logger.log(LogLevel.LOG_DEBUG, TAG.plus("GetLedState parameterList:").plus(kFuncGetLedState?.parameters))
                Logger.log(LogLevel.LOG_DEBUG, TAG.plus("SetLedState parameterList:").plus(kFuncSetLedState?.parameters))
            } catch (e: ClassNotFoundException) {
                Logger.log(LogLevel.LOG_WARN, TAG + "LedManager not found or supported!")
            }

        }

        private val framework: Boolean
            get() {
                return (kClass != null)
            }

    }

    private val ledManager: Any?

    init {
        // Only constructors that take no parameters are considered.
        val ctor = kClass?.constructors?.filter { it.parameters.count() == 0 }
        // Logs the first matching constructor, or null when there is none.
        Logger.log(LogLevel.LOG_DEBUG, TAG.plus("LedManager ctor:").plus(ctor?.firstOrNull()))
        // With no class or no such constructor, ledManager is null.
        ledManager = if (ctor?.isNullOrEmpty() == false) {
            ctor[0].call()
        } else {
            null
        }
    }

    fun getLedState(): Boolean {
        // Any driver value other than LED_OFF counts as on, so a state of 2 reads as true.
        // Unsupported devices always read false.
        return if (!supported) false else kFuncGetLedState?.call(ledManager) != LED_OFF

    }

    fun setLedState(value: Boolean) {
        if (supported) {
            // Does nothing when unsupported or when setLedState was not resolved.
            kFuncSetLedState?.call(ledManager, if (value) LedManager.LED_ON else LedManager.LED_OFF)
        }
    }

    val supported: Boolean
        get() {
            val modelConfig: ModelConfig? = modelConfigParser.modelConfig
            // A device with no model entry counts as having no barcode aimer.
            val barcodeAimer = modelConfig?.barcodeAimer ?: false
            return framework && barcodeAimer
        }
}
