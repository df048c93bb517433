# Makes R (com.zenvator.humanities.R and com.zenvator.library.R, same ids) and target/resources.ap_ with Debian's aapt.
FW=/usr/share/android-framework-res/framework-res.apk; mkdir -p target/generated-sources/r
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
S=""; P="com.zenvator.library"; for d in target/aar/*/; do [ -d $d/assets ] && A="$A -A $d/assets"; [ -d $d/res ] || continue; case $d in */com.android.support.*) continue;; esac; S="$S -S $d/res"; pk=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2); P="$P:$pk"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S $A -I $FW -J target/generated-sources/r --extra-packages "$P" -F target/resources.ap_
