#!/usr/bin/env bash
# Runs in generate-sources (from pom.xml) after maven-dependency-plugin has written
# target/aars-main.txt and target/aars-test.txt. Unpacks the AARs, compiles resources with
# Debian's aapt (v1) against the API 29 framework-res.apk, writes R.java, the Robolectric
# test config, and builds the native stand-in (stubs/jni) onto java.library.path.
set -euo pipefail
JDK=${1:-${JAVA_HOME:-}}
cd "$(dirname "$0")"
T=$PWD/target
APP=com.zalrevan.ohmvpn
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/jni" "$T/tmp"

# Rewrite aapt2-only resource syntax into something aapt v1 + API 29 framework accepts.
fix_res() {
  # configurations for API 30+ reference framework resources that API 29 lacks
  find "$1" -mindepth 1 -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
  find "$1" -name '*.xml' -print0 | xargs -0 perl -0pi -e '
    BEGIN { for my $f (glob("'"$1"'/values*/*.xml")) { local $/; open my $h, "<", $f; my $x = <$h>;
            $m{$1} = $2 while $x =~ m{<macro name="([^"]+)">([^<]*)</macro>}g } }
    s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;                       # <macro>: inline it
    s{\@macro/([\w.]+)}{$m{$1}}g;
    s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;         # <id name=.../>
    s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g; # format= on android: attrs
    s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g;
    s{\s*<attr name="android:lStar"\s*/>}{}g;                         # API 31 attr
    s{="\@id/}{="\@+id/}g;                                            # forward @id refs
    s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item type="dimen" name="$1" format="fraction">$2</item>}g;
  '
}

main_aars=$(tr ':' '\n' < "$T/aars-main.txt")
res_args=() pkgs=()
for aar in $(tr ':' '\n' < "$T/aars-test.txt"); do
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  # classes of main AARs go to target/classes, of test-only AARs to target/test-classes
  out="$T/test-classes"
  if grep -qxF "$aar" <<<"$main_aars"; then
    out="$T/classes"
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    fix_res "$d/res"
    res_args+=(-S "$d/res")
  fi
done

# First -S wins on conflicts; the others are overlays.
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

R="$T/generated-sources/r/${APP//.//}/R.java"
# androidx.core reads R.styleable.ColorStateListItem_android_lStar (removed above): alias it
# to core's own app:lStar index. Make R's inner classes non-final so libraries can extend them.
perl -pi -e 's/^(\s*public static (?:final )?int ColorStateListItem_)lStar( *=.*)$/$1lStar$2\n$1android_lStar$2/;
  s/^(    public static) final (class \w+ \{)/$1 $2/' "$R"
# Library R classes are empty subclasses of the app's: the JVM resolves
# androidx.core.R$attr.alpha through the superclass, so one R.java carries every id.
types=$(sed -n 's/^    public static class \(\w*\) {.*/\1/p' "$R")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  f="$T/generated-sources/r/${p//.//}/R.java"; mkdir -p "${f%/*}"
  { echo "package $p; public final class R {"
    for t in $types; do echo "  public static final class $t extends $APP.R.$t {}"; done
    echo "}"; } > "$f"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP
android_merged_assets=$PWD/src/main/assets
PROPS

gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" \
  -o "$T/jni/libapi-ohmvpn.so" stubs/jni/api-ohmvpn.c
