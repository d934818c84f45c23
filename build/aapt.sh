#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes into the class output,
# compiles the app's resources with every AAR's res/ through Debian's aapt into the R classes
# (compiled here)
# and the resource package (.ap_), and tells Robolectric where they are.
# Arguments: aars-dir classes-dir gen-dir target-dir framework-res.apk own-packages(colon-separated)
set -euo pipefail
aars=$1 classes=$2 gen=$3 target=$4 framework=$5 own=$6
mkdir -p "$classes" "$gen"
res=() pkgs=()
for aar in $(find "$aars" -name '*.aar' | sort); do
  dir=${aar%.aar}
  [ "$dir" -nt "$aar" ] || { rm -rf "$dir"; unzip -qo "$aar" -d "$dir"; }
  manifest=$dir/AndroidManifest.xml
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}"):$own
# src/wear/res holds the watch app's resources: both apps share one resource set, so their ids agree
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S src/wear/res "${res[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/app.ap_"
# the watch app: the same resources under its own manifest
aapt package -f --auto-add-overlay -M src/wear/AndroidManifest.xml -S src/main/res -S src/wear/res "${res[@]}" \
  -I "$framework" -F "$target/wear.ap_"
# R classes are compiled here, apart from the sources, so that the compiler's excludes don't touch them
find "$gen" -name R.java > "$target/r-sources.txt"
javac -nowarn --release 8 -d "$classes" @"$target/r-sources.txt"
rm -f "$classes/com/android/tools/test_config.properties"
# one folder per app, each added to the class path of its own test run (see the surefire executions in pom.xml)
for app in phone:main:app wear:wear:wear; do
  IFS=: read -r name src apk <<< "$app"
  mkdir -p "$target/test-config/$name/com/android/tools"
  cat > "$target/test-config/$name/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/$src/AndroidManifest.xml
android_resource_apk=$target/$apk.ap_
android_custom_package=com.lorrinor.paginegialle.dream
PROPS
done
