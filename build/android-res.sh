#!/usr/bin/env bash
# Runs inside `mvn` (generate-sources). Inputs: target/aar/*.aar (from dependency:copy-dependencies).
# Outputs: library classes in target/classes, R.java in target/generated-sources/r,
#          target/resources.ap_, and target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
shopt -s nullglob
B="${1:?basedir}"; T="${2:-$B/target}"
FW="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
EX="$T/aar-extracted"; GEN="$T/generated-sources/r"
rm -rf "$EX" "$GEN"; mkdir -p "$EX" "$GEN" "$T/classes"
RES=(); PKGS=()
for aar in "$T"/aar/*.aar; do
  d="$EX/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    unzip -q -o "$j" -d "$T/classes"
  done
  if [ -d "$d/res" ]; then
    # aapt2-era XML that aapt (v1) rejects: <id name=".."/> shorthand, and format= on android: attrs
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    RES+=(-S "$d/res")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
# test-scope AARs (e.g. androidx.test:monitor, pulled in by Robolectric): classes only
mkdir -p "$T/test-classes"
for aar in "$T"/aar-test/*.aar; do
  d="$EX/test-$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -q -o "$j" -d "$T/test-classes"; done
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
# aapt (v1) has no res/navigation type: stage app res with navigation/ -> xml/, @navigation/ -> @xml/
APPRES="$T/app-res"; rm -rf "$APPRES"; cp -r "$B/src/main/res" "$APPRES"
NAVS=()
if [ -d "$APPRES/navigation" ]; then
  mkdir -p "$APPRES/xml"
  for f in "$APPRES"/navigation/*.xml; do NAVS+=("$(basename "$f" .xml)"); mv "$f" "$APPRES/xml/"; done
  rmdir "$APPRES/navigation"
  grep -rl '@navigation/' "$APPRES" | xargs -r sed -i 's#@navigation/#@xml/#g'
fi
# aapt (v1) does not resolve forward @id/ references (e.g. app:startDestination): make them @+id/
find "$APPRES" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
PKG=$(grep -o 'package="[^"]*"' "$B/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$APPRES" "${RES[@]}" "${ASSETS[@]}" \
  -J "$GEN" --extra-packages "$EXTRA" -F "$T/resources.ap_"
set +x
# give the app's R an R.navigation class aliasing the staged R.xml ids
if [ ${#NAVS[@]} -gt 0 ]; then
  RJ="$GEN/${PKG//.//}/R.java"
  body=""
  for n in "${NAVS[@]}"; do
    id=$(awk '/static final class xml /{x=1} x&&/^    }/{x=0} x' "$RJ" | grep -o "int $n=0x[0-9a-f]*" | cut -d= -f2)
    body+="        public static final int $n=$id;\n"
  done
  sed -i "0,/^public final class R {/s//public final class R {\n    public static final class navigation {\n${body}    }/" "$RJ"
fi
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
