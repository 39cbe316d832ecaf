#!/bin/sh
# Stand-in for the app's servers: makes (once, again when hosts.txt changes) a test CA, a server
# certificate for every name in hosts.txt, the server keystore, the client trust store and the hosts
# file that the pom hands to the test JVM. Output: stubs/work/ (gitignored; nothing binary is committed).
set -eu
here=$(cd "$(dirname "$0")" && pwd)
out="$here/work"
pw=changeit
mkdir -p "$out"
cd "$out"

# hosts file for -Djdk.net.hosts.file ("IP name name ..."); it replaces the resolver, so localhost too
names=$(grep -v '^\s*#' "$here/hosts.txt" | tr -s ' \n' ' ' | sed 's/ *$//')
printf '%s localhost %s\n' "${STANDIN_ADDR:-127.0.0.1}" "$names" > hosts

if [ -f server.p12 ] && [ -f truststore.p12 ] && [ "$(cat names.txt 2>/dev/null)" = "$names" ]; then
  exit 0
fi
rm -f ca.p12 ca.pem server.p12 server.csr server.pem truststore.p12
san=$(printf '%s' "$names" | sed -e 's/^/dns:/' -e 's/ /,dns:/g')

keytool -genkeypair -alias ca -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=Stand-in Test CA" -ext bc:c \
  -keystore ca.p12 -storetype PKCS12 -storepass $pw -keypass $pw
keytool -exportcert -rfc -alias ca -keystore ca.p12 -storepass $pw -file ca.pem
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" \
  -keystore server.p12 -storetype PKCS12 -storepass $pw -keypass $pw
keytool -certreq -alias server -keystore server.p12 -storepass $pw -file server.csr
keytool -gencert -rfc -alias ca -keystore ca.p12 -storepass $pw -validity 3650 -infile server.csr -outfile server.pem \
  -ext "SAN=$san" -ext ku:c=digitalSignature,keyEncipherment -ext eku=serverAuth
# chain: the CA first, then the signed certificate replaces the self-signed one
keytool -importcert -noprompt -alias ca -keystore server.p12 -storepass $pw -file ca.pem
keytool -importcert -alias server -keystore server.p12 -storepass $pw -file server.pem
# client side: a trust store holding only the stand-in CA
keytool -importcert -noprompt -alias standin-ca -file ca.pem -keystore truststore.p12 -storetype PKCS12 -storepass $pw
printf '%s' "$names" > names.txt
echo "stand-in TLS material in $out"
