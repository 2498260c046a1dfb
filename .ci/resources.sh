#!/usr/bin/env bash
# Unpacks the AARs copied into target/aars, puts their classes on the class path
# and runs Debian's aapt over the app's and the AARs' resources (R.java + resources.ap_).
set -euo pipefail
target=$1; aars=$target/aars; classes=$target/classes; testaars=$target/test-aars
mkdir -p "$classes" "$target/test-classes" "$target/generated-sources/r"
res=(); pkgs=()
for a in "$aars"/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -o -q "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -o -q "$d/classes.jar" -d "$classes" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -o -q "$j" -d "$classes" -x 'META-INF/*'; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # these two packages' R classes are committed under src/main/java
    # androidx.core is there for its classes only: its res clash with support-compat's
    case "$p" in com.umeng.message.lib|com.alivc.live.pusher.demo|androidx.core) continue;; esac
    res+=(-S "$d/res"); pkgs+=("$p")
  fi
done
for j in "$aars"/*.jar; do [ -f "$j" ] && unzip -o -q "$j" -d "$classes" -x 'META-INF/*'; done
for a in "$testaars"/*.aar; do unzip -o -q "$a" classes.jar -d "${a%.aar}"; unzip -o -q "${a%.aar}/classes.jar" -d "$target/test-classes"; done
extra="com.calnolor.framework.core:com.calnolor.framework.core.business:com.wdtvideolibrary$(printf ':%s' "${pkgs[@]}")"
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" -F "$target/resources.ap_"
