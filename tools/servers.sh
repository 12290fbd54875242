#!/usr/bin/env bash
# Installs what is missing and starts the local servers: PostgreSQL, parse-server
# (port 1337, /parse) and stubs/server.js (port $STUB_PORT, default 8090). Safe to
# run again: whatever already runs is left alone.
set -euo pipefail

cd "$(dirname "$0")/.."
mkdir -p target

# 0. What a clean checkout on a new machine lacks: aapt, the framework resources, node packages.
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update && apt-get install -y aapt android-framework-res
fi
[ -d node_modules ] || npm ci --no-audit --no-fund

PARSE_URL=http://127.0.0.1:1337/parse
STUB_PORT=${STUB_PORT:-8090}

as_postgres() {
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else sudo -u postgres "$@"; fi
}

# 1. PostgreSQL, role and database "parse".
if ! pg_isready -q -h 127.0.0.1 -p 5432; then
  pg_ctlcluster 15 main start || service postgresql start
  for _ in $(seq 30); do pg_isready -q -h 127.0.0.1 -p 5432 && break; sleep 1; done
fi
if [ "$(as_postgres psql -tAc "SELECT 1 FROM pg_roles WHERE rolname='parse'")" != 1 ]; then
  as_postgres psql -qc "CREATE ROLE parse LOGIN PASSWORD 'parse'"
fi
if [ "$(as_postgres psql -tAc "SELECT 1 FROM pg_database WHERE datname='parse'")" != 1 ]; then
  as_postgres createdb -O parse parse
fi

# 2. parse-server, set up for the old Parse Android SDK 1.13.1 (REST; it sends a
# client key, which parse-server accepts as long as no client key is configured).
if ! curl -sf "$PARSE_URL/health" >/dev/null; then
  cat > target/parse-server.json <<'EOF'
{
  "appId": "ayahseeker",
  "masterKey": "ayahseeker-master",
  "databaseURI": "postgres://parse:parse@127.0.0.1:5432/parse",
  "serverURL": "http://127.0.0.1:1337/parse",
  "host": "127.0.0.1",
  "port": 1337,
  "mountPath": "/parse",
  "allowClientClassCreation": true,
  "enableAnonymousUsers": true,
  "enableProductPurchaseLegacyApi": false
}
EOF
  # The env variable (not the "logsFolder" option) also keeps the early log out of ./logs.
  PARSE_SERVER_LOGS_FOLDER=target/parse-logs nohup setsid node node_modules/parse-server/bin/parse-server target/parse-server.json \
    > target/parse-server.log 2>&1 < /dev/null &
  echo $! > target/parse-server.pid
fi

# 3. Stub server (stubs/server.js).
if ! curl -s -o /dev/null "http://127.0.0.1:$STUB_PORT/"; then
  if [ -f stubs/server.js ]; then
    STUB_PORT=$STUB_PORT nohup setsid node stubs/server.js > target/stub-server.log 2>&1 < /dev/null &
    echo $! > target/stub-server.pid
  else
    echo "servers.sh: stubs/server.js missing, stub server not started" >&2
  fi
fi

# 4. Wait for the servers to answer (parse-server: health 200; stub: any HTTP reply).
wait_for() { # name log curl-args...
  local name=$1 log=$2; shift 2
  for _ in $(seq 60); do
    curl -s -o /dev/null "$@" && return 0
    sleep 1
  done
  echo "servers.sh: $name does not answer ($*); $log:" >&2
  cat "$log" >&2 || true
  exit 1
}
wait_for parse-server target/parse-server.log -f "$PARSE_URL/health"
if [ -f stubs/server.js ]; then
  wait_for stub-server target/stub-server.log "http://127.0.0.1:$STUB_PORT/"
fi
echo "servers.sh: parse-server at $PARSE_URL, stub server at http://127.0.0.1:$STUB_PORT"
