#!/usr/bin/env bash
# The part of Android's Gradle build that Maven lacks, run by pom.xml before compiling: puts the
# classes of the libraries copied into target/libraries on the main and test class paths, makes
# their R classes and the resource table with aapt, and writes BuildConfig and the file that tells
# Robolectric where the manifest and resources are.  Usage: prepare.sh TARGET url=WATER_API_URL
set -euo pipefail
shopt -s nullglob
target=$1 url=${2#url=}
framework=/usr/share/android-framework-res/framework-res.apk
resources=() packages=()
for scope in main test; do
    classes=$target/classes
    [ $scope = test ] && classes=$target/test-classes
    mkdir -p "$classes"
    for jar in "$target/libraries/$scope"/*.jar; do unzip -oq "$jar" -d "$classes"; done
    for aar in "$target/libraries/$scope"/*.aar; do
        dir=$target/libraries/unpacked/$(basename "$aar" .aar)
        mkdir -p "$dir" && unzip -oq "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do unzip -oq "$jar" -d "$classes"; done
        [ $scope = main ] || continue
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
        [ -d "$dir/res" ] || continue
        # This aapt knows neither <id name="..."/> nor API 31's android:lStar.
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/; /android:lStar/d' {} +
        resources+=(-S "$dir/res")
    done
done
mkdir -p "$target/r" "$target/generated-sources/buildconfig" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${resources[@]}" \
    -I "$framework" -J "$target/r" -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d "$target/classes" $(find "$target/r" -name R.java)
printf 'package com.example.watertracker\n\nobject BuildConfig {\n    const val WATER_API_URL = "%s"\n}\n' "$url" \
    > "$target/generated-sources/buildconfig/BuildConfig.kt"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.example.watertracker\n' \
    "$PWD/src/main/AndroidManifest.xml" "$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
