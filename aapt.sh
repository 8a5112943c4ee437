#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that it copied to target/aar (main) and
# target/aar-test (tests), puts their classes on the class path, and makes R and
# target/resources.ap_ with Debian's aapt.
set -e
cd "$(dirname "$0")"
res=()
packages=
for aar in target/aar/*.aar target/aar-test/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q "$aar" -d "$dir"
    case $aar in
        target/aar-test/*) unzip -q -o "$dir/classes.jar" -d target/test-classes; continue ;;
        *) unzip -q -o "$dir/classes.jar" -d target/classes ;;
    esac
    if [ -d "$dir/res" ]; then
        # aapt 1 does not know aapt2's <id name="..."/>.
        find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "${packages#:}" -J target/generated-sources/r -F target/resources.ap_
