#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support AARs that maven-dependency-plugin copied,
# puts their classes on the class paths, and makes R and the resource APK with Debian's aapt.
set -eu
cd "$(dirname "$0")"
t=target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

res_args=()
packages=()
for scope in main test; do
    dest="$t/classes"
    [ "$scope" = test ] && dest="$t/test-classes"
    for aar in "$t/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$t/aar/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
            rm -rf "$dir" && mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest"
            done
        fi
        [ "$scope" = main ] || continue
        [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
        [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    -S src/main/res "${res_args[@]}" -A src/main/assets --extra-packages "$extra"

# Robolectric reads the same manifest and compiled resources.
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.bramevia.nature.auto.background.changer.photo.eraser.image.editor
EOF
