#!/usr/bin/env bash
# Starts the server stand-in (StubServer.java) in the background, or stops it.
#   start.sh [dir]        dir defaults to <repo>/target/stub-server
#   start.sh stop [dir]
# On first use it makes, in dir: server.p12 (key pair, certificate with every host name the app
# calls), server.pem (that certificate) and truststore.p12 (store password "changeit") for the
# app's JVM:
#   -Djdk.net.hosts.file=<repo>/stubs/hosts
#   -Djavax.net.ssl.trustStore=<dir>/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
# The server listens on 127.0.0.1:443 (https) and 127.0.0.1:8080 (http); port 443 needs root.
# Its output goes to <dir>/server.log, its process id to <dir>/server.pid.
set -euo pipefail

here=$(cd "$(dirname "$0")" && pwd)
repo=$(cd "$here/../.." && pwd)
bin=${JAVA_HOME:+$JAVA_HOME/bin/}
hosts="authpalm.transportes.example ws.busline.example ws.bilhetes.example ws.service.example ws.transportes.example localhost"

listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

if [ "${1:-}" = stop ]; then
    dir=${2:-$repo/target/stub-server}
    if [ -f "$dir/server.pid" ]; then
        pid=$(cat "$dir/server.pid")
        if kill "$pid" 2>/dev/null; then
            for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
            echo "stub server stopped (pid $pid)"
        fi
        rm -f "$dir/server.pid"
    else
        echo "no $dir/server.pid"
    fi
    exit 0
fi

dir=${1:-$repo/target/stub-server}
mkdir -p "$dir"
dir=$(cd "$dir" && pwd)

if [ ! -f "$dir/server.p12" ] || [ ! -f "$dir/truststore.p12" ]; then
    rm -f "$dir/server.p12" "$dir/server.pem" "$dir/truststore.p12"
    san="ip:127.0.0.1"
    for h in $hosts; do san="dns:$h,$san"; done
    "${bin}keytool" -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=authpalm.transportes.example, O=Server stand-in" -ext "SAN=$san" \
        -storetype PKCS12 -keystore "$dir/server.p12" -storepass changeit -keypass changeit
    "${bin}keytool" -exportcert -rfc -alias stub -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.pem"
    "${bin}keytool" -importcert -noprompt -alias stub -file "$dir/server.pem" \
        -storetype PKCS12 -keystore "$dir/truststore.p12" -storepass changeit
fi

if listening 443; then
    echo "something already listens on 127.0.0.1:443; not starting another server"
    exit 0
fi

nohup "${bin}java" "$here/StubServer.java" --data "$here/data.txt" --keystore "$dir/server.p12" \
    --storepass changeit --https-port 443 --http-port 8080 > "$dir/server.log" 2>&1 &
pid=$!
echo "$pid" > "$dir/server.pid"

for _ in $(seq 120); do
    if listening 443 && listening 8080; then
        echo "stub server running (pid $pid), log $dir/server.log"
        exit 0
    fi
    if ! kill -0 "$pid" 2>/dev/null; then
        echo "stub server exited; see $dir/server.log" >&2
        tail -n 20 "$dir/server.log" >&2
        rm -f "$dir/server.pid"
        exit 1
    fi
    sleep 0.5
done
echo "stub server did not open ports 443 and 8080 within 60 s; see $dir/server.log" >&2
kill "$pid" 2>/dev/null || true
rm -f "$dir/server.pid"
exit 1
