#!/usr/bin/env bash
# Android build step, run by Maven in generate-sources (see pom.xml). What Gradle's Android plugin would do:
#  1. copies src/main/java to target/src-main, less the pom's left.out list;
#  2. unpacks every AAR that maven-dependency-plugin copied: main ones into target/classes, test-only ones into
#     target/test-classes (classes.jar and libs/*.jar);
#  3. links the app's resources with the AARs' resources through Debian's aapt: the resource APK that Robolectric
#     reads, and the R classes (the app's, tv.zenvotor.smartclientcore's, and each AAR's whose code reads its R),
#     compiled straight into target/classes;
#  4. writes com/android/tools/test_config.properties, which tells Robolectric where the manifest and resources are.
set -euo pipefail
: "${TARGET:?}" "${FRAMEWORK_RES:?}"
BASE=$(pwd)
APP_PACKAGE=it.evrinex.android.rainews
EXTRA_PACKAGES=tv.zenvotor.smartclientcore

# 1. sources
rm -rf "$TARGET/src-main"
cp -r src/main/java "$TARGET/src-main"
(
  cd "$TARGET/src-main"
  shopt -s globstar nullglob
  for pattern in ${LEFT_OUT:-}; do rm -rf $pattern; done
)

# 2. AAR classes
merge_jars() { # $1 unpacked AAR, $2 class folder
  local jar
  for jar in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' \
      'META-INF/*.DSA' 'META-INF/versions/*' 'module-info.class'
  done
  return 0
}
mkdir -p "$TARGET/classes" "$TARGET/test-classes" "$TARGET/aar"
for scope in main test; do
  out=$TARGET/classes; [ $scope = test ] && out=$TARGET/test-classes
  stamp=$out/.aars; list=$(ls "$TARGET/aars/$scope" 2>/dev/null || true)
  [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$list" ] && continue
  for aar in "$TARGET/aars/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    [ $scope = test ] && [ -f "$TARGET/aars/main/$name.aar" ] && continue
    rm -rf "$TARGET/aar/$name"; unzip -q -o "$aar" -d "$TARGET/aar/$name"
    merge_jars "$TARGET/aar/$name" "$out"
  done
  echo "$list" > "$stamp"
done

# 3. resources and R
RES_ARGS=(-S "$BASE/src/main/res")
PACKAGES=$EXTRA_PACKAGES
references=$TARGET/aar-r-references.txt
if [ ! -f "$references" ]; then
  for jar in "$TARGET"/aar/*/classes.jar; do unzip -p "$jar" 2>/dev/null | grep -a -o -E '[a-z0-9_]+(/[a-z0-9_]+)+/R\$' || true; done \
    | sort -u > "$references"
fi
rm -rf "$TARGET/aar-res"
for dir in "$TARGET"/aar/*/; do
  name=$(basename "$dir")
  [ -f "$TARGET/aars/main/$name.aar" ] || continue
  package=$(grep -o -E 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res=$TARGET/aar-res/$name
    mkdir -p "$res"; cp -r "$dir/res/." "$res/"
    # aapt 1 with Android 10's framework: no short <id/> form, no android:lStar (API 31); a local attribute named
    # android_lStar keeps R.styleable.ColorStateListItem_android_lStar.
    { grep -rl -E '<id name=|android:lStar' "$res" || true; } | while read -r f; do
      sed -i -E -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
        -e 's#android:lStar="[^"]*"##g' "$f"
    done
    RES_ARGS+=(-S "$res")
  fi
  if [ -n "$package" ] && grep -q -x -F "${package//.//}/R\$" "$references"; then PACKAGES=$PACKAGES:$package; fi
done
[ -d src/main/assets ] && RES_ARGS+=(-A "$BASE/src/main/assets")
rm -rf "$TARGET/r-new"; mkdir -p "$TARGET/r-new"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" -I "$FRAMEWORK_RES" \
  -J "$TARGET/r-new" --extra-packages "$PACKAGES" -F "$TARGET/resources.ap_"
if ! diff -r -q "$TARGET/r-new" "$TARGET/generated-r" >/dev/null 2>&1 || [ ! -f "$TARGET/classes/${APP_PACKAGE//.//}/R.class" ]; then
  rm -rf "$TARGET/generated-r"; mv "$TARGET/r-new" "$TARGET/generated-r"
  javac -nowarn -encoding UTF-8 -d "$TARGET/classes" $(find "$TARGET/generated-r" -name R.java)
fi

# 4. Robolectric's pointer to the manifest and resources
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
