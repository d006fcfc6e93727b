#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in
# target/aars, puts their classes on the class path (target/classes), links src/main/res with
# their resources through Debian's aapt (R for the app and each AAR's package) and writes the
# file that tells Robolectric where the linked resources are.
set -e
base=$(cd "$1" && pwd)
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
gen=$t/generated-sources/r
mkdir -p "$t/aar" "$t/classes" "$gen" "$t/test-classes/com/android/tools"
res=()
pkgs=()
for a in "$t"/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$t/aar/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes" -x 'META-INF/*'; done
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  case "$p" in me.dm7.*|"") ;; *) pkgs+=("$p") ;; esac
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -J "$gen" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I "$fw" -F "$t/resources.ap_" --extra-packages "$extra"
# The app's own R again, with constant ids as a build of the app gives them (its code switches on
# them); the libraries keep the non-constant ones above. The tree holds its own Manifest class.
aapt package -f -m --auto-add-overlay -J "$gen" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -I "$fw"
rm -f "$gen/io/talradex/customer/Manifest.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=io.talradex.customer
PROPS
