#!/usr/bin/env bash
# Peer of the elvovo tests: vsftpd with explicit TLS on 127.0.0.1:2990, user elvovo/elvovo-pass.
set -e
command -v vsftpd >/dev/null 2>&1 || [ -x /usr/sbin/vsftpd ] || apt-get install -y -qq vsftpd openssl >/dev/null
dir=/var/lib/elvovo-ftps
mkdir -p "$dir" /var/run/vsftpd/empty
if [ ! -f "$dir/key.pem" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj "/CN=127.0.0.1" \
    -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>/dev/null
fi
id elvovo >/dev/null 2>&1 || useradd -m -s /bin/bash elvovo
echo 'elvovo:elvovo-pass' | chpasswd
cat > "$dir/vsftpd.conf" <<CONF
listen=YES
listen_address=127.0.0.1
listen_port=2990
background=YES
local_enable=YES
write_enable=YES
anonymous_enable=NO
pam_service_name=vsftpd
secure_chroot_dir=/var/run/vsftpd/empty
seccomp_sandbox=NO
ssl_enable=YES
rsa_cert_file=$dir/cert.pem
rsa_private_key_file=$dir/key.pem
force_local_logins_ssl=YES
force_local_data_ssl=YES
require_ssl_reuse=NO
pasv_enable=YES
pasv_address=127.0.0.1
pasv_min_port=2991
pasv_max_port=2999
xferlog_enable=YES
xferlog_std_format=NO
log_ftp_protocol=YES
vsftpd_log_file=$dir/vsftpd.log
CONF
if ! (exec 3<>/dev/tcp/127.0.0.1/2990) 2>/dev/null; then
  /usr/sbin/vsftpd "$dir/vsftpd.conf"
  for i in 1 2 3 4 5 6 7 8 9 10; do (exec 3<>/dev/tcp/127.0.0.1/2990) 2>/dev/null && break; sleep 0.5; done
fi
