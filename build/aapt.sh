#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes into the class output,
# compiles the app's resources with every AAR's res/ through Debian's aapt into the R classes
# (compiled here)
# and the resource package (.ap_), and tells Robolectric where they are.
# Arguments: aars-dir classes-dir gen-dir target-dir framework-res.apk own-packages(colon-separated)
set -euo pipefail
aars=$1 classes=$2 gen=$3 target=$4 framework=$5 own=$6
mkdir -p "$classes/com/android/tools" "$gen"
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
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/app.ap_"
# R classes are compiled here, apart from the sources, so that the compiler's excludes don't touch them
find "$gen" -name R.java > "$target/r-sources.txt"
javac -nowarn --release 8 -d "$classes" @"$target/r-sources.txt"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.lorrinor.paginegialle.dream
PROPS
