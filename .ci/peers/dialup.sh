#!/usr/bin/env bash
# Peer of ReportDialUpTest: Debian's socat, which the test starts for its pty pair (the monitor's
# serial port and the dial-up stand-in's end of the line); nothing runs here.
set -e
command -v socat >/dev/null || apt-get install -y -qq socat >/dev/null
