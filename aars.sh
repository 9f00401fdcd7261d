#!/usr/bin/env bash
# Run by the build before compiling, since Maven puts no AAR on a class path: fetches the libraries
# of aars.txt, unpacks their classes into target/classes (the test ones into target/test-classes),
# links the app's resources with theirs into target/app.apk and compiles each library's R.
set -e
cd "$(dirname "$0")"
t=target/aar
mkdir -p $t target/classes target/test-classes target/gen
libs=$(grep -v '^#' aars.txt | while read s g v as; do for a in $as; do echo $s:$g:$a:$v; done; done)
x='<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>aars</groupId><artifactId>aars</artifactId><version>1</version><dependencies>'
  for l in $libs; do IFS=: read s g a v <<< "$l"
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type>$x</dependency>"
  done
  echo '</dependencies></project>'; } > $t/fetch.xml
# Fetches again only when aars.txt has changed since the last fetch.
if ! cmp -s $t/fetch.xml $t/pom.xml; then
  mvn -q -f $t/fetch.xml dependency:copy-dependencies -DoutputDirectory="$PWD/$t"
  mv $t/fetch.xml $t/pom.xml
fi
res=(-S src/main/res) pk=()
for l in $libs; do IFS=: read s g a v <<< "$l"
  d=$t/$a-$v
  rm -rf $d; unzip -qo $t/$a-$v.aar -d $d
  c=target/classes; [ $s = main ] || c=target/test-classes
  unzip -qo $d/classes.jar -d $c
  pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
  if [ -d $d/res ]; then
    # Debian's aapt is aapt 1: it knows no <id name=…/> and no android:lStar (API 31).
    find $d/res -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
    res+=(-S $d/res)
  fi
done
pk=($(printf '%s\n' "${pk[@]}" | sort -u))
rm -rf target/gen/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/app.apk \
  --custom-package ${pk[0]} --extra-packages $(IFS=:; echo "${pk[*]:1}")
javac -nowarn -d target/classes $(find target/gen -name R.java)
