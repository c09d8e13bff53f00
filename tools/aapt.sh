#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, merges their classes for the class paths, and makes R and the
# resource package with Debian's aapt (v1), linked against Debian's framework-res.apk.
# Usage: tools/aapt.sh <folder of .aar files> <target folder>
set -euo pipefail
aars=$1
target=$2
root=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar-unpacked
classes=$target/aar-classes
gen=$target/generated-sources/r
rm -rf "$work" "$gen" && mkdir -p "$work" "$classes" "$gen"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  [ -d "$dir/res" ] || continue
  # aapt v1 and the API 29 framework: drop -v31.. folders, and write what aapt v1 can read.
  find "$dir/res" -maxdepth 1 -type d -regex '.*-v3[0-9].*' -exec rm -rf {} +
  find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"( ?)/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)">[^<]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  if [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
if [ -d "$root/src/main/assets" ]; then
  # aapt v1 refuses non-ASCII asset names (e.g. fontImg/<font>.png): it packs a copy without them.
  # Robolectric reads src/main/assets itself (android_merged_assets).
  rm -rf "$target/assets" && mkdir -p "$target/assets"
  (cd "$root/src/main/assets" && find . -type f | { LC_ALL=C grep -v $'[\x80-\xff]' || true; } | xargs -r -d '\n' cp --parents -t "$target/assets")
  assets=(-A "$target/assets")
fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" \
  "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"
