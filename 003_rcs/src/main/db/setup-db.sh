#!/bin/bash
# Sets up the RCS database on this machine; run as root. Installs PostgreSQL if it is missing,
# starts a cluster on 127.0.0.1:5432 if none runs there (creating one if need be), creates the
# role and database named in rcs-db.properties and the tests' database beside it (that name with
# _test, which the pom hands the tests as rcs.db.name), and loads into each the Oracle compatibility
# functions (stubs/.../com/edb/oracle-compat.sql) and the schema (schema.sql, which drops and
# recreates schema rcs). Can be run again at any time; the data in schema rcs is then reset, but
# with --keep.
set -euo pipefail

DB_DIR="$(cd "$(dirname "$0")" && pwd)"
ROOT="$(cd "$DB_DIR/../../../.." && pwd)"
PROPS="$ROOT/003_rcs/src/main/resources/rcs-db.properties"
COMPAT="$ROOT/stubs/src/main/resources/com/edb/oracle-compat.sql"
SCHEMA="$DB_DIR/schema.sql"

prop() { sed -n "s/^$1=//p" "$PROPS" | tr -d '\r'; }
DB_PORT="$(prop rcs.db.port)"
DB_NAME="$(prop rcs.db.name)"
DB_USER="$(prop rcs.db.user)"
DB_PASSWORD="$(prop rcs.db.password)"

if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
PG_VERSION="$(ls /usr/lib/postgresql | sort -V | tail -1)"
PG_BIN="/usr/lib/postgresql/$PG_VERSION/bin"

if ! "$PG_BIN/pg_isready" -q -h 127.0.0.1 -p "$DB_PORT"; then
    CLUSTER="$(pg_lsclusters -h | awk -v p="$DB_PORT" '$3 == p { print $1 " " $2; exit }')"
    if [ -z "$CLUSTER" ]; then
        NAME=main
        [ -d "/etc/postgresql/$PG_VERSION/main" ] && NAME=rcs
        pg_createcluster "$PG_VERSION" "$NAME" -p "$DB_PORT" >/dev/null
        CLUSTER="$PG_VERSION $NAME"
    fi
    pg_ctlcluster $CLUSTER start
    for _ in $(seq 1 30); do
        "$PG_BIN/pg_isready" -q -h 127.0.0.1 -p "$DB_PORT" && break
        sleep 1
    done
fi

as_postgres() { (cd / && runuser -u postgres -- "$PG_BIN/psql" -p "$DB_PORT" -X -q -v ON_ERROR_STOP=1 "$@"); }

as_postgres -d postgres -v user="$DB_USER" -v password="$DB_PASSWORD" <<'EOF'
select format('create role %I login', :'user')
    where not exists (select 1 from pg_roles where rolname = :'user') \gexec
alter role :"user" with login password :'password';
alter role :"user" set search_path = rcs, public;
EOF
export PGPASSWORD="$DB_PASSWORD" PGOPTIONS="-c client_min_messages=warning"
for DB in "$DB_NAME" "${DB_NAME}_test"; do
    as_postgres -d postgres -v user="$DB_USER" -v db="$DB" <<'EOF'
select format('create database %I owner %I', :'db', :'user')
    where not exists (select 1 from pg_database where datname = :'db') \gexec
EOF

    # Loaded as the role itself over TCP, as the application connects
    psql_rcs() { "$PG_BIN/psql" -h 127.0.0.1 -p "$DB_PORT" -U "$DB_USER" -d "$DB" -X -q -v ON_ERROR_STOP=1 "$@"; }
    psql_rcs -f "$COMPAT"
    # --keep: a schema rcs already loaded stays as it is, with its data
    if [ "${1:-}" != "--keep" ] || [ -z "$(psql_rcs -tAc "select 1 from pg_namespace where nspname = 'rcs'")" ]; then
        psql_rcs -f "$SCHEMA"
    fi
    echo "RCS database ready: jdbc:edb://127.0.0.1:$DB_PORT/$DB (user $DB_USER)"
done
