#!/usr/bin/env bash
# Run by Maven (generate-sources) after copy-dependencies put the AARs in target/aar: unpacks
# their classes onto the class path, and makes the R classes and the resource apk from
# src/main/res and the AARs' res with Debian's aapt (apt-get install aapt android-framework-res).
# aapt 10 predates some of the libraries' resource syntax, so their res copies are adjusted first.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD; out=target/aar-x; gen=target/generated-sources/r
rm -rf "$out" "$gen"; mkdir -p "$out" "$gen" target/classes/com/android/tools
libs=(); pkgs=()
for aar in target/aar/*.aar; do
    d=$out/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)$' -exec rm -rf {} +
    libs+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done

# <macro>s are inlined where they are used; the other rewrites give aapt 10 the older spelling.
find "$out" -path '*/res/*' -name '*.xml' -print0 | xargs -0 perl -0pi -e '
    BEGIN { for my $f (glob "'"$out"'/*/res/values/values.xml") { open my $h, "<", $f; local $/;
        my $t = <$h>; $m{$1} = $2 while $t =~ m{<macro name="([^"]+)">\s*(.*?)\s*</macro>}gs; } }
    s{\s*<macro name="[^"]+">.*?</macro>}{}gs;
    1 while s{\@macro/([\w.]+)}{$m{$1}}g;
    s{<id name=}{<item type="id" name=}g;
    s{(<attr name="android:\w+")\s+format="[^"]*"}{$1}g; s{<attr format="[^"]*" (name="android:)}{<attr $1}g;
    s{<dimen name="([^"]+)">([\d.]+%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
    s{\s*<attr name="android:lStar"\s*/>}{}g; s{\s+android:lStar="[^"]*"}{}g;
    s{"\@id/}{"\@+id/}g if $ARGV =~ m{/layout[^/]*/};'

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${libs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/resources.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
find "$gen" -name R.java -exec perl -pi -e \
    's/^(\s*public static final int ColorStateListItem)_lStar = (\d+);/$&\n$1_android_lStar = $2;/' {} +

cat > target/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/resources.apk
android_custom_package=com.pelrira.fenipaurashava
PROPS
