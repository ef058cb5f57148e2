#!/bin/bash
# Run by exec-maven-plugin in generate-sources (see pom.xml).
#  1. unpacks each AAR that maven-dependency-plugin copied to target/aar-files (compile scope)
#     and target/aar-test-files (test scope): classes.jar (+ libs/*.jar) go into
#     target/classes resp. target/test-classes, res/ + AndroidManifest.xml into target/aar/<name>/;
#  2. runs Debian's aapt once: R.java for the app package, the extra packages ($3) and every
#     AAR's package (libraries read their R fields at run time), plus target/resources.ap_
#     (binary manifest + resources.arsc + compiled res) that Robolectric loads.
# usage: gen-r.sh <basedir> <build dir> <extra packages, colon separated>
set -euo pipefail
base=$1; out=$2; pkgs=$3
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

x() { # x <zip> <dest dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi   # fallback: the JDK's jar tool
}
aars() { # aars <dir with .aar files> <dest for classes>
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="$out/aar/$(basename "$a" .aar)"; rm -rf "$d"
    x "$a" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && x "$j" "$2"; done
    echo "$d"
  done
}

rm -rf "$out/aar"
res=(-S "$base/src/main/res")             # first -S wins; later ones are overlays
for d in $(aars "$out/aar-files" "$out/classes"); do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
aars "$out/aar-test-files" "$out/test-classes" >/dev/null

rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" -I "$fw" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
