#!/bin/bash
# Compiles the Kotlin parts that are in the build (the folders given) into the build's classes, before
# javac: Kotlin reads every Java source (-Xjava-source-roots) but compiles only these folders' .kt files.
set -euo pipefail
cd "$(dirname "$0")/.."
B=$(realpath -m "$1"); shift
KT=$(for d in "$@"; do find "src/main/java/$d" -name '*.kt'; done)
[ -z "$KT" ] && exit 0
mvn -q -B -f build/kotlinc.xml dependency:build-classpath -Dmdep.outputFile="$B/kotlinc.cp" > /dev/null
KCP=$(cat "$B/kotlinc.cp")
KLOMBOK=$(tr ':' '\n' <<< "$KCP" | grep lombok-compiler-plugin)
java -cp "$KCP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -no-reflect -jvm-target 17 -Xjvm-default=all \
  -Xplugin="$KLOMBOK" -cp "$(cat "$B/classpath.txt"):$B/classes" -d "$B/kotlin-classes" \
  -Xjava-source-roots="src/main/java,$B/generated-sources/r$([ -d stubs ] && echo ,stubs)" $KT
# kotlinc leaves its own output folder off the classpath, so it writes apart and javac reads the classes here
cp -r "$B/kotlin-classes/." "$B/classes/"
