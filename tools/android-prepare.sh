#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied the AARs
# to target/aar/main (compile scope) and target/aar/test (test only, e.g. androidx.test:monitor).
#  * classes.jar (and libs/*.jar) of each AAR -> target/classes (main) or target/test-classes (test)
#  * aapt over the app's res and every main AAR's res ->
#      target/generated-sources/aapt : R.java for the app and for every library package
#      target/resources.ap_          : compiled manifest, resources.arsc and res/ (Robolectric reads it)
# usage: android-prepare.sh <project basedir> <build dir>
set -euo pipefail
BASE=$(cd "${1:?basedir}" && pwd); OUT=${2:?build dir}; mkdir -p "$OUT"; OUT=$(cd "$OUT" && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null && [ -f "$FRAMEWORK" ] ||
  { echo "need aapt and framework-res.apk: apt-get install -y aapt android-framework-res" >&2; exit 1; }

x() { mkdir -p "$2"; if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2";
      else (cd "$2" && "${JAR:-jar}" xf "$1"); fi; }

res=(); pkgs=()
for scope in main test; do
  classes="$OUT/classes"; [ "$scope" = test ] && classes="$OUT/test-classes"
  for aar in "$OUT/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$OUT/aars/$(basename "$aar" .aar)"
    rm -rf "$dir"; x "$aar" "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$j" ] && x "$j" "$dir/jar-classes"; done
    # Old AARs (shell-software fab, uitools, viewmover) hold Java 7 classes without StackMapTable
    # frames, which HotSpot rejects; relabel them as Java 6 so the JVM uses the inference verifier.
    [ -d "$dir/jar-classes" ] && find "$dir/jar-classes" -name '*.class' -print0 | xargs -0 -r perl -0777 -i -pe \
      's/\A(\xCA\xFE\xBA\xBE\x00\x00\x00)\x33/${1}\x32/ unless /StackMapTable/'
    mkdir -p "$classes"; [ -d "$dir/jar-classes" ] && cp -a "$dir/jar-classes/." "$classes/"
    [ "$scope" = main ] || continue
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  done
done

gen="$OUT/generated-sources/aapt"; rm -rf "$gen"; mkdir -p "$gen"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
# The app's res comes first and wins; --auto-add-overlay lets the libraries add theirs.
"$AAPT" package -f --auto-add-overlay --no-crunch \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" -m -J "$gen" -F "$OUT/resources.ap_"
rm -rf "$OUT/aar"
