#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class path (target/classes for the app's, target/test-classes for
# those only the tests need), and runs Debian's aapt over the app's resources and theirs. Out come
# target/resources.ap_, which Robolectric reads, and the R classes of the library packages.
# The app keeps its own R.java: res/values/public.xml pins its ids.
set -euo pipefail
target=$1
framework=$2
src=$(cd "$(dirname "$0")/.." && pwd)/src/main
gen=$target/generated-sources/aapt
unpacked=$target/aar
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes" "$target/tmp"

res_args=()
packages=()
for aar in "$target"/aars/main/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    if [ -d "$dir/res" ]; then
        # aapt v1 refuses <id name="x"/> in a library's values.
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# AARs that only the tests bring (androidx.test:monitor for Robolectric and what it needs).
for aar in "$target"/aars/test/*.aar; do
    [ -e "$target/aars/main/$(basename "$aar")" ] && continue
    unzip -q -o -p "$aar" classes.jar > "$unpacked/test-classes.jar"
    unzip -q -o "$unpacked/test-classes.jar" -d "$target/test-classes"
done

aapt package -f -m --auto-add-overlay \
    -M "$src/AndroidManifest.xml" \
    -S "$src/res" "${res_args[@]}" \
    -A "$src/assets" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I "$framework" \
    -J "$gen" \
    -F "$target/resources.ap_"

# R.java of the first commit is the app's R; aapt's copy of it is not compiled.
rm -rf "$gen/com/aldaza/testing/pdfstamper"
