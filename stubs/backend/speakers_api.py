"""Replaces the backend's picture hosting for the index (speakers, exhibitors): the pictures that
event_type.picture_url names, at <server_root>speakers/pictures/<name>.png.

What it serves comes from speakers.json beside this module:
  "pictures": {"<name>": {"width", "height", "colour"}}    a plain PNG of that size and colour ("RRGGBB")
"""

import json
import os
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
PICTURES_PREFIX = "/speakers/pictures/"
PICTURES = {}


def _response(*args, **kwargs):
    return sys.modules["__main__"].Response(*args, **kwargs)



def pictures(backend, path, query, request):
    body = PICTURES.get(path[len(PICTURES_PREFIX):])
    if body is None:
        return _response(404, "no such picture\n")
    return _response(200, body, "image/png")


def register(methods, paths):
    with open(os.path.join(HERE, "speakers.json"), encoding="utf-8") as f:
        data = json.load(f)
    for name, p in data.get("pictures", {}).items():
        PICTURES[name + ".png"] = sys.modules["__main__"].png(p["width"], p["height"], p["colour"])
    paths[PICTURES_PREFIX] = pictures
