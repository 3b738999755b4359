#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs that Maven resolved onto the class
# paths, packages the resources with Debian's aapt v1 (R.java, resources.ap_), writes each library's R,
# the Robolectric test config, and builds the JNI library libworldbons with gcc.
# Usage: build/android.sh <java.home>; run from the project root (Maven's basedir).
set -euo pipefail
java_home=$1
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/generated-sources/r $t/classes $t/test-classes/com/android/tools $t/native

# AARs in class-path order; test-only ones (not in the main list) go to test-classes
main_aars=$(tr ':' '\n' < $t/aars-main.txt)
res_dirs=()
for aar in $(tr ':' '\n' < $t/aars-test.txt); do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  unzip -qo "$aar" -d "$dir"
  out=$t/test-classes
  grep -qxF "$aar" <<<"$main_aars" && out=$t/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*' >/dev/null
  done
  [ "$out" = $t/classes ] || continue
  if [ -d "$dir/res" ]; then
    # what aapt v1 cannot read in resources written for aapt2
    rm -rf "$dir"/res/*-v3[0-9]* "$dir"/res/*-v31 "$dir"/res/*-v4[0-9]*
    for pct in $(grep -rhoE '<dimen name="[^"]+">[0-9.]+%' "$dir/res" | cut -d'"' -f2); do
      grep -rlF "@dimen/$pct<" "$dir/res" | xargs -r sed -i "s#@dimen/$pct<#@fraction/$pct<#g"
    done
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's/(<attr name="android:[A-Za-z]+") format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*" (name="android:[A-Za-z]+")/<attr \1/g' \
      -e 's#<dimen name="([^"]+)">([0-9.]+)%</dimen>#<item name="\1" type="fraction">\2%</item>#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_dirs+=(-S "$dir/res")
  fi
done

aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework -S src/main/res "${res_dirs[@]}" \
  -m -J $t/generated-sources/r --output-text-symbols $t -F $t/resources.ap_

# each library's R: its own symbols, with the ids aapt gave them
for dir in $t/aar/*/; do
  [ -s "$dir/R.txt" ] && [ -d "$dir/res" ] || continue
  pkg=$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ "$pkg" = an.osintsev.worldbons ] && continue
  out=$t/generated-sources/r/${pkg//.//}
  mkdir -p "$out"
  awk -v pkg="$pkg" '
    FNR == NR { own[$2 " " $3] = 1; next }
    ($2 " " $3) in own { v = $4; for (i = 5; i <= NF; i++) v = v " " $i; sym[$2] = sym[$2] sprintf("    public static final %s %s = %s;\n", $1, $3, v) }
    END {
      print "package " pkg ";\npublic final class R {"
      for (k in sym) print "  public static final class " k " {\n" sym[k] "  }"
      print "}"
    }' "$dir/R.txt" $t/R.txt > "$out/R.java"
done

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=an.osintsev.worldbons
EOF

gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o $t/native/libworldbons.so src/main/c/worldbons.c
