#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, puts each one's classes.jar on the classpath
# (target/classes) and runs Debian's aapt over the app's and the AARs' resources: R for the app
# and every library package, and the resources apk that Robolectric loads (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# library packages of this tree that read their own R
OWN_PACKAGES="com.solralio.payment_sdk io.renbeza.client"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=(-S src/main/res)
PACKAGES=($OWN_PACKAGES)
for f in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    # aapt1 rejects <id name="x"/> in values files
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*values*' -name '*.xml' -print0 |
        xargs -0 -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g'
    fi
  fi
  # an AAR built on the support library's fragments (before androidx) gets the androidx names, as Android's jetifier does
  if [ -f "$d/classes.jar" ] && [ ! -f "$d/classes.jar.orig" ] && unzip -p "$d/classes.jar" | grep -ac 'android/support/v4/app/Fragment' > /dev/null; then
    mv "$d/classes.jar" "$d/classes.jar.orig"
    java -cp "$T/jarjar/*" org.pantsbuild.jarjar.Main process build/androidx.rules "$d/classes.jar.orig" "$d/classes.jar"
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PACKAGES+=("$p")
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
# -Perrors sets AAPT_LENIENT: resources that aapt refuses then leave R as it was, so the code's errors are still counted
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" \
  -F "$T/resources.apk" || [ -n "${AAPT_LENIENT:-}" ]
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=no.obsavik.mobile.pos
PROPS
