/*
 * One timed KPI; endTime stays null until Kpi.end sets it.
 */
package com.solralio.payment_sdk.scanner.kpi

data class KpiData(val name: String, val startTime: Long, var endTime: Long? = null)
