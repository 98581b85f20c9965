#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the support-library .aar files that
# maven-dependency-plugin copied to target/aars (with androidx.test's, which Robolectric runs on),
# puts their classes into target/classes, and runs
# aapt over the app's and the libraries' resources to make the R classes and target/egc.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
gen=target/generated-sources/r
mkdir -p "$gen" target/classes target/aar
res=()
packages=()
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d target/classes
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F target/egc.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
