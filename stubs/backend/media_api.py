"""Replaces the backend's media services: the event's photo gallery (api.php?method=rss_stories, the
photos at <server_root>event/<cid>/<pid>/live/<id>[/full|/thumb], ratings and uploads POSTed to
<server_root>iphone_processor.php), and the content the "More" page links to: news feeds (RSS), a
video channel in the JSON form YoutubeVideoList_F reads, PDF documents and plain web pages.

What it starts with comes from media.json beside this module:
  "gallery":  {"<cid>/<pid>": [{"id", "title", "author", "email", "date", "colour", "ratings": {user: n}}]}
  "feeds":    {"<name>": {"title", "items": [{"id", "title", "date", "body"}]}}   /media/rss/<name>.xml
  "channels": {"<name>": [{"id", "title", "colour"}]}                             /media/youtube/<name>.json
  "documents": {"<name>": "<text>"}                                               /media/docs/<name>.pdf
  "pages":    {"<path>": "<html>"}                                                e.g. /info.html, /live/...
Ratings and uploaded photos are kept as the server's state while it runs: one rating per user and
photo; an upload gets the next id and is listed in the gallery at once.
Links inside what is served (news pages, thumbnails) use the Host the request came to.
"""

import calendar
import email.utils
import json
import os
import re
import sys
import threading
import time
from urllib.parse import parse_qs, unquote_plus
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))


def _response(*args, **kwargs):
    return sys.modules["__main__"].Response(*args, **kwargs)


def _not_found(message="not found"):
    return _response(404, message + "\n")


