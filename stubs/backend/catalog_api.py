"""Replaces the backend's multi-event catalogue (the event picker's data), which can't be had here.

What it serves comes from catalog.json beside this module, for its "cid":
  api.php?method=pid_featured_category_json&cid=   {"featured": [..], "events": [..], "categories": [..]}
  api.php?method=pid_category_json&cid=&category=  the events of one category, as a JSON array
  api.php?method=pid_list&cid=                     every event as XML for XStream: the root names the class
                                                   the app allows (java.util.ArrayList; its alias "list" is
                                                   java.util.List, which it refuses), each <item> a Pid with
                                                   elements named as its fields
  api.php?method=pidpicker_banners&cid=            {"settings": {...}, "banners": [{"img_url", "action_link"}]}
  /catalog/images/<name>.png                       a plain picture of the colour catalog.json gives it
An event is an object with the keys MultiEventCatalogUtil.PidBuilder reads (id, title, active,
start_date, end_date, city, country, gps_lat, gps_lng, image, thumb_image, description, website,
venue, original_id, original_code, registration_url, category); "featured" lists event ids. Image
paths starting with "/" are answered as URLs on the host the request was sent to.
"""

import json
import os
import sys
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
IMAGES_PREFIX = "/catalog/images/"
# the fields of model.Pid that pid_list's XML carries, and the catalogue key each comes from
PID_FIELDS = [("id", "id"), ("title", "title"), ("active", "active"), ("start_date", "start_date"),
              ("end_date", "end_date"), ("city", "city"), ("country", "country"), ("gps_lat", "gps_lat"),
              ("gps_lng", "gps_lng"), ("image", "image"), ("thumb_image", "thumb_image"),
              ("description", "description"), ("website", "website"), ("venue", "venue"),
              ("original_id", "original_id"), ("original_code", "original_code"),
              ("registration_link", "registration_url"), ("category", "category")]


def _response(*args, **kwargs):
    return sys.modules["__main__"].Response(*args, **kwargs)


def _json(doc):
    return _response(200, json.dumps(doc), "application/json")


def _catalog(backend):
    if not hasattr(backend, "catalog"):
        with open(os.path.join(HERE, "catalog.json"), encoding="utf-8") as f:
            backend.catalog = json.load(f)
    return backend.catalog


def _absolute(value, request):
    """Image paths of the catalogue as URLs on this server."""
    if isinstance(value, str) and value.startswith("/"):
        return "http://%s%s" % (request.headers.get("Host", "localhost"), value)
    return value


def _events(backend, query, request):
    """The catalogue's events with absolute image URLs, or None for another cid."""
    catalog = _catalog(backend)
    if query.get("cid", "") != catalog["cid"]:
        return None
    return [{k: _absolute(v, request) for k, v in e.items()} for e in catalog["events"]]


def pid_featured_category_json(backend, query, request):
    events = _events(backend, query, request)
    if events is None:
        return _response(404, "unknown cid\n")
    catalog = _catalog(backend)
    featured = [e for e in events if e["id"] in catalog.get("featured", [])]
    categories = [{k: _absolute(v, request) for k, v in c.items()} for c in catalog["categories"]]
    return _json({"featured": featured, "events": events, "categories": categories})


def pid_category_json(backend, query, request):
    events = _events(backend, query, request)
    if events is None:
        return _response(404, "unknown cid\n")
    try:
        category = int(query.get("category", ""))
    except ValueError:
        return _response(400, "category must be a number\n")
    return _json([e for e in events if category == -1 or e.get("category") == category])


def pid_list(backend, query, request):
    events = _events(backend, query, request)
    if events is None:
        return _response(404, "unknown cid\n")
    items = []
    for e in events:
        fields = "".join("<%s>%s</%s>" % (name, escape(str(e[key])), name)
                         for name, key in PID_FIELDS if e.get(key) is not None)
        items.append("<item>%s</item>" % fields)
    return _response(200, "<java.util.ArrayList>%s</java.util.ArrayList>" % "".join(items),
                     "text/xml; charset=utf-8")


def pidpicker_banners(backend, query, request):
    catalog = _catalog(backend)
    if query.get("cid", "") != catalog["cid"]:
        return _response(404, "unknown cid\n")
    banners = catalog.get("banners", {})
    return _json({"settings": banners.get("settings", {}),
                  "banners": [{k: _absolute(v, request) for k, v in b.items()}
                              for b in banners.get("banners", [])]})


def image(backend, path, query, request):
    name = path[len(IMAGES_PREFIX):]
    if name.endswith(".png"):
        colour = _catalog(backend).get("images", {}).get(name[:-4])
        if colour:
            return _response(200, sys.modules["__main__"].png(64, 64, colour), "image/png")
    return _response(404, "no such image\n")


def register(METHODS, PATHS):
    METHODS["pid_featured_category_json"] = pid_featured_category_json
    METHODS["pid_category_json"] = pid_category_json
    METHODS["pid_list"] = pid_list
    METHODS["pidpicker_banners"] = pidpicker_banners
    PATHS[IMAGES_PREFIX] = image
