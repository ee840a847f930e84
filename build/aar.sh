#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks the AARs that the pom copied to target/aar,
# puts their classes beside the app's (main) or in target/aar/test-classes (test, which surefire
# adds), and links the app's resources with theirs through aapt into R classes and
# target/resources.ap_, which Robolectric loads.
set -euo pipefail
t=target
res=() pkgs=()
for scope in main test; do
    out=$t/classes
    [ "$scope" = test ] && out=$t/aar/test-classes
    mkdir -p "$out"
    for aar in "$t/aar/$scope"/*.aar; do
        d=$t/aar/unpacked/$(basename "$aar" .aar)
        rm -rf "$d" && mkdir -p "$d"
        unzip -qo "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
        if [ "$scope" = main ]; then
            [ -d "$d/res" ] && res+=(-S "$d/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
mkdir -p $t/generated-sources/aapt $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/aapt -F $t/resources.ap_
echo "android_resource_apk=$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
