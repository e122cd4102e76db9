#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AndroidX AARs onto the class path,
# then links the app's and the AARs' resources with aapt into one table and the R classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r

list() { { cat "$1"; echo; } | tr ':' '\n' | grep -v '^$' || true; }

unpack() { # aar, classes dir
    local dir=$T/aar/$(basename "$1" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
        # aapt v1 does not read the shorthand <id name="x"/>
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} + 2>/dev/null || true
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    echo "$dir"
}

res=(-S src/main/res)
packages=pl.torritor.queuecore
main=$(list $T/aar-main.txt)
for aar in $main; do
    dir=$(unpack "$aar" $T/classes)
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done
for aar in $(list $T/aar-test.txt); do
    echo "$main" | grep -qxF "$aar" || unpack "$aar" $T/test-classes >/dev/null
done

aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M src/main/AndroidManifest.xml "${res[@]}" -I $FRAMEWORK \
    -J $T/generated-sources/r -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
PROPS
