set -e
mkdir -p target/generated-sources/r target/classes
res=(-S src/main/res); pk=()
for a in target/aar/*.aar; do
  d=${a%.aar}; mkdir -p "$d"; unzip -qo "$a" classes.jar "res/*" AndroidManifest.xml -d "$d" 2>/dev/null || true
  if [ -f "$d/classes.jar" ]; then (cd target/classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*' 2>/dev/null); fi
  # the old support library (ARouter's runtime need) brings classes only: AndroidX holds its resources
  if grep -q 'package="android.support' "$d/AndroidManifest.xml" 2>/dev/null; then rm -rf "$d/res"; continue; fi
  if [ -d "$d/res" ]; then
    grep -rl "<id " "$d/res" | xargs -r sed -i 's#<id name=\("[^"]*"\) */>#<item type="id" name=\1/>#g'
    find "$d/res" -path '*/layout*' -name '*.xml' | xargs -r sed -i 's#="@id/#="@+id/#g'
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); if [ -n "$p" ]; then pk+=("$p"); fi
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m -A src/main/assets --auto-add-overlay --non-constant-id --extra-packages com.obterex.fun.funbase:com.obterex.fun.funpay:com.obterex.fun.funlive${extra:+:$extra} -J target/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
mkdir -p target/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
