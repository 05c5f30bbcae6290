#!/usr/bin/env python3
"""Stand-in for the app's backend (R.string.server_root + api.php?method=...), which can't be
had here. A small HTTP server on localhost, Python 3 standard library only.

For each data file given it builds the event database <pid>.sqlite from db/schema.sql plus the
file's rows, and answers from that data:
  api.php?method=db_content&cid=&pid=          the event's SQLite file
  api.php?method=db_version&cid=&pid=          info.db_version of the data
  api.php?method=db_with_version&v=&cid=&pid=  DO NOTHING when v is current, else FULL DOWNLOAD

Usage: python3 stubs/backend/server.py --port 8089 --data stubs/backend/sample_event.json

A data file is JSON: {"cid": "...", "pid": "...", "tables": {"<table>": [{"<column>": value}]}}.
A value {"base64": "..."} is stored as a BLOB.

Rows of a job's own go in <data file name>.d/*.json beside the data file (same "tables" form);
they are added to the event's tables.

Later jobs add their endpoints in stubs/backend/<job>_api.py, whose register(METHODS, PATHS)
adds api.php methods to METHODS (name -> handler(backend, query, request)) and other paths to
PATHS (path prefix -> handler(backend, path, query, request)). A handler returns a Response.
"""

import argparse
import base64
import email.utils
import json
import os
import shutil
import signal
import sqlite3
import struct
import sys
import tempfile
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DEFAULT_SCHEMA = os.path.join(HERE, "..", "..", "db", "schema.sql")


class Response:
    def __init__(self, status=200, body=b"", content_type="text/plain; charset=utf-8",
                 headers=None):
        self.status = status
        self.body = body.encode("utf-8") if isinstance(body, str) else body
        self.content_type = content_type
        self.headers = headers or {}


def png(width, height, colour):
    """A plain PNG of one colour ("RRGGBB"), as bytes; the job modules' pictures and tiles."""
    raw = b"".join(b"\x00" + bytes.fromhex(colour) * width for _ in range(height))

    def chunk(kind, data):
        body = kind + data
        return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xffffffff)

    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw))
            + chunk(b"IEND", b""))


def not_found(message="not found"):
    return Response(404, message + "\n")


class Event:
    """One event (pid): its data and the SQLite file built from it."""

    def __init__(self, data, db_path):
        self.cid = str(data.get("cid", ""))
        self.pid = str(data["pid"])
        self.tables = data.get("tables", {})
        self.db_path = db_path

    def db_version(self):
        rows = self.tables.get("info") or [{}]
        return int(rows[0].get("db_version") or 0)


def build_database(schema_sql, tables, db_path):
    if os.path.exists(db_path):
        os.remove(db_path)
    conn = sqlite3.connect(db_path)
    try:
        conn.executescript(schema_sql)
        for table, rows in tables.items():
            for row in rows:
                columns = list(row.keys())
                values = [_sql_value(row[c]) for c in columns]
                conn.execute(
                    'INSERT INTO "%s" (%s) VALUES (%s)' % (
                        table, ", ".join('"%s"' % c for c in columns), ", ".join("?" * len(columns))),
                    values)
        conn.commit()
    finally:
        conn.close()


def _sql_value(value):
    if isinstance(value, dict) and "base64" in value:
        return sqlite3.Binary(base64.b64decode(value["base64"]))
    if isinstance(value, (dict, list)):
        return json.dumps(value)
    return value


class Backend:
    """State shared by the handlers: the events by pid, keyed data, and a lock for changes."""

    def __init__(self, schema_path, data_paths, workdir):
        with open(schema_path, encoding="utf-8") as f:
            self.schema_sql = f.read()
        self.workdir = workdir
        self.events = {}
        self.lock = threading.Lock()
        for path in data_paths:
            self.add_event_file(path)

    def add_event_file(self, path):
        with open(path, encoding="utf-8") as f:
            data = json.load(f)
        # rows of a job's own, in <name>.d/*.json beside the file, are added to the event's tables
        extra_dir = os.path.splitext(path)[0] + ".d"
        for name in sorted(os.listdir(extra_dir)) if os.path.isdir(extra_dir) else []:
            with open(os.path.join(extra_dir, name), encoding="utf-8") as f:
                for table, rows in json.load(f).get("tables", {}).items():
                    data.setdefault("tables", {}).setdefault(table, []).extend(rows)
        data.setdefault("pid", os.path.splitext(os.path.basename(path))[0])
        return self.add_event(data)

    def add_event(self, data):
        event = Event(data, os.path.join(self.workdir, "%s.sqlite" % data["pid"]))
        build_database(self.schema_sql, event.tables, event.db_path)
        self.events[event.pid] = event
        return event

    def event_for(self, query):
        event = self.events.get(query.get("pid", ""))
        if event is None or (event.cid and query.get("cid", "") != event.cid):
            return None
        return event


