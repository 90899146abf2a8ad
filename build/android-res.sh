#!/usr/bin/env bash
# Unzips the AARs, puts their classes on the class path (target/classes) and runs Debian's aapt
# over the app's resources and theirs: R.java for com.quaneno.oa.biz.oa (the app), for
# com.quaneno.oa.lib.common and for every AAR package, plus the resource APK Robolectric loads.
set -euo pipefail
target=$1
framework=$2
aars=$target/aars
classes=$target/classes
rdir=$target/generated-sources/r
mkdir -p "$aars" "$classes" "$rdir"

unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

resdirs=()
packages=()
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unz "$aar" "$dir"
    if [ -d "$dir/res" ]; then
      # aapt v1 reads neither <id name=".."/> (AGP 7+) nor android:lStar (API 31, not in framework-res 29)
      find "$dir/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g'
    fi
    # material's time-picker layouts are built on ConstraintLayout, whose values aapt v1 can't read;
    # the app uses no time picker of material's
    case "$name" in material-*) grep -rlE 'layout_constraint|material_clock_period' "$dir/res/layout"* | xargs -r rm -f ;; esac
    touch "$dir/.done"
  fi
  # arouter-api was built against the support library: its classes go through jarjar (see the pom)
  case "$name" in arouter-api-*) ;; *)
    [ -f "$dir/classes.jar" ] && unz "$dir/classes.jar" "$classes"
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unz "$j" "$classes"; done ;;
  esac
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

extra=$(IFS=:; echo "com.quaneno.oa.lib.common:${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${resdirs[@]}" \
  -A src/main/assets \
  -I "$framework" \
  -J "$rdir" \
  --custom-package com.quaneno.oa.biz.oa \
  --extra-packages "$extra" \
  -F "$target/app-res.ap_"
