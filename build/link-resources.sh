#!/usr/bin/env bash
# Run by Maven (generate-sources) in the folder of the copied AARs: unpacks each AAR, puts its
# classes in target/classes, and links this app's resources with every AAR's through aapt.
# Arguments: project folder, build folder, framework-res.apk.
set -e
base=$1; target=$2; framework=$3
res=(); pkgs=
for aar in *.aar; do
    d=${aar%.aar}
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
    done
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
        pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" -I "$framework" \
    --extra-packages "${pkgs#:}" -J "$target/generated-sources/r" -F "$target/resources.ap_"
