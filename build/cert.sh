#!/usr/bin/env bash
# Makes the backend stand-in's TLS certificate (stubs/backend): a key pair whose certificate names every host of
# stubs/backend/hosts, in <build dir>/backend/server.p12, and a separate trust store holding that certificate,
# <build dir>/backend/truststore.p12 (the test JVM's javax.net.ssl.trustStore). Made again when the hosts file changes.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}/backend
hosts=stubs/backend/hosts
pass=changeit
if [ -f "$t/truststore.p12" ] && [ "$t/truststore.p12" -nt "$hosts" ]; then exit 0; fi
mkdir -p "$t"
rm -f "$t/server.p12" "$t/truststore.p12" "$t/server.pem"
san="ip:127.0.0.1$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf ",dns:%s", $i}' "$hosts")"
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend.example" \
  -ext "SAN=$san" -keystore "$t/server.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass" 2>/dev/null
keytool -exportcert -rfc -alias backend -keystore "$t/server.p12" -storetype PKCS12 -storepass "$pass" \
  -file "$t/server.pem" 2>/dev/null
keytool -importcert -noprompt -alias backend -file "$t/server.pem" -keystore "$t/truststore.p12" \
  -storetype PKCS12 -storepass "$pass" 2>/dev/null
