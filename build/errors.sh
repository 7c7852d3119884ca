#!/bin/bash
# Compiles every part with all errors shown: Kotlin first (reading the Java sources), then javac with
# -XDshould-stop.ifError=FLOW over the whole tree.
# Prints each part's remaining error count; the full logs are target/errors/javac.log and kotlinc.log.
# Needs the classpath and the generated R: run it through `mvn -Perrors generate-sources`.
set -uo pipefail
cd "$(dirname "$0")/.."
B=${BUILD_DIR:-target}
T=$B/errors
rm -rf "$T" && mkdir -p "$T/kotlin" "$T/java"
CP="$(cat "$B/classpath.txt"):$B/classes"
LOMBOK=$(tr ':' '\n' < "$B/classpath.txt" | grep '/lombok-' | head -1)

# Kotlin: each Kotlin part on its own (one that fails leaves the others' classes for javac)
KOTLIN_PARTS=("com/solralio/payment_sdk" "io/renbeza app a")
: > "$T/kotlinc.log"
for kp in "${KOTLIN_PARTS[@]}"; do
  KT=$(for k in $kp; do find "src/main/java/$k" -name '*.kt'; done)
  [ -z "$KT" ] && continue
  [ -f "$T/kotlinc.cp" ] || mvn -q -B -f build/kotlinc.xml dependency:build-classpath -Dmdep.outputFile="$(realpath "$T")/kotlinc.cp" > /dev/null
  KCP=$(cat "$T/kotlinc.cp")
  KLOMBOK=$(tr ':' '\n' <<< "$KCP" | grep lombok-compiler-plugin)
  java -Xmx4g -cp "$KCP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -no-reflect -jvm-target 17 -Xjvm-default=all \
    -Xplugin="$KLOMBOK" -cp "$CP:$T/kotlin" -d "$T/kotlin" -Xjava-source-roots="src/main/java,$B/generated-sources/r$([ -d stubs ] && echo ,stubs)" $KT >> "$T/kotlinc.log" 2>&1
done

# javac over the whole tree (Lombok runs only on the files given, so every part is given); the counts below are per part
# single files that pom.xml leaves out (classes that stand twice)
ONE_COPY=$(sed -n 's#^ *<exclude>\(.*\.java\)</exclude>#\1#p' pom.xml | paste -sd'|')
find src/main/java stubs "$B/generated-sources/r" -name '*.java' 2>/dev/null | grep -vE '^src/main/java/(kotlin|j|j\$)/' \
  | grep -vE "^src/main/java/(${ONE_COPY:-^})$" > "$T/java.txt"
javac -J-Xmx4g -d "$T/java" -cp "$T/kotlin:$CP" -processorpath "$LOMBOK" -encoding UTF-8 --release 17 -nowarn -Xlint:none \
  -XDshould-stop.ifError=FLOW -Xmaxerrs 100000 \
  -sourcepath "$T/none" @"$T/java.txt" > "$T/javac.log" 2>&1

python3 - "$T" <<'PY'
import re, sys, collections
T = sys.argv[1]
parts = [
    ("VIM", ["com/solralio/vim/"]),
    ("Payment SDK", ["com/solralio/", "androidx/databinding/"]),
    ("Galdavel", ["se/galdavel/", "wellevan/"]),
    ("BAXI", ["eu/quamera/"]),
    ("Device libraries", ["org/obnelin/", "no/ralvebex/", "com/alnolix/", "com/common/", "com/starmicronics/", "jp/", "fr/garvivia/", "com/fenvevo/"]),
    ("Renbeza SDK", ["io/renbeza/", "app/", "a/"]),
    ("Integrations", ["no/obsavik/globalone/", "no/obsavik/posprinters/"]),
    ("POS app", ["no/obsavik/mobile/"]),
]
def part(path):
    if path.startswith("stubs/"): return "stubs"
    p = path.split("src/main/java/", 1)[-1].lstrip("./")
    for name, prefixes in parts:
        if any(p.startswith(x) for x in prefixes): return name
    return "other"
counts = collections.Counter()
for log, pat in (("javac.log", r"^(\S+\.java):\d+: error:"), ("kotlinc.log", r"^(\S+\.kt):\d+:\d+: error:")):
    try:
        for line in open(f"{T}/{log}", errors="replace"):
            m = re.match(pat, line)
            if m: counts[(part(m.group(1)), log[:-4])] += 1
    except FileNotFoundError:
        pass
print("remaining errors per part (javac / kotlinc):")
for name in [p[0] for p in parts] + ["stubs", "other"]:
    j, k = counts[(name, "javac")], counts[(name, "kotlinc")]
    print(f"  {name:18} {j:6} / {k}")
PY
