# Small stand-in for the app's web service (https://<host>/onconnectapp/...).
# It is NOT the real server: it is used by the tests (and by hand) so the app
# has something to talk to.  Every reply is computed from stubs/data/data.json
# and from what the client sent; the files the lists name are served from
# stubs/data/<file_path>/<file>.  State changes (devices, requests) live in
# memory only; data.json is never written.
#
# Usage: python3 stubs/webservice.py CERT_PEM KEY_PEM [PORT]   (port 443 default)
# Stdout lines (each flushed):  READY <port>
#                               SMS <mobile_no> <code>
#                               REQUEST <endpoint> <json params, sort_keys>
import datetime
import http.server
import json
import os
import random
import re
import ssl
import sys
import threading
import urllib.parse

DATA_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
with open(os.path.join(DATA_DIR, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
USERS = {u["mobile"]: dict(u) for u in DATA["users"]}
REQUESTS = []  # every recorded (endpoint, params)
LOCK = threading.Lock()
LIST_SECTIONS = ("latest_update", "conference_calendar", "article_request", "resources",
                 "pdf_resources", "ppt_resources", "vivitra", "resihance", "bryxta",
                 "chemotherapy_protocols")
PUSH_TYPES = {"1": ("latest_update", "id"), "2": ("conference_calendar", "id"),
              "3": ("article_request", "id"), "4": ("chemotherapy_protocols", "category_id"),
              "5": ("resources", "id")}
TODAY_RE = re.compile(r"^today(?:([+-])(\d+))?$")


def say(line):
    with LOCK:
        print(line, flush=True)


def dates(value):
    """Replace 'today', 'today+N', 'today-N' strings by real yyyy-MM-dd dates."""
    if isinstance(value, dict):
        return {k: dates(v) for k, v in value.items()}
    if isinstance(value, list):
        return [dates(v) for v in value]
    m = TODAY_RE.match(value) if isinstance(value, str) else None
    if not m:
        return value
    days = int(m.group(2) or 0) * (-1 if m.group(1) == "-" else 1)
    return (datetime.date.today() + datetime.timedelta(days=days)).isoformat()


def bulk_data(text):
    """Element 0 of bulk_data=[{...}] in a query string or body; {} when absent."""
    m = re.search(r"(?:^|&)bulk_data=([^&]*)", text)
    if not m:
        return {}
    value = json.loads(urllib.parse.unquote_plus(m.group(1)))
    return value[0] if isinstance(value, list) and value else (value if isinstance(value, dict) else {})


def section_reply(name, items):
    sec = DATA[name]
    reply = {"latest_date": sec["latest_date"]}
    if "file_path" in sec:
        reply["file_path"] = sec["file_path"]
    reply["data"] = items
    return reply


def pick(item, keys):
    return {k: item[k] for k in keys if k in item}


def send_code(user, mobile):
    """A new activation code for user, "sent" as an SMS line, and the status-1 reply."""
    with LOCK:
        code = user.get("last_code")
        while code == user.get("last_code"):
            code = str(random.randint(1000, 9999))
        user["last_code"] = code
    say(f"SMS {mobile} {code}")
    return {"data": {"status": "1", "pwd": code}}


def answer(name, p):
    """Reply dict for endpoint `name` with params `p`, "" for an empty body, or None if unknown."""
    if name == "set_password":
        mobile, device = str(p.get("mobile_no", "")), str(p.get("device_id", ""))
        with LOCK:
            user = USERS.get(mobile)
            if user is None:
                return {"data": {"status": "0"}}
            if user.get("device_id") and user["device_id"] != device:
                return {"data": {"status": "2"}}
            if not user.get("device_id") and device:
                user["device_id"] = device
        return send_code(user, mobile)
    if name in ("update_device", "update_device_id_for_reg_user"):
        say(f"REQUEST {name} {json.dumps(p, sort_keys=True)}")
        mobile = str(p.get("mobile", p.get("mobile_no", "")))
        with LOCK:
            user = USERS.get(mobile)
            if user is None:
                return {"data": {"status": "0"}}
            for key in ("device_type", "registration_id", "device_id"):
                if key in p:
                    user[key] = p[key]
        # a changed device proves the number again with a new code
        return send_code(user, mobile) if name == "update_device_id_for_reg_user" else {"data": {"status": "1"}}
    if name in ("request_from_collection", "new_article_request"):
        with LOCK:
            REQUESTS.append((name, p))
        say(f"REQUEST {name} {json.dumps(p, sort_keys=True)}")
        return {"data": {"status": "1"}}
    if name in LIST_SECTIONS:
        return section_reply(name, DATA[name]["data"])
    if name == "chemotherapy_protocols_sub":
        cat = str(p.get("category_id", ""))
        items = [pick(i, ("sub_category_id", "title", "description"))
                 for i in DATA[name]["data"] if i["category_id"] == cat]
        return {"latest_date": DATA[name]["latest_date"], "data": {"sub_category": items}}
    if name == "chemotherapy_protocols_sub_sub":
        sub = str(p.get("sub_category_id", ""))
        items = [pick(i, ("sub_category_id", "title", "file", "description"))
                 for i in DATA[name]["data"] if i["sub_category_id"] == sub]
        return section_reply(name, {"sub_sub_category": items})
    if name == "fetch_push_data":
        section, key = PUSH_TYPES.get(str(p.get("np_type", "")), (None, None))
        if section is None:
            return {"data": {}}
        found = [i for i in DATA[section]["data"] if i[key] == str(p.get("id", ""))]
        return {"data": found[0]} if found else ""  # an item gone from the list: empty body
    return None


class Handler(http.server.BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass  # keep stdout for READY/SMS/REQUEST lines only

    def send(self, status, body, ctype="application/json; charset=utf-8"):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_json(self, status, reply):
        self.send(status, json.dumps(dates(reply)).encode("utf-8"))

    def handle_any(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8", "replace") if length > 0 else ""
        path, _, query = self.path.partition("?")
        m = re.fullmatch(r"/onconnectapp/ws/([^/]+)\.php", path)
        if m:
            try:
                params = bulk_data(query) or bulk_data(body)
            except (ValueError, TypeError) as e:
                return self.send_json(400, {"error": f"bad bulk_data: {e}"})
            reply = answer(m.group(1), params)
            if reply is None:
                return self.send_json(404, {"error": f"unknown endpoint {m.group(1)}"})
            return self.send(200, b"") if reply == "" else self.send_json(200, reply)
        parts = urllib.parse.unquote(path).split("/")
        if len(parts) > 2 and parts[1] == "onconnectapp" and ".." not in parts and "" not in parts[2:]:
            file = os.path.join(DATA_DIR, *parts[2:])
            if os.path.isfile(file):
                with open(file, "rb") as f:
                    return self.send(200, f.read(), "application/octet-stream")
        self.send_json(404, {"error": f"not found: {path}"})

    do_GET = do_POST = do_HEAD = handle_any


class Server(http.server.ThreadingHTTPServer):
    def handle_error(self, request, client_address):
        if not isinstance(sys.exc_info()[1], (ssl.SSLError, ConnectionError)):
            super().handle_error(request, client_address)  # traceback to stderr


def main():
    if len(sys.argv) not in (3, 4):
        sys.exit("usage: webservice.py CERT_PEM KEY_PEM [PORT]")
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(sys.argv[1], sys.argv[2])
    server = Server(("127.0.0.1", int(sys.argv[3]) if len(sys.argv) == 4 else 443), Handler)
    # Handshake lazily in the request thread, so one slow client can't block accept().
    server.socket = ctx.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    say(f"READY {server.server_address[1]}")
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
