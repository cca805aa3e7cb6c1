-- Config of the chat server, which stands for the app's own XMPP server: Debian's prosody on this
-- machine (started by stubs/prosody/start). One VirtualHost, "localhost": the host the replacement
-- server hands out as im.hostname (its setting onetimer.im.host); client connections on
-- 127.0.0.1, port 5322 (onetimer.im.port; not 5222, where a system prosody may listen), TLS
-- required, with the self-signed certificate the start script makes. The replacement server makes
-- the accounts ("prosodyctl --config <this file> register"); data, certificate, pid and log live
-- in /tmp/onetimer-prosody, shared by every checkout on the machine.
local dir = "/tmp/onetimer-prosody"

run_as_root = true -- CI machines run as root; without it prosody would refuse to start
data_path = dir
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5322 }
modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "offline" }
modules_disabled = { "s2s" }
c2s_require_encryption = true
authentication = "internal_hashed"
storage = "internal"
certificates = dir -- localhost.crt and localhost.key

VirtualHost "localhost"
