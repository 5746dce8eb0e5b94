#!/usr/bin/env bash
# Starts the stand-in for the stamp web service (StampService.java) on 127.0.0.1:443.
# Its self-signed certificate for stamp-service.example is made here by keytool, with a trust
# store that holds it for the app's JVM (-Djavax.net.ssl.trustStore).
# Usage: stamp-service.sh <Maven's target folder> <class path holding PDFBox>
set -euo pipefail
target=$1
classpath=$2
here=$(cd "$(dirname "$0")" && pwd)
keystore=$target/stub-keystore.p12
truststore=$target/stub-truststore.p12
if [ ! -f "$truststore" ]; then
    rm -f "$keystore"
    keytool -genkeypair -alias stamp-service -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=stamp-service.example -ext SAN=dns:stamp-service.example \
        -keystore "$keystore" -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias stamp-service -keystore "$keystore" -storepass changeit -file "$target/stub.cer"
    keytool -importcert -noprompt -alias stamp-service -file "$target/stub.cer" \
        -keystore "$truststore" -storetype PKCS12 -storepass changeit
fi
exec java -cp "$classpath" "$here/StampService.java" "$target/stamp-service" "$keystore"
