#!/usr/bin/env bash
# Runs at generate-sources. Puts the AARs' classes on the class path (Maven puts no AAR there), runs Debian's
# aapt (v1) over the app's and the AARs' resources to write the androidx R classes and the resource apk, checks
# that aapt's ids for com.lanrato are the checked-in R.java's, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/aapt"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/aapt"

res_args=(-S src/main/res)
packages=()
for aar in "$T"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  x="$T/aar-x/$name"
  unzip -q -o "$aar" -d "$x"
  # classes of compile-scope AARs go with the app, the rest with the tests
  out="$T/test-classes"; [ -f "$T/aars/main/$name.aar" ] && out="$T/classes"
  for jar in "$x/classes.jar" "$x"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  if [ -d "$x/res" ]; then
    # aapt v1 knows no <id name="x"/> and no android:lStar (API 31)
    find "$x/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\s*\/>/d' {} +
    res_args+=(-S "$x/res")
  fi
  if [ -s "$x/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$FRAMEWORK" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$T/generated-sources/aapt" -F "$T/resources.ap_"

# androidx.core reads R.styleable.ColorStateListItem_android_lStar: point it at the app-side lStar attribute
find "$T/generated-sources/aapt" -name R.java -exec sed -i -E \
  's#^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);#&\n\1public static \2int ColorStateListItem_android_lStar = \3;#' {} +

# The checked-in R.java is the app's R: aapt must give every one of its names the same id.
ids() { grep -oE 'int [A-Za-z0-9_]+ ?= ?0x7f[0-9a-f]{6}' "$1" | tr -d ' ' | sed 's/^int//' | sort; }
gen="$T/generated-sources/aapt/com/lanrato/R.java"
missing=$(comm -23 <(ids src/main/java/com/lanrato/R.java) <(ids "$gen"))
if [ -n "$missing" ]; then
  echo "aapt's ids for com.lanrato differ from src/main/java/com/lanrato/R.java:" >&2
  echo "$missing" >&2
  exit 1
fi
rm "$gen"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.lanrato
EOF
