#!/usr/bin/env bash
# Peers of the teltetix tests: plain vsftpd on 127.0.0.1:2121, user teltetix/teltetix-pass; tftpd-hpa.
set -e
command -v vsftpd >/dev/null 2>&1 || [ -x /usr/sbin/vsftpd ] || apt-get install -y -qq vsftpd >/dev/null
dir=/var/lib/teltetix-ftp
mkdir -p "$dir" /var/run/vsftpd/empty
id teltetix >/dev/null 2>&1 || useradd -m -s /bin/bash teltetix
echo 'teltetix:teltetix-pass' | chpasswd
cat > "$dir/vsftpd.conf" <<CONF
listen=YES
listen_address=127.0.0.1
listen_port=2121
background=YES
local_enable=YES
write_enable=YES
anonymous_enable=NO
pam_service_name=vsftpd
secure_chroot_dir=/var/run/vsftpd/empty
seccomp_sandbox=NO
pasv_enable=YES
pasv_address=127.0.0.1
pasv_min_port=2122
pasv_max_port=2130
CONF
if ! (exec 3<>/dev/tcp/127.0.0.1/2121) 2>/dev/null; then
  /usr/sbin/vsftpd "$dir/vsftpd.conf"
  for i in 1 2 3 4 5 6 7 8 9 10; do (exec 3<>/dev/tcp/127.0.0.1/2121) 2>/dev/null && break; sleep 0.5; done
fi
# tftpd-hpa on 127.0.0.1:6969, files in /var/lib/teltetix-tftp (TftpTest); -c lets a put create a file.
command -v in.tftpd >/dev/null 2>&1 || apt-get install -y -qq tftpd-hpa >/dev/null
mkdir -p /var/lib/teltetix-tftp
chmod 777 /var/lib/teltetix-tftp
if ! pgrep -f "in.tftpd.*127.0.0.1:6969" >/dev/null 2>&1; then
  /usr/sbin/in.tftpd -l -s -c -a 127.0.0.1:6969 /var/lib/teltetix-tftp
fi
# dovecot (POP3 127.0.0.1:1110, IMAP 127.0.0.1:1143), user teltetix/teltetix-pass, maildir
# /var/lib/teltetix-mail/teltetix (PopTest, ImapTest put their messages there).
command -v dovecot >/dev/null 2>&1 || apt-get install -y -qq dovecot-imapd dovecot-pop3d >/dev/null
mail=/var/lib/teltetix-mail
mkdir -p "$mail/teltetix/new" "$mail/teltetix/cur" "$mail/teltetix/tmp" "$mail/state" /var/run/teltetix-dovecot
chown -R teltetix:teltetix "$mail/teltetix"
echo 'teltetix:{PLAIN}teltetix-pass' > "$mail/users"
cat > "$mail/dovecot.conf" <<CONF
protocols = imap pop3
listen = 127.0.0.1
base_dir = /var/run/teltetix-dovecot
state_dir = $mail/state
log_path = $mail/dovecot.log
ssl = no
disable_plaintext_auth = no
auth_mechanisms = plain login
mail_location = maildir:$mail/%u
passdb {
  driver = passwd-file
  args = scheme=PLAIN username_format=%u $mail/users
}
userdb {
  driver = static
  args = uid=teltetix gid=teltetix home=$mail/%u
}
service imap-login {
  inet_listener imap {
    address = 127.0.0.1
    port = 1143
  }
  inet_listener imaps {
    port = 0
  }
}
service pop3-login {
  inet_listener pop3 {
    address = 127.0.0.1
    port = 1110
  }
  inet_listener pop3s {
    port = 0
  }
}
CONF
if ! (exec 3<>/dev/tcp/127.0.0.1/1110) 2>/dev/null; then
  /usr/sbin/dovecot -c "$mail/dovecot.conf"
  for i in 1 2 3 4 5 6 7 8 9 10; do (exec 3<>/dev/tcp/127.0.0.1/1110) 2>/dev/null && break; sleep 0.5; done
fi