def pdf(text):
    """A one-page PDF showing the text."""
    text = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    stream = ("BT /F1 18 Tf 72 720 Td (%s) Tj ET" % text).encode("latin-1", "replace")
    objects = [b"<< /Type /Catalog /Pages 2 0 R >>",
               b"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
               b"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
               b" /Resources << /Font << /F1 5 0 R >> >> >>",
               b"<< /Length %d >>\nstream\n" % len(stream) + stream + b"\nendstream",
               b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    out = bytearray(b"%PDF-1.4\n")
    offsets = []
    for number, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += b"%d 0 obj\n" % number + body + b"\nendobj\n"
    xref = len(out)
    out += b"xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1)
    out += b"".join(b"%010d 00000 n \n" % o for o in offsets)
    out += b"trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objects) + 1, xref)
    return bytes(out)


def _rfc822(date_text):
    """An RSS date of a "yyyy-mm-dd hh:mm:ss" UTC time."""
    return email.utils.formatdate(calendar.timegm(time.strptime(date_text, "%Y-%m-%d %H:%M:%S")), usegmt=True)


class Media:
    """The media state: gallery photos by event with their ratings, and the served content."""

    def __init__(self, data):
        self.lock = threading.Lock()
        self.gallery = {}
        png = sys.modules["__main__"].png
        for key, photos in data.get("gallery", {}).items():
            self.gallery[key] = [dict(p, ratings=dict(p.get("ratings", {})),
                                      full=png(320, 240, p["colour"]), thumb=png(80, 60, p["colour"]))
                                 for p in photos]
        self.feeds = data.get("feeds", {})
        self.channels = data.get("channels", {})
        self.documents = data.get("documents", {})
        self.pages = data.get("pages", {})

    def photo(self, cid, pid, photo_id):
        for p in self.gallery.get("%s/%s" % (cid, pid), []):
            if str(p["id"]) == str(photo_id):
                return p
        return None

    @staticmethod
    def average(photo):
        ratings = list(photo["ratings"].values())
        return int(round(sum(ratings) / float(len(ratings)))) if ratings else 0

    def next_id(self):
        return 1 + max([p["id"] for photos in self.gallery.values() for p in photos] or [1000])


MEDIA = None


def _host(request):
    return "http://%s" % request.headers.get("Host", "localhost")


def _read_body(request):
    length = int(request.headers.get("Content-Length") or 0)
    return request.rfile.read(length) if length > 0 else b""


# --- the photo gallery ----------------------------------------------------------------------

def rss_stories(backend, query, request):
    """The gallery of an event as RSS: type=default newest first, type=popular best rated first."""
    cid, pid = query.get("cid", ""), query.get("pid", "")
    if backend.event_for({"cid": cid, "pid": pid}) is None:
        return _not_found("unknown event")
    with MEDIA.lock:
        photos = list(MEDIA.gallery.get("%s/%s" % (cid, pid), []))
        if query.get("type", "default") == "popular":
            photos.sort(key=lambda p: (-Media.average(p), -len(p["ratings"]), p["id"]))
        else:
            photos.sort(key=lambda p: p["date"], reverse=True)
        base = "%s/event/%s/%s/live/" % (_host(request), cid, pid)
        items = []
        for p in photos:
            items.append(
                "<item><title>%s</title><pubDate>%s</pubDate><id>%d</id><description>%s</description>"
                "<author>%s</author><count_comments>0</count_comments><rating>%d</rating>"
                "<image_url>%s%d/full</image_url><thumbnail_url>%s%d/thumb</thumbnail_url></item>" % (
                    escape(p["title"]), _rfc822(p["date"]), p["id"], escape(p["title"]),
                    escape(p["author"]), Media.average(p), base, p["id"], base, p["id"]))
    body = ('<?xml version="1.0" encoding="UTF-8"?><rss version="2.0"><channel><title>Gallery</title>'
            "%s</channel></rss>" % "".join(items))
    return _response(200, body, "application/rss+xml; charset=utf-8")


def live_image(backend, path, query, request):
    """/event/<cid>/<pid>/live/<id>[/full|/thumb]: a gallery photo (the full one without a size)."""
    m = re.match(r"^/event/([^/]+)/([^/]+)/live/(\d+)(?:/(full|thumb))?/?$", path)
    if not m:
        return _not_found()
    with MEDIA.lock:
        photo = MEDIA.photo(m.group(1), m.group(2), m.group(3))
        if photo is None:
            return _not_found("unknown photo")
        body = photo["thumb"] if m.group(4) == "thumb" else photo["full"]
    return _response(200, body, photo.get("type", "image/png"))


def _multipart(request, body):
    """The parts of a multipart/form-data body: name -> bytes."""
    m = re.search(r'boundary="?([^";]+)"?', request.headers.get("Content-Type", ""))
    if not m:
        return {}
    parts = {}
    for part in body.split(b"--" + m.group(1).encode("latin-1")):
        head, sep, value = part.partition(b"\r\n\r\n")
        name = re.search(rb'name="([^"]*)"', head)
        if sep and name:
            parts[name.group(1).decode("utf-8")] = value[:-2] if value.endswith(b"\r\n") else value
    return parts


def iphone_processor(backend, path, query, request):
    """POST: a rating (form: id, rating, cid, pid, user_id) answers the photo's new average rating,
    or -1; a photo (multipart: file, content, author, email_address, cid, pid) answers its new id,
    or -1."""
    if request.command != "POST":
        return _response(405, "-1")
    body = _read_body(request)
    if request.headers.get("Content-Type", "").startswith("multipart/form-data"):
        fields = {k: (v if k == "file" else unquote_plus(v.decode("utf-8", "replace")))
                  for k, v in _multipart(request, body).items()}
        return _response(200, str(_upload(backend, fields)))
    fields = {k: v[-1] for k, v in parse_qs(body.decode("utf-8", "replace")).items()}
    return _response(200, str(_rate(fields)))


def _rate(fields):
    try:
        rating = int(fields.get("rating", ""))
    except ValueError:
        return -1
    user = fields.get("user_id") or ""
    with MEDIA.lock:
        photo = MEDIA.photo(fields.get("cid", ""), fields.get("pid", ""), fields.get("id", ""))
        if photo is None or not 1 <= rating <= 5 or not user or user in photo["ratings"]:
            return -1
        photo["ratings"][user] = rating
        return Media.average(photo)


def _upload(backend, fields):
    cid, pid = fields.get("cid", ""), fields.get("pid", "")
    image = fields.get("file") or b""
    if backend.event_for({"cid": cid, "pid": pid}) is None or not image or not fields.get("email_address"):
        return -1
    kind = "image/png" if image.startswith(b"\x89PNG") else "image/jpeg"
    with MEDIA.lock:
        photo = {"id": MEDIA.next_id(), "title": fields.get("content", ""), "author": fields.get("author", ""),
                 "email": fields["email_address"], "date": time.strftime("%Y-%m-%d %H:%M:%S", time.gmtime()),
                 "ratings": {}, "full": image, "thumb": image, "type": kind}
        MEDIA.gallery.setdefault("%s/%s" % (cid, pid), []).append(photo)
        return photo["id"]


# --- news feeds, videos, documents, pages --------------------------------------------------------

def media(backend, path, query, request):
    if path in MEDIA.pages:
        return page(backend, path, query, request)
    m = re.match(r"^/media/rss/([\w-]+)\.xml$", path)
    if m and m.group(1) in MEDIA.feeds:
        return _rss(m.group(1), MEDIA.feeds[m.group(1)], request)
    m = re.match(r"^/media/news/([\w-]+)/(\d+)\.html$", path)
    if m and m.group(1) in MEDIA.feeds:
        for item in MEDIA.feeds[m.group(1)]["items"]:
            if str(item["id"]) == m.group(2):
                return _response(200, "<html><body><h1>%s</h1><p>%s</p></body></html>" % (
                    escape(item["title"]), escape(item["body"])), "text/html; charset=utf-8")
    m = re.match(r"^/media/youtube/([\w-]+)\.json$", path)
    if m and m.group(1) in MEDIA.channels:
        return _channel(MEDIA.channels[m.group(1)], request)
    m = re.match(r"^/media/youtube/thumbs/([\w-]+)\.png$", path)
    if m:
        for videos in MEDIA.channels.values():
            for v in videos:
                if v["id"] == m.group(1):
                    return _response(200, sys.modules["__main__"].png(120, 90, v["colour"]), "image/png")
    m = re.match(r"^/media/docs/([\w-]+)\.pdf$", path)
    if m and m.group(1) in MEDIA.documents:
        return _response(200, pdf(MEDIA.documents[m.group(1)]), "application/pdf")
    return _not_found()


def _rss(name, feed, request):
    items = "".join(
        "<item><title>%s</title><link>%s/media/news/%s/%d.html</link><pubDate>%s</pubDate>"
        "<description>%s</description></item>" % (
            escape(i["title"]), _host(request), name, i["id"], _rfc822(i["date"]), escape(i["body"]))
        for i in sorted(feed["items"], key=lambda i: i["date"], reverse=True))
    body = ('<?xml version="1.0" encoding="UTF-8"?><rss version="2.0"><channel><title>%s</title>'
            "<link>%s/</link>%s</channel></rss>" % (escape(feed["title"]), _host(request), items))
    return _response(200, body, "application/rss+xml; charset=utf-8")


def _channel(videos, request):
    """The channel in the JSON-C form of the video site's old API: data.items[] with title,
    player.default and thumbnail.sqDefault."""
    items = [{"id": v["id"], "title": v["title"],
              "player": {"default": "http://www.youtube.com/watch?v=%s" % v["id"]},
              "thumbnail": {"sqDefault": "%s/media/youtube/thumbs/%s.png" % (_host(request), v["id"])}}
             for v in videos]
    body = json.dumps({"apiVersion": "2.1", "data": {"totalItems": len(items), "items": items}})
    return _response(200, body, "application/json; charset=utf-8")


def page(backend, path, query, request):
    html = MEDIA.pages.get(path)
    return _response(200, html, "text/html; charset=utf-8") if html is not None else _not_found()


def register(methods, paths):
    global MEDIA
    with open(os.path.join(HERE, "media.json"), encoding="utf-8") as f:
        MEDIA = Media(json.load(f))
    methods["rss_stories"] = rss_stories
    paths["/event/"] = live_image
    paths["/iphone_processor.php"] = iphone_processor
    paths["/media/"] = media
    for p in MEDIA.pages:
        if not p.startswith("/media/"):
            paths[p] = page
