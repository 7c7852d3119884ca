/*
 * Finds the app's own tasks through ActivityManager.appTasks and moves them: moveToBack asks the
 * activity to send its task back, while moveComponentToBack picks a task by component and hands it
 * to bringToFront, which calls moveToFront. getAppTasks is the one source of task lists, so a
 * SecurityException there makes every lookup see no tasks. findTask is used only to name the moved
 * task in the log.
 */
package app.crypto.constants

import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.AppTask
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.util.Log
import app.log.LogEntry
import app.util.ApplicationHost
import app.util.describeDefault
import app.util.describeNamed

/**
 * Looks up the app's tasks and moves them to the front or to the back.
 */
class ActivityTaskManager(private val host: ApplicationHost) {
    private val log = host.log.plus("ap")
    /**
     * Finds the task of [activity] by its task id (persistent id before Android Q), or null.
     */
    private fun findTask(activity: Activity,
                         caller: String?): ActivityManager.AppTask? {
        val taskId = activity.taskId
        // The sequence stops at the first task whose id matches, and a task whose taskInfo is null
        // never matches.
        return getAppTasks(caller).asSequence().firstOrNull {
            val taskInfo = it.taskInfo
            when {
                taskInfo == null -> false
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> taskInfo.taskId == taskId
                else -> taskInfo.persistentId == taskId
            }
        }
    }
    /**
     * Finds the task whose top, base or original activity is [destination]; without a destination,
     * the task of the single base activity found, or null otherwise.
     */
    private fun findTaskByComponent(destination: ComponentName?,
                                    caller: String?): ActivityManager.AppTask? {
        // Drops tasks with no info or with zero activities, pairing each remaining info with its
        // task so that both searches below can read the info and return the task.
        val appTasks = getAppTasks(caller).mapNotNull {
            val taskInfo = it.taskInfo
            if (taskInfo != null) {
                if (taskInfo.numActivities != 0) taskInfo to it
                else null
            } else null
        }

        // With a destination, the first task matching it as top, base or original activity wins,
        // in the order appTasks returns them.
        return if (destination != null) {
            appTasks.firstOrNull {
                it.first.topActivity == destination || it.first.baseActivity == destination || it.first.origActivity == destination
            }?.second
        } else {
            // Keyed by base activity, so tasks sharing a base collapse into one entry and the last
            // one wins: bases A, A give size 1 and return the second task, while bases A, B give
            // size 2 and return null.
            val allTasks = appTasks.mapNotNull {
                val base = it.first.baseActivity
                if (base != null) base to it.second else null
            }.toMap()
            if (allTasks.size == 1) {
                allTasks.values.first()
            } else null
        }
    }

    private fun describeTask(it: AppTask?): String {
        if(it == null) return "null"
        val taskInfo = it.taskInfo
        return "[id: ${taskInfo.persistentId}; top: ${taskInfo.topActivity}; base: ${taskInfo.baseActivity}; orig: ${taskInfo.origActivity}]"
    }

    private fun getAppTasks(caller: String?): List<AppTask> {
        return try {
            (host.application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).appTasks
        } catch (e: SecurityException) {
            log.atLevel(Log.ERROR, e, "%s__4DEA6A085EAFCE59042166CF780D18A6F7A25F337B9B53E88F21399DE928701A__", caller)
            listOf()
        }
    }

    private fun bringToFront(message: String?,
                     target: AppTask?,
                     caller: String?) : Boolean {
        // The task is moved only when both a message and a task are present; otherwise a warning
        // is logged and false is returned without touching any task.
        return if(message != null && target != null) {
            target.moveToFront()
            // The entry is built only when info logging is on, and it is written only when
            // logEntry returns non-null.
            if (log.isEnabledAt(Log.INFO)){
                val formatted = log.logEntry("%s__8901FAB7809F08A243EE09DC5D35D842D78C7D6CBF476178733E7426BF5C239A__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s", caller, describeTask(target), message)
                when (formatted) {
                    is LogEntry -> log.atTag(log.tag, Log.INFO, formatted)
                    null -> {}
                    else -> log.atTag(log.tag, Log.INFO, formatted)
                }
            }

            true
        } else {
            log.atPriority(Log.WARN, "%s__C59D32CB63411D767687F66D68A8AB2957AD9040FBE2007C37FB4CF3DA96B032__%s", caller, message)
            false
        }
    }
    /**
     * Tries to move the task of [activity] to the back; fails for finishing activities.
     */
    fun moveToBack(activity: Activity,
                   caller: String?): Boolean {
        try {
            // A finishing activity is refused before any task call.
            if (activity.isFinishing) {
                log.atPriority(Log.WARN, "%s__7BED13EAED329E9344B14DF8C7B57C904CF556FAC5C7C94A1B3E13330179F74A17F571F17B8F316075FE149FF4D03F9F__%s", caller, activity)
                return false
            }
            // With nonRoot true the task can move even when this activity is not its root; a false
            // result from the platform is logged and falls through to return false.
            if (activity.moveTaskToBack(/*nonRoot=*/true)) {
                log.atPriority(Log.INFO, "%s__8901FAB7809F08A243EE09DC5D35D842D78C7D6CBF476178733E7426BF5C239A__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s", caller, describeTask(findTask(activity, caller)), activity)
                return true
            } else {
                log.atPriority(Log.WARN, "%s__E9AEEE24FE142D01F66A431FF7844DF5F85680FF88A97B462458AE723A2FD876__%s", caller, activity)
            }
        } catch (e: Exception) {
            // Any exception from the checks or the move is logged and ends in false.
            log.atLevel(Log.WARN, e, "%s__E9AEEE24FE142D01F66A431FF7844DF5F85680FF88A97B462458AE723A2FD876__%s", caller, activity)
        }
        return false
    }
    /**
     * Brings the task holding [destination] (or the single task found without one) to the front.
     */
    fun moveComponentToBack(destination: ComponentName?,
                   caller: String?): Boolean {
        val found = findTaskByComponent(destination, caller)
        // Without a destination, the found task's base class name becomes the message; if this
        // stays null or no task was found, bringToFront moves nothing and returns false.
        val msg = destination?.className ?: found?.taskInfo?.baseActivity?.className
        return bringToFront(msg, found, caller)
    }
    override fun toString(): String {
        return describeDefault()
    }
}
