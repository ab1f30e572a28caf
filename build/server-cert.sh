#!/bin/bash
# Makes the server stand-in's certificate (localhost, updates.example, api.example) and a trust
# store that holds it, under target/server-cert; the runs trust it with -Djavax.net.ssl.trustStore.
set -e
D=$1/server-cert
KEYTOOL=$2/bin/keytool
[ -f "$D/truststore.p12" ] && exit 0
mkdir -p "$D"
"$KEYTOOL" -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,dns:updates.example,dns:api.example,ip:127.0.0.1 \
    -storetype PKCS12 -keystore "$D/server.p12" -storepass timeclock -keypass timeclock
"$KEYTOOL" -exportcert -alias server -keystore "$D/server.p12" -storepass timeclock -file "$D/server.cer"
"$KEYTOOL" -importcert -noprompt -alias server -file "$D/server.cer" \
    -storetype PKCS12 -keystore "$D/truststore.p12" -storepass timeclock
