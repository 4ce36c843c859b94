#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to target/aar-files,
# puts their classes on the class path (target/classes; test-only AARs in target/test-classes),
# compiles the resources with Debian's aapt into R.java and a binary resource package, and writes
# the test_config.properties that hands that package and the manifest to Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
t="$PWD/target"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aars" "$t/generated-sources/r"
mkdir -p "$t/aars" "$t/classes/com/android/tools" "$t/test-classes" "$t/generated-sources/r"
res=() packages=()
for aar in "$t"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aars/$name"
  mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  case "$name" in androidx.test*) out="$t/test-classes" ;; *) out="$t/classes" ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$out" && jar xf "$jar")
  done
  rm -rf "$out/META-INF"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I "$framework" -F "$t/classes/squaredance.ap_" --extra-packages "$extra"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/classes/squaredance.ap_
android_custom_package=com.torvizo.squaredance
PROPS
