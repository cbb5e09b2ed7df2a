#!/bin/bash
# SNMP peers for the EvdeRia/pelmelor tests: Debian's snmpd on 127.0.0.1:16161 (v1/v2c community
# "public" read-only, "private" read-write, v3 user "tester" MD5/DES) and snmptrapd on
# 127.0.0.1:16162 logging to /tmp/snmptrapd.log. Idempotent.
set -e
command -v snmpd >/dev/null && command -v snmptrapd >/dev/null && command -v snmpget >/dev/null || \
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq snmpd snmp snmptrapd >/dev/null
mkdir -p /tmp/snmp-peer
cat > /tmp/snmp-peer/snmpd.conf <<'CONF'
agentAddress udp:127.0.0.1:16161
rocommunity public 127.0.0.1
rwcommunity private 127.0.0.1
createUser tester MD5 testerauth DES testerpriv
rwuser tester priv
sysLocation loopback-test
sysContact tester@localhost
CONF
# The monitor's SNMP device families: each stand-in's data file in stubs/devices/snmp/ (override lines).
for f in "$(dirname "$0")"/../../stubs/devices/snmp/*.conf; do [ -f "$f" ] && cat "$f" >> /tmp/snmp-peer/snmpd.conf; done
cat > /tmp/snmp-peer/snmptrapd.conf <<'CONF'
disableAuthorization yes
authCommunity log public
createUser -e 0x8000000001020304 trapuser MD5 trapuserauth DES trapuserpriv
CONF
# A running snmpd started from an older configuration re-reads it (SIGHUP to the pid it wrote).
if pgrep -f "snmpd .*-c /tmp/snmp-peer/snmpd.conf" >/dev/null && [ -s /tmp/snmp-peer/snmpd.pid ] && \
   ! cmp -s /tmp/snmp-peer/snmpd.conf /tmp/snmp-peer/snmpd.conf.loaded; then
  kill -HUP "$(cat /tmp/snmp-peer/snmpd.pid)"
  sleep 1
fi
cp /tmp/snmp-peer/snmpd.conf /tmp/snmp-peer/snmpd.conf.loaded
if ! pgrep -f "snmpd .*-c /tmp/snmp-peer/snmpd.conf" >/dev/null; then
  snmpd -C -c /tmp/snmp-peer/snmpd.conf -Lf /tmp/snmp-peer/snmpd.log -p /tmp/snmp-peer/snmpd.pid \
    --persistentDir=/tmp/snmp-peer/var
fi
if ! pgrep -f "snmptrapd .*-c /tmp/snmp-peer/snmptrapd.conf" >/dev/null; then
  snmptrapd -C -c /tmp/snmp-peer/snmptrapd.conf -Lf /tmp/snmptrapd.log -p /tmp/snmp-peer/snmptrapd.pid \
    udp:127.0.0.1:16162
fi
for i in $(seq 1 20); do
  snmpget -v2c -c public -r0 -t1 127.0.0.1:16161 1.3.6.1.2.1.1.6.0 >/dev/null 2>&1 && exit 0
  sleep 0.5
done
echo "snmpd did not answer on 127.0.0.1:16161" >&2
exit 1
