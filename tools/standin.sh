#!/bin/bash
# Makes what points the apps at the search stand-in (stubs/standin/SearchServer.java) in folder $1:
# a hosts file for -Djdk.net.hosts.file that maps the hosts the code names to 127.0.0.1, the
# stand-in's key (standin.jks) for those names, and a trust store holding its certificate
# (truststore.jks, for -Djavax.net.ssl.trustStore). Kept once made.
set -euo pipefail
mkdir -p "$1"
cd "$1"
HOSTS="www.google.com www.google.co.jp www.google.co.in www.google.co.uk www.google.co.il www.google.com.au www.google.ca www.google.com.hk www.google.com.tw"
if [ ! -f truststore.jks ]; then
  rm -f standin.jks standin.crt
  keytool -genkeypair -keystore standin.jks -storepass changeit -keypass changeit -alias standin \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.google.com" \
    -ext "SAN=$(echo $HOSTS | sed 's/\([^ ]*\)/dns:\1/g; s/ /,/g')" >/dev/null 2>&1
  keytool -exportcert -keystore standin.jks -storepass changeit -alias standin -file standin.crt >/dev/null 2>&1
  keytool -importcert -noprompt -keystore truststore.jks -storepass changeit -alias standin -file standin.crt >/dev/null 2>&1
fi
echo "127.0.0.1 localhost $HOSTS" > hosts
