#!/bin/bash
# Starts RCS on this machine, as root, from the repository root:
#   bash start.sh          PostgreSQL with the schema (data kept), the stand-ins (RM on 127.0.0.1:8090,
#                          EPG FTP server on 127.0.0.1:2121, platform settings service on 127.0.0.1:8443)
#                          and the web application in Tomcat 9 at http://127.0.0.1:8080/RCS (foreground)
#   bash start.sh queue    the recording request queue program (needs the settings service above)
# Logs of the background parts: /tmp/rcs/logs/*.log
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p /tmp/rcs/logs /tmp/rcs/ftp/epg /tmp/rcs/keystore
CP="target/classes:target/test-classes:$(cat target/cp.txt 2>/dev/null || true)"
# the password of the settings service's account "services", given to the service and the queue program
SERVICES_PASSWORD='<password>'

if [ "${1:-}" = "queue" ]; then
    exec java --add-exports java.base/sun.net.util=ALL-UNNAMED -Dcom.sysavio.cms.product.dir=003_rcs/src/main/config -Dhazelcast.socket.bind.any=false \
        -Drcs.services.password="$SERVICES_PASSWORD" -Djavax.net.ssl.trustStore=stubs/src/main/resources/standin/settings/settings-truststore.p12 \
        -Djavax.net.ssl.trustStorePassword=changeit \
        -cp "$CP" com.sysavio.tstv.rcs.recqueue.RecRequestQueueSystem
fi

bash 003_rcs/src/main/db/setup-db.sh --keep
mvn -q -B -ntp package -DskipTests
mvn -q -B -ntp dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP="target/classes:target/test-classes:$(cat target/cp.txt)"

# the keystore the settings name (KEYSTORE_PATH, password changeit): RM traffic over https, still images
[ -f /tmp/rcs/keystore/rcs-truststore.jks ] || keytool -genkeypair -alias rcs -keyalg RSA -dname CN=localhost \
    -keystore /tmp/rcs/keystore/rcs-truststore.jks -storepass changeit -keypass changeit -storetype JKS
# an EPG file for the EPG download job to fetch
[ -n "$(ls /tmp/rcs/ftp/epg)" ] || cp src/test/resources/epg/sample_epg.xml /tmp/rcs/ftp/epg/epg_sample.xml

trap 'kill $(jobs -p) 2>/dev/null' EXIT
java -cp "$CP" standin.rm.StandInRm 8090 --settings 003_rcs/src/main/config/com.ericsson.cms.tstv.rcsweb.properties > /tmp/rcs/logs/standin-rm.log 2>&1 &
java -cp "$CP" com.sysavio.tstv.rcs.quartzjob.EpgFtpServer /tmp/rcs/ftp > /tmp/rcs/logs/epg-ftp.log 2>&1 &
java -Drcs.services.password="$SERVICES_PASSWORD" -cp "$CP" standin.settings.SettingsService > /tmp/rcs/logs/settings-service.log 2>&1 &
mvn -B -ntp cargo:run
