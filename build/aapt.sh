#!/bin/bash
# Unpacks the app's aars (classes for the compiler, res/ and package for aapt), then makes R and the resources apk.
set -e
target=$1 framework=$2
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-res"
res=() packages=()
for aar in "$target"/aars/*.aar; do
  dir="$target/aar-res/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar")
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
rm -rf "$target/classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --extra-packages "$extra" -I "$framework" -F "$target/resources.apk"
