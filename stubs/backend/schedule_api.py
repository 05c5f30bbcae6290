"""Replaces the event backend's publishing side (its content management), which can't be had here:
the organisers change an event's data and publish it as a new version of the event database.
The app sees the new version through db_version / db_with_version and downloads it with
db_content (see server.py), as it does for the backend's real updates.

  POST /admin/publish?cid=&pid=    body: {"tables": {"<table>": [{"<column>": value}, ...]}}
      each row sets its columns in the row of the table with the same key (serial, or key for the
      config and resources tables), or is added as a new row; then info.db_version goes up by one and the event's database
      is built again. Answers {"db_version": <new version>}, or 404 for an unknown event.

The changes live in the backend's state (the event's tables) for as long as it runs.

  GET /schedule/pictures/<name>.png
      the picture of that name from schedule.json beside this module ("pictures": {"<name>":
      {"width", "height", "colour"}}), a plain PNG of one colour (the event's picture_url and
      picture_big_url, the Discover tiles); 404 for a name it doesn't have
"""

import json
import os
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
PICTURES_PREFIX = "/schedule/pictures/"

KEYS = ("serial", "key")


def _response(status, doc):
    Response = sys.modules["__main__"].Response
    return Response(status, json.dumps(doc), "application/json")


def _merge(rows, changes):
    for change in changes:
        key = next((k for k in KEYS if k in change), None)
        old = next((r for r in rows if key and r.get(key) == change[key]), None)
        if old is None:
            rows.append(dict(change))
        else:
            old.update(change)


def publish(backend, path, query, request):
    event = backend.event_for(query)
    if event is None:
        return _response(404, {"error": "unknown event"})
    length = int(request.headers.get("Content-Length") or 0)
    try:
        changes = json.loads(request.rfile.read(length).decode("utf-8") or "{}").get("tables", {})
    except ValueError:
        return _response(400, {"error": "the body is not JSON"})
    with backend.lock:
        for table, rows in changes.items():
            _merge(event.tables.setdefault(table, []), rows)
        info = event.tables.setdefault("info", [])
        if not info:
            info.append({"serial": 1, "db_version": 0})
        info[0]["db_version"] = int(info[0].get("db_version") or 0) + 1
        sys.modules["__main__"].build_database(backend.schema_sql, event.tables, event.db_path)
        return _response(200, {"db_version": info[0]["db_version"]})


def _load_pictures():
    with open(os.path.join(HERE, "schedule.json"), encoding="utf-8") as f:
        specs = json.load(f).get("pictures", {})
    png = sys.modules["__main__"].png
    return {name: png(spec["width"], spec["height"], spec["colour"]) for name, spec in specs.items()}


def register(methods, paths):
    paths["/admin/publish"] = publish
    pictures = _load_pictures()

    def picture(backend, path, query, request):
        name = path[len(PICTURES_PREFIX):]
        body = pictures.get(name[:-len(".png")]) if name.endswith(".png") else None
        if body is None:
            return sys.modules["__main__"].Response(404, "no picture %s\n" % name)
        return sys.modules["__main__"].Response(200, body, "image/png")

    paths[PICTURES_PREFIX] = picture
