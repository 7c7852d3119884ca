/*
 * Gathers facts about the host app and device from the Application, its ApplicationInfo,
 * PackageManager and Build, and exposes them as descriptor fields. Cheap values are read at
 * construction, while label, version, installer and device id are read lazily on first access.
 */
package app.dispatch

import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.Build
import android.provider.Settings
import io.renbeza.client.Tier
import kotlin.LazyThreadSafetyMode.NONE
import kotlin.LazyThreadSafetyMode.PUBLICATION

class AppInfo(
   private val application: Application,
   appId: String?
) : AbstractDescriptor(Tier.LOCAL) {

   private val applicationInfo: ApplicationInfo = application.applicationInfo

   /**
    * A null or blank id is stored as null.
    */
   override val appId: String? = if (appId?.isNotBlank() == true) appId else null

   val sdkInt: Int = Build.VERSION.SDK_INT
   val isPreview: Boolean = Build.VERSION.PREVIEW_SDK_INT == 0
   val targetSdk: Int = applicationInfo.targetSdkVersion

   val minSdk: Int?
      get() {
         // ApplicationInfo only has minSdkVersion from API 24 (N), so older devices report null.
         return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            applicationInfo.minSdkVersion
         else null
      }

   /**
    * True when the device is below O or the target is below M; otherwise only a known minSdk below
    * M makes it true. Example: device 30, target 33, minSdk 21 gives true, while minSdk 26 gives
    * false.
    */
   val isLegacy: Boolean = if (sdkInt < Build.VERSION_CODES.O || targetSdk < Build.VERSION_CODES.M) true else
      (minSdk.let { if (it != null && it < Build.VERSION_CODES.M) true else null } ?: false)

   val kotlinVersion: String = KotlinVersion.CURRENT.toString()

   val packageName: String = application.packageName

   override val appPackage: String get() = packageName

   /**
    * Label and version are each stripped from the other, so label "Shop 2.1" with version "2.1"
    * gives name "Shop ".
    */
   override val appName: String by lazy(PUBLICATION) {
      readLabel().replace(readVersion(), "")
   }

   override val appVersion: String by lazy(PUBLICATION) {
      readVersion().replace(readLabel(), "")
   }

   val installer: String  by lazy {
      application.packageManager.getInstallerPackageName(
         packageName) ?: "N/A" }

   /**
    * Both a blank id and any exception from the lookup give null.
    */
   val androidId: String? by lazy(NONE) {
      try {
         Settings.Secure.getString(
            application.contentResolver,
            Settings.Secure.ANDROID_ID
         )?.takeIf { it.isNotBlank() }
      } catch (ex: Exception) {
         null
      }
   }

   override val sdkName: String = "Example Checkout SDK"

   val sdkInfo : BuildVersion by lazy(PUBLICATION) {
      BuildVersion(1, 4, "4", 1)
   }

   override val sdkVersion: String by lazy(PUBLICATION) {
      sdkInfo.toString()
   }

   /**
    * Built during construction, which forces sdkVersion and sdkInfo to be computed at once.
    */
   override val sdk: String = "$sdkName: $sdkVersion (1)"

   private fun readLabel(): String {
      val cs = applicationInfo.loadLabel(application.packageManager)
      return (if (cs.isBlank()) applicationInfo.nonLocalizedLabel else cs).toString()
   }

   /**
    * Prefers the version name; if it is null or blank, falls back to the version code, read as a
    * long from P on.
    */
   private fun readVersion(): String {
      val packageInfo = application.packageManager.getPackageInfo(application.packageName, 256)

      val versionName = packageInfo.versionName
      val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
         packageInfo.longVersionCode.toString()
      } else {
         @Suppress("DEPRECATION")
         packageInfo.versionCode.toString()
      }

      return if (!versionName.isNullOrBlank()) versionName
      else versionCode
   }
}
