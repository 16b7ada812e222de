#!/usr/bin/env bash
# Build step (called from the pom in generate-sources): puts the unpacked AARs' classes on the
# class path (target/classes) and runs Debian's aapt over the app's and the AARs' resources,
# writing R for every package and the resource package Robolectric loads (target/app.ap_).
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r"
res=(-S "$base/src/main/res")
[ -d "$target/vpi/res" ] && res+=(-S "$target/vpi/res")
pkgs=com.sollenex.android.stockchart:com.zalrino.android:com.viewpagerindicator
for f in "$target"/aar-files/*.aar; do
  d="$target/aars/$(basename "$f" .aar)"
  [ -d "$d" ] && [ "$d" -nt "$f" ] || { rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"; }
done
mkdir -p "$target/test-aars"
for f in "$target"/test-aar-files/*.aar; do
  [ -f "$f" ] && unzip -q -p "$f" classes.jar > "$target/test-aars/$(basename "$f" .aar).jar"
done
for aar in "$target"/aars/*/; do
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] || continue
    stamp="$target/aars/.$(basename "$aar")-$(basename "$jar").done"
    [ "$stamp" -nt "$jar" ] || { unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'; touch "$stamp"; }
  done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J "$target/generated-sources/r" -F "$target/app.ap_"
# common.ui.ResIds: the widgets' resource ids, the app's generated R under that name
r="$target/generated-sources/r/com/sollenex/android"
mkdir -p "$r/common/ui"
sed -e 's/^package com\.sollenex\.android;/package com.sollenex.android.common.ui;/' -e 's/^public final class R {/public final class ResIds {/' \
  "$r/R.java" > "$r/common/ui/ResIds.java"
