#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the AARs, links the resources with
# Debian's aapt into the resource table that Robolectric reads, makes the libraries' R classes and
# the view-binding classes, and builds the native stand-in of stubs/.
set -euo pipefail
java_home=$1
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/aapt" "$t/aapt"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/aapt" "$t/aapt" "$t/native"
res_args=() packages=()
for aar in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [[ -f $jar ]] && unzip -q -o "$jar" -d "$t/classes"
  done
  [[ -d $d/res ]] && res_args+=(-S "$d/res")
  if [[ -s $d/R.txt ]]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# aapt1 reads no aapt2-era XML: rewrite the unpacked copies.
find "$t/aar" -path '*/res/*' -name '*.xml' -print0 | xargs -0 perl -0pi -e '
  s/<id name=/<item type="id" name=/g;
  s/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
  s/"\@id\//"\@+id\//g;
  s/(<attr name="android:[^"]+") format="[^"]*"/$1/g;
  s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;'
# material declares values as <macro>: put each value where it is used.
mat=$(ls -d "$t"/aar/material-*/res)
perl -0ne 'while (/<macro name="([^"]+)">([^<]*)<\/macro>/g) { print "$1\t$2\n" }' "$mat"/values/values.xml > "$t/aapt/macros"
perl -0pi -e 'BEGIN { open M, "<", shift; local $/ = "\n"; while (<M>) { chomp; ($k, $v) = split /\t/; $m{$k} = $v } }
  s/<macro name="[^"]+">[^<]*<\/macro>//g; 1 while s/\@macro\/([\w.]+)/$m{$1}/g' "$t/aapt/macros" $(grep -rl 'macro' "$mat")
# constraintlayout declares some android: attrs twice in one styleable
perl -0pi -e 's/(<declare-styleable[^>]*>)(.*?)(<\/declare-styleable>)/my ($a,$b,$c)=($1,$2,$3); my %s; $b =~ s{(<attr name="(android:[^"]+)"\s*\/>)}{$s{$2}++ ? "" : $1}ge; "$a$b$c"/gse' \
  "$t"/aar/constraintlayout-*/res/values/values.xml
extra=$(printf '%s\n' "${packages[@]}" | grep -vx -e com.jaltetia.app -e androidx.fragment | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  --min-sdk-version 24 --target-sdk-version 34 -M src/main/AndroidManifest.xml \
  -I "$t"/framework/android-all-14-*.jar -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" -J "$t/generated-sources/aapt" --output-text-symbols "$t/aapt" \
  -F "$t/resources.ap_"
# the first commit holds these two R classes
rm -f "$t/generated-sources/aapt/com/jaltetia/app/R.java" "$t/generated-sources/aapt/androidx/fragment/R.java"
java build/ViewBindingGen.java src/main/res/layout "$t/generated-sources/viewbinding"
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" stubs/secret_key.c \
  -o "$t/native/libsecret_key.so"
mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.jaltetia.app
PROPS
