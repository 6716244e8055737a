#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) from the project's root.
# Unpacks the support-library AARs that maven-dependency-plugin copied to target/aar: their
# classes go to target/classes, their res/ to aapt, which makes R (com.norvinor.nes_25251.R,
# com.norvinor.R and each library's R) in target/generated-sources/r and the resource APK
# target/resources.ap_ that Robolectric reads. Test-scope AARs (target/aar-test) go to
# target/test-classes.
set -euo pipefail
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
pkgs=com.norvinor

unpack() { # $1 = AAR, $2 = classes dir; leaves the AAR's folder in $d
    d="$t/aar-x/$(basename "$1" .aar)"
    mkdir -p "$d"
    unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
}

for a in "$t"/aar/*.aar; do
    [ -f "$a" ] || continue
    unpack "$a" "$t/classes"
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
for a in "$t"/aar-test/*.aar; do
    if [ -f "$a" ]; then unpack "$a" "$t/test-classes"; fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$pkgs" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" "${assets[@]}"
