#!/usr/bin/env bash
# Build step (called by Maven in generate-sources): unpacks the aar libraries that
# dependency:copy-dependencies put in target/aar/main and target/aar/test, puts their
# classes into target/classes (test-only ones into target/test-classes) and lets aapt
# make R for the app and each library, and the resource table target/resources.ap_.
set -e
cd "$(dirname "$0")"
top=$PWD/target
mkdir -p "$top/classes" "$top/test-classes" "$top/generated-sources/r"
res=()
packages=()
for scope in main test; do
    out=$top/classes
    [ $scope = test ] && out=$top/test-classes
    for aar in "$top"/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$top/aar/$scope/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        [ -f "$dir/classes.jar" ] && (cd "$out" && jar xf "$dir/classes.jar")
        if [ $scope = main ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$top/generated-sources/r" -F "$top/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
