"""Stand-in for Foursquare's sign-in (foursquare.com/oauth2/) and API (api.foursquare.com/v2/),
which can't be had here. The settings API_foursquare_oauth_url and API_foursquare_url point the app
(social/Foursquare.java, fragments/Foursquare_F.java) at it; only the calls the app makes:

  GET  /foursquare/oauth2/authenticate?client_id=&response_type=token&redirect_uri=
      the sign-in page of a known app (foursquare.json's apps, with its own redirect URL): a form
      for the user's email and password
  POST /foursquare/oauth2/authenticate   that form: a user of foursquare.json is signed in and the
      browser is sent back to redirect_uri#access_token=<a new token>; a wrong password shows the
      form again
  GET  /foursquare/v2/venues/search?ll=<lat>,<lng>&oauth_token= (or client_id= and client_secret=)
      [&radius=<m>, default 1000]: the kept venues within radius of ll, nearest first
  POST /foursquare/v2/checkins/add   venueId=&shout=&ll=&broadcast=&oauth_token=: keeps the user's
      check-in at a kept venue and answers it
  GET  /foursquare/checkins              the check-ins kept so far, oldest first, as JSON

API answers have Foursquare's form: {"meta": {"code": 200}, "response": {...}}, and on an error
{"meta": {"code", "errorType", "errorDetail"}, "response": {}} with that HTTP status. Apps, users and
venues come from foursquare.json beside this module; tokens and check-ins live in the backend's
state (backend.foursquare) while it runs.
"""

import html
import json
import math
import os
import secrets
import sys
import time
from urllib.parse import parse_qs, quote

HERE = os.path.dirname(os.path.abspath(__file__))
DEFAULT_RADIUS_M = 1000


def _response(*args, **kwargs):
    return sys.modules["__main__"].Response(*args, **kwargs)


def _api(code, response=None, error_type=None, detail=None):
    meta = {"code": code}
    if error_type:
        meta.update(errorType=error_type, errorDetail=detail)
    return _response(code, json.dumps({"meta": meta, "response": response or {}}), "application/json")


def _form(request):
    length = int(request.headers.get("Content-Length") or 0)
    body = request.rfile.read(length).decode("utf-8") if length else ""
    return {k: v[-1] for k, v in parse_qs(body, keep_blank_values=True).items()}


def _distance_m(lat1, lng1, lat2, lng2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = (math.sin((p2 - p1) / 2) ** 2
         + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2)
    return 2 * 6371000 * math.asin(math.sqrt(a))


class Foursquare:
    def __init__(self):
        with open(os.path.join(HERE, "foursquare.json"), encoding="utf-8") as f:
            data = json.load(f)
        self.apps = {a["client_id"]: a for a in data["apps"]}
        self.users = data["users"]
        self.venues = {v["id"]: v for v in data["venues"]}
        self.tokens = {}  # token -> user
        self.checkins = []

    def venue(self, v, ll=None):
        doc = {"id": v["id"], "name": v["name"], "categories": [{"name": v["category"], "primary": True}],
               "location": {"address": v["address"], "city": v["city"], "country": v["country"],
                            "lat": v["lat"], "lng": v["lng"]}}
        if ll:
            doc["location"]["distance"] = int(round(_distance_m(ll[0], ll[1], v["lat"], v["lng"])))
        return doc


def _foursquare(backend):
    with backend.lock:
        if not hasattr(backend, "foursquare"):
            backend.foursquare = Foursquare()
    return backend.foursquare


def _page(status, body):
    return _response(status, "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
                     "<body>%s</body></html>" % body, "text/html; charset=utf-8")


def _sign_in_form(params, message=""):
    hidden = "".join('<input type="hidden" name="%s" value="%s">' % (k, html.escape(params.get(k, "")))
                     for k in ("client_id", "response_type", "redirect_uri"))
    return ("<h1>Sign in to Foursquare</h1>%s<form method=\"post\" action=\"/foursquare/oauth2/authenticate\">%s"
            "<p>Email <input type=\"email\" name=\"email\"></p><p>Password <input type=\"password\" name=\"password\"></p>"
            "<p><input type=\"submit\" value=\"Log in and allow\"></p></form>"
            % ("<p>%s</p>" % html.escape(message) if message else "", hidden))


def _authenticate(fs, params, post):
    app = fs.apps.get(params.get("client_id", ""))
    if app is None or params.get("redirect_uri") != app["redirect_uri"]:
        return _page(400, "<h1>Invalid application or redirect URI</h1>")
    if params.get("response_type") != "token":
        return _page(400, "<h1>Unsupported response_type</h1>")
    if not post:
        return _page(200, _sign_in_form(params))
    user = next((u for u in fs.users if u["email"] == params.get("email") and u["password"] == params.get("password")), None)
    if user is None:
        return _page(401, _sign_in_form(params, "The email or password is not right."))
    token = secrets.token_hex(16)
    fs.tokens[token] = user
    return _response(302, "", headers={"Location": "%s#access_token=%s" % (app["redirect_uri"], quote(token))})


def _ll(params):
    try:
        lat, lng = (float(x) for x in params.get("ll", "").split(","))
        return lat, lng
    except ValueError:
        return None


def handle(backend, path, query, request):
    fs = _foursquare(backend)
    post = request.command == "POST"
    params = dict(query, **(_form(request) if post else {}))
    route = path[len("/foursquare"):]
    with backend.lock:
        if route == "/oauth2/authenticate":
            return _authenticate(fs, params, post)
        if route == "/checkins":
            return _response(200, json.dumps(fs.checkins), "application/json")
        if not route.startswith("/v2/"):
            return _page(404, "<h1>Not found</h1>")
        user = fs.tokens.get(params.get("oauth_token", ""))
        app = fs.apps.get(params.get("client_id", ""))
        if user is None and (app is None or app["client_secret"] != params.get("client_secret")):
            return _api(401, error_type="invalid_auth", detail="OAuth token invalid or revoked.")
        if route == "/v2/venues/search":
            ll = _ll(params)
            if ll is None:
                return _api(400, error_type="param_error", detail="Must provide parameter ll")
            try:
                radius = float(params.get("radius") or DEFAULT_RADIUS_M)
            except ValueError:
                return _api(400, error_type="param_error", detail="Value for radius is invalid")
            near = sorted((fs.venue(v, ll) for v in fs.venues.values()), key=lambda v: v["location"]["distance"])
            return _api(200, {"venues": [v for v in near if v["location"]["distance"] <= radius]})
        if route == "/v2/checkins/add":
            if not post:
                return _api(405, error_type="other", detail="This endpoint takes POST requests.")
            if user is None:
                return _api(401, error_type="invalid_auth", detail="OAuth token invalid or revoked.")
            venue = fs.venues.get(params.get("venueId", ""))
            if venue is None:
                return _api(400, error_type="param_error", detail="Value %s is invalid for venue id" % params.get("venueId", ""))
            checkin = {"id": "%024x" % (len(fs.checkins) + 1), "createdAt": int(time.time()), "type": "checkin",
                       "shout": params.get("shout", ""), "ll": params.get("ll", ""),
                       "broadcast": params.get("broadcast", ""),
                       "user": {k: user[k] for k in ("id", "firstName", "lastName")},
                       "venue": fs.venue(venue)}
            fs.checkins.append(checkin)
            return _api(200, {"checkin": checkin})
    return _api(404, error_type="endpoint_error", detail="Endpoint not found")


def register(METHODS, PATHS):
    PATHS["/foursquare/"] = handle