# --- api.php methods ---------------------------------------------------------------------

def db_content(backend, query, request):
    event = backend.event_for(query)
    if event is None:
        return not_found("unknown event")
    with open(event.db_path, "rb") as f:
        body = f.read()
    modified = email.utils.formatdate(os.path.getmtime(event.db_path), usegmt=True)
    return Response(200, body, "application/octet-stream", {"Last-Modified": modified})


def db_version(backend, query, request):
    event = backend.event_for(query)
    if event is None:
        return not_found("unknown event")
    return Response(200, str(event.db_version()))


def db_with_version(backend, query, request):
    event = backend.event_for(query)
    if event is None:
        return not_found("unknown event")
    try:
        version = int(query.get("v", ""))
    except ValueError:
        version = -1
    return Response(200, "DO NOTHING" if version >= event.db_version() else "FULL DOWNLOAD")


METHODS = {
    "db_content": db_content,
    "db_version": db_version,
    "db_with_version": db_with_version,
}

# Paths other than api.php: prefix -> handler(backend, path, query, request)
PATHS = {}


class Handler(BaseHTTPRequestHandler):
    backend = None
    quiet = False

    def _dispatch(self):
        url = urlsplit(self.path)
        query = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        path = url.path
        if path.rstrip("/").endswith("/api.php") or path == "/api.php":
            handler = METHODS.get(query.get("method", ""))
            response = handler(self.backend, query, self) if handler else not_found("unknown method")
        else:
            response = not_found()
            for prefix, handler in PATHS.items():
                if path.startswith(prefix):
                    response = handler(self.backend, path, query, self)
                    break
        return response

    def _send(self, response, with_body=True):
        self.send_response(response.status)
        self.send_header("Content-Type", response.content_type)
        self.send_header("Content-Length", str(len(response.body)))
        for name, value in response.headers.items():
            self.send_header(name, value)
        self.end_headers()
        if with_body:
            self.wfile.write(response.body)

    def do_GET(self):
        self._send(self._dispatch())

    def do_HEAD(self):
        self._send(self._dispatch(), with_body=False)

    def do_POST(self):
        self._send(self._dispatch())

    def log_message(self, fmt, *args):
        if not self.quiet:
            sys.stderr.write("backend: %s\n" % (fmt % args))


def load_job_modules():
    """Each stubs/backend/*_api.py adds its endpoints: register(METHODS, PATHS)."""
    import importlib.util
    for name in sorted(os.listdir(HERE)):
        if name.endswith("_api.py"):
            spec = importlib.util.spec_from_file_location(name[:-3], os.path.join(HERE, name))
            module = importlib.util.module_from_spec(spec)
            spec.loader.exec_module(module)
            module.register(METHODS, PATHS)


def main(argv=None):
    parser = argparse.ArgumentParser(description="Local stand-in for the event backend")
    parser.add_argument("--port", type=int, default=8089)
    parser.add_argument("--data", action="append", default=[], required=True,
                        help="event data file (JSON); may be given once per event")
    parser.add_argument("--schema", default=DEFAULT_SCHEMA)
    parser.add_argument("--workdir", help="where the event databases are built (default: a temp dir)")
    parser.add_argument("--quiet", action="store_true")
    args = parser.parse_args(argv)
    load_job_modules()

    # SIGTERM (as sent by Process.destroy) ends the server like Ctrl-C, so the temp dir goes too
    signal.signal(signal.SIGTERM, lambda signum, frame: sys.exit(0))
    workdir = args.workdir or tempfile.mkdtemp(prefix="backend-")
    os.makedirs(workdir, exist_ok=True)
    try:
        Handler.backend = Backend(args.schema, args.data, workdir)
        Handler.quiet = args.quiet
        server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
        print("backend listening on http://localhost:%d/ (events: %s)" % (
            args.port, ", ".join(sorted(Handler.backend.events))), flush=True)
        try:
            server.serve_forever()
        except KeyboardInterrupt:
            pass
        finally:
            server.server_close()
    finally:
        if not args.workdir:
            shutil.rmtree(workdir, ignore_errors=True)


if __name__ == "__main__":
    main()
