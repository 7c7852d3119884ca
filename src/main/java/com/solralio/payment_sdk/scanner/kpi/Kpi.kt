/*
 * Times named KPIs in one process-wide instance: start stores a KpiData whose start time comes
 * from System.nanoTime through fromNanoToMillis, and end stamps the end time the same way, then
 * removes and returns the entry. The companion also broadcasts a KPI result as intent extras.
 */
package com.solralio.payment_sdk.scanner.kpi

import android.content.Context
import android.content.Intent
import com.solralio.payment_sdk.scanner.fromNanoToMillis

class Kpi private constructor() {

    private val kpiMap = HashMap<String, KpiData>()

    companion object {
        private val TAG = Kpi::class.java.simpleName

        val instance: Kpi by lazy { Holder.INSTANCE }

        fun notifyVerilytics(
            kpiName: String,
            success: Boolean,
            duration: Long,
            failureReason: String,
            context: Context
        ) {
            val intent = Intent()
            intent.action = "com.solralio.verilyticsservice.KPI_RESULT"
            intent.putExtra("kpi_success", success)
            intent.putExtra("kpi_name", kpiName)
            intent.putExtra("kpi_duration", duration)
            intent.putExtra("kpi_reason", failureReason)
            // Only receivers holding this permission get the broadcast.
            context.sendBroadcast(intent, "com.solralio.permission.VERILYTICS_KPI_RECEIVE")
        }
    }

    private object Holder {
        val INSTANCE = Kpi()
    }

    fun start(name: String) {
        // Starting a name that is already running replaces its entry and start time.
        kpiMap[name] = KpiData(name, fromNanoToMillis(System.nanoTime()))
    }

    fun end(name: String): KpiData? {
        // For a name never started, the safe call skips stamping and remove returns null.
        kpiMap[name].apply {
            this?.endTime = fromNanoToMillis(System.nanoTime())
        }
        return kpiMap.remove(name)
    }

    operator fun contains(name: String) = kpiMap.containsKey(name)

    fun clear() {
        kpiMap.clear()
    }
}
