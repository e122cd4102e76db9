#!/usr/bin/env bash
# Installs with apt and starts on loopback what the build, the tests and the app need:
# aapt with the framework resources, MariaDB with the kolejkomat database and schema, and
# RabbitMQ with the management API, the kolejkomat virtual host and user. Safe to run again.
# The database and RabbitMQ password is KOLEJKOMAT_PASSWORD (default: kolejkomat).
set -euo pipefail
cd "$(dirname "$0")/.."
PASSWORD=${KOLEJKOMAT_PASSWORD:-kolejkomat}
SUDO=; [ "$(id -u)" -eq 0 ] || SUDO=sudo
export DEBIAN_FRONTEND=noninteractive

missing=()
for p in aapt android-framework-res mariadb-server rabbitmq-server curl unzip openssl; do
    dpkg -s "$p" >/dev/null 2>&1 || missing+=("$p")
done
if [ ${#missing[@]} -gt 0 ]; then
    $SUDO apt-get update -q
    $SUDO apt-get install -y -q "${missing[@]}"
fi

wait_for() { # what, command...
    local what=$1; shift
    for _ in $(seq 1 90); do "$@" >/dev/null 2>&1 && return 0; sleep 1; done
    echo "$what does not answer" >&2; return 1
}

# MariaDB, with TLS on a self-signed certificate made once
SSL=/etc/mysql/ssl
if [ ! -f $SSL/cert.pem ]; then
    $SUDO mkdir -p $SSL
    $SUDO openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=kolejkomat \
        -keyout $SSL/key.pem -out $SSL/cert.pem 2>/dev/null
    $SUDO chown -R mysql $SSL
    printf '[mysqld]\nssl-cert=%s/cert.pem\nssl-key=%s/key.pem\n' $SSL $SSL \
        | $SUDO tee /etc/mysql/mariadb.conf.d/90-kolejkomat-ssl.cnf >/dev/null
    ! $SUDO mysqladmin ping >/dev/null 2>&1 || $SUDO service mariadb restart
fi
$SUDO mysqladmin ping >/dev/null 2>&1 || $SUDO service mariadb start
wait_for MariaDB $SUDO mysqladmin ping
$SUDO mysql <<SQL
CREATE DATABASE IF NOT EXISTS kolejkomat CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'kolejkomat'@'localhost' IDENTIFIED BY '$PASSWORD';
CREATE USER IF NOT EXISTS 'kolejkomat'@'127.0.0.1' IDENTIFIED BY '$PASSWORD';
ALTER USER 'kolejkomat'@'localhost' IDENTIFIED BY '$PASSWORD';
ALTER USER 'kolejkomat'@'127.0.0.1' IDENTIFIED BY '$PASSWORD';
GRANT ALL PRIVILEGES ON kolejkomat.* TO 'kolejkomat'@'localhost';
GRANT ALL PRIVILEGES ON kolejkomat.* TO 'kolejkomat'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
$SUDO mysql kolejkomat < src/main/sql/kolejkomat.sql

# RabbitMQ
RMQ="$SUDO rabbitmqctl -n rabbit@localhost"
if ! $RMQ status >/dev/null 2>&1; then
    $SUDO env RABBITMQ_NODE_IP_ADDRESS=127.0.0.1 RABBITMQ_NODENAME=rabbit@localhost \
        RABBITMQ_SERVER_ADDITIONAL_ERL_ARGS='-rabbitmq_management tcp_config [{ip,"127.0.0.1"},{port,15672}]' \
        rabbitmq-server -detached
fi
wait_for RabbitMQ $RMQ await_startup
$SUDO rabbitmq-plugins -n rabbit@localhost enable rabbitmq_management >/dev/null
$RMQ list_vhosts | grep -qx kolejkomat || $RMQ add_vhost kolejkomat
$RMQ add_user kolejkomat "$PASSWORD" >/dev/null 2>&1 || $RMQ change_password kolejkomat "$PASSWORD"
$RMQ set_user_tags kolejkomat monitoring
$RMQ set_permissions -p kolejkomat kolejkomat '.*' '.*' '.*'
wait_for "RabbitMQ management API" curl -sf -u "kolejkomat:$PASSWORD" http://127.0.0.1:15672/api/connections
echo "services ready"
