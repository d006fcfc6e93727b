#!/usr/bin/env python3
"""Stand-in for the servers of the parking-detection service (fenronor.pd.service).

MobilityService points every ServerClient address at one base address (its setting
"server_address") and adds a sub-path per server:
  GET  /parking/...            parking history for a device: none is kept here, so an empty body
  GET  /log/<payload>          a log line from SendLogToServer: stored, answers OK
  POST /history/<device>       the previous day's locations, one "time,lat,lon,accuracy,provider"
                               a line (gzip when long): stored, answers the number of rows
  GET  /history/<device>       the stored locations of that device, in the same form
  POST /accelerometer/<device> labelled accelerometer samples: stored, answers the number of lines
  GET  /wifi/...               stations near a place: none are known here, so []
Everything is kept in an SQLite file. Usage: python3 stubs/pd_server.py PORT [DB_FILE]
"""
import gzip
import sqlite3
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


class Store:
    def __init__(self, path):
        self.db = sqlite3.connect(path, check_same_thread=False)
        self.db.executescript(
            "CREATE TABLE IF NOT EXISTS logs (received REAL, payload TEXT);"
            "CREATE TABLE IF NOT EXISTS locations (device TEXT, time INTEGER, lat REAL, lon REAL,"
            " accuracy REAL, provider TEXT, UNIQUE (device, time));"
            "CREATE TABLE IF NOT EXISTS samples (device TEXT, received REAL, line TEXT);")

    def add_log(self, payload):
        with self.db:
            self.db.execute("INSERT INTO logs VALUES (?, ?)", (time.time(), payload))

    def add_locations(self, device, text):
        rows = []
        for line in text.splitlines():
            parts = line.strip().split(",")
            if len(parts) < 5:
                continue
            try:
                rows.append((device, int(parts[0]), float(parts[1]), float(parts[2]),
                             float(parts[3]), parts[4]))
            except ValueError:
                continue
        with self.db:
            self.db.executemany("INSERT OR REPLACE INTO locations VALUES (?, ?, ?, ?, ?, ?)", rows)
        return len(rows)

    def locations(self, device):
        cur = self.db.execute("SELECT time, lat, lon, accuracy, provider FROM locations"
                              " WHERE device = ? ORDER BY time", (device,))
        return "".join("%d,%s,%s,%s,%s\n" % row for row in cur)

    def add_samples(self, device, text):
        lines = [l for l in text.splitlines() if l.strip()]
        now = time.time()
        with self.db:
            self.db.executemany("INSERT INTO samples VALUES (?, ?, ?)",
                                [(device, now, l) for l in lines])
        return len(lines)


class Handler(BaseHTTPRequestHandler):
    store = None

    def _parts(self):
        path = self.path.split("?", 1)[0].strip("/")
        head, _, rest = path.partition("/")
        return head, rest

    def _answer(self, code, text):
        body = text.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "text/plain; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        head, rest = self._parts()
        if head == "parking":
            self._answer(200, "")
        elif head == "log":
            self.store.add_log(rest)
            self._answer(200, "OK")
        elif head == "history" and rest:
            self._answer(200, self.store.locations(rest))
        elif head == "wifi":
            self._answer(200, "[]")
        else:
            self._answer(404, "unknown request")

    def do_POST(self):
        head, rest = self._parts()
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        if self.headers.get("Content-Encoding", "") == "gzip":
            body = gzip.decompress(body)
        text = body.decode("utf-8", "replace")
        if head == "history" and rest:
            self._answer(200, str(self.store.add_locations(rest, text)))
        elif head == "accelerometer" and rest:
            self._answer(200, str(self.store.add_samples(rest, text)))
        else:
            self._answer(404, "unknown request")

    def log_message(self, fmt, *args):
        sys.stderr.write("pd_server: " + (fmt % args) + "\n")


def main():
    if len(sys.argv) < 2:
        sys.exit("usage: pd_server.py PORT [DB_FILE]")
    Handler.store = Store(sys.argv[2] if len(sys.argv) > 2 else "pd_server.db")
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("pd_server listening on 127.0.0.1:%s" % sys.argv[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
