#!/usr/bin/env bash
# Builds and starts, on this machine, the DradaNix server stand-in (port 5620), GreenMail as SMTP
# server (port 3025, its API on 8085) and the web app in Jetty (http://localhost:8080/dradanix/);
# "./run.sh stop" stops all three. Logs and state are kept in target/run/.
set -euo pipefail
cd "$(dirname "$0")"
RUN=target/run
GREENMAIL=com.icegreen:greenmail-standalone:2.1.8
SERVER_CFG=/customer/dradanix-server.cfg

stop() {
  for name in jetty dradanix-server greenmail; do
    if [ -f "$RUN/$name.pid" ]; then
      kill -- -"$(cat "$RUN/$name.pid")" 2>/dev/null || kill "$(cat "$RUN/$name.pid")" 2>/dev/null || true
      rm -f "$RUN/$name.pid"
    fi
  done
}

wait_for() { # wait_for <log file> <text>
  for _ in $(seq 1 120); do
    grep -q "$2" "$1" 2>/dev/null && return 0
    sleep 1
  done
  echo "no '$2' in $1" >&2
  return 1
}

if [ "${1:-start}" = stop ]; then
  stop
  exit 0
fi

stop
mvn -B -q -DskipTests test-compile
mkdir -p "$RUN"
[ -f "$RUN/greenmail-standalone.jar" ] || mvn -B -q dependency:copy -Dartifact="$GREENMAIL" \
  -Dmdep.stripVersion=true -DoutputDirectory="$RUN"
[ -d "$RUN/server-data" ] || cp -r stubs/dradanix-server/sample-data "$RUN/server-data"

if [ ! -f "$SERVER_CFG" ]; then
  mkdir -p /customer
  cat > "$SERVER_CFG" <<'CFG'
GLOBAL = {
   SOLBEVIO = false;
}
SERVER = {
   NAME = "localhost";
   URL = "http://localhost:8080/dradanix";
   ACTIVE = true;
   PORT = 5620;
}
SMTP = {
   NAME = "localhost";
}
CFG
fi

setsid java -cp target/classes:target/test-classes dradanixserver.DradanixServer \
  "$RUN/server-data" 5620 > "$RUN/dradanix-server.log" 2>&1 & echo $! > "$RUN/dradanix-server.pid"
setsid java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.imap -Dgreenmail.hostname=127.0.0.1 \
  -Dgreenmail.auth.disabled -Dgreenmail.api.hostname=127.0.0.1 -Dgreenmail.api.port=8085 \
  -jar "$RUN/greenmail-standalone.jar" > "$RUN/greenmail.log" 2>&1 & echo $! > "$RUN/greenmail.pid"
setsid mvn -B -DskipTests -Dmail.smtp.port=3025 jetty:run-exploded > "$RUN/jetty.log" 2>&1 &
echo $! > "$RUN/jetty.pid"

wait_for "$RUN/dradanix-server.log" "listening"
wait_for "$RUN/greenmail.log" "Starting GreenMail API server"
wait_for "$RUN/jetty.log" "Started Jetty Server"
echo "DradaNix web client: http://localhost:8080/dradanix/  (stop: ./run.sh stop)"
