#!/usr/bin/env bash
# EvnoTo tests make their PKCS #7 message and signing certificate with openssl at test time.
set -e
command -v openssl >/dev/null || apt-get install -y -qq openssl
