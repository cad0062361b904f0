#!/bin/bash
# Starts / stops the project's own ejabberd (Debian package) on 127.0.0.1:5222 and registers the test users (dave and erin are the transfer tests' own contacts).
# usage: xmpp/server.sh start|stop
set -e
here=$(cd "$(dirname "$0")" && pwd)
run=${XMPP_RUN_DIR:-/tmp/zalvitec-xmpp}
ctl() { ejabberdctl --config-dir "$run" --config "$run/ejabberd.yml" --ctl-config "$run/ejabberdctl.cfg" \
        --logs "$run/log" --spool "$run/spool" "$@"; }
case "$1" in
start)
  mkdir -p "$run/log" "$run/spool"
  cp "$here/ejabberd.yml" "$run/ejabberd.yml"
  cp /etc/ejabberd/inetrc "$run/inetrc" 2>/dev/null || echo '{lookup,["file","native"]}.' > "$run/inetrc"
  mkdir -p "$run/ebin"
  erlc -I /usr/lib/erlang/lib/p1_xmpp-*/include -o "$run/ebin" "$here/mod_muc_compat.erl"
  printf 'ERL_DIST_PORT=5210\nINET_DIST_INTERFACE=127.0.0.1\nERLANG_NODE=ejabberd@localhost\nEJABBERD_PID_PATH=%s/ejabberd.pid\nERL_OPTIONS="-pa %s/ebin"\n' "$run" "$run" > "$run/ejabberdctl.cfg"
  chown -R ejabberd:ejabberd "$run"; chmod 755 "$run"
  if ! ctl status >/dev/null 2>&1; then ctl start; fi
  for i in $(seq 1 60); do
    if ctl status >/dev/null 2>&1 && (echo > /dev/tcp/127.0.0.1/5222) 2>/dev/null; then break; fi
    sleep 0.5
  done
  ctl status >/dev/null || { echo "ejabberd did not start"; tail -20 "$run/log/ejabberd.log"; exit 1; }
  for u in ${XMPP_USERS:-alice bob carol dave erin frank}; do ctl register "$u" localhost secret >/dev/null 2>&1 || true; done
  echo "ejabberd up on 127.0.0.1:5222"
  ;;
stop)
  ctl stop >/dev/null 2>&1 || true
  ;;
*) echo "usage: $0 start|stop"; exit 2;;
esac
