"""Stand-in for Twitter's sign-in and status API (api.twitter.com), which can't be had here.
twitter4j (the real library) is pointed at it by src/main/resources/twitter4j.properties.

  POST /twitter/oauth/request_token     an app (its consumer key in the OAuth Authorization header)
      asks for a request token: oauth_token=&oauth_token_secret=&oauth_callback_confirmed=true
  GET  /twitter/oauth/authenticate?oauth_token=   the sign-in page: a plain sign-in, as the one test
      user of twitter.json, with a form that allows the app
  POST /twitter/oauth/authorize         that form (oauth_token=): authorizes the request token and
      says so
  POST /twitter/oauth/access_token      an authorized request token (oauth_token in the header) is
      exchanged for an access token: oauth_token=&oauth_token_secret=&user_id=&screen_name=
  POST /twitter/1.1/statuses/update.json   status=<text>, signed with an access token: keeps the
      status (at most 140 characters, not the same as the user's last one) and answers it as JSON
  GET  /twitter/posted                  what was posted so far, oldest first, as JSON

Signatures are not checked (a plain stand-in): the consumer key must be one of twitter.json's apps
and the tokens must be ones this server handed out. Tokens and statuses live in the backend's state
(backend.twitter) while it runs.
"""

import html
import json
import os
import secrets
import sys
import time
from urllib.parse import parse_qs, unquote

HERE = os.path.dirname(os.path.abspath(__file__))
MAX_CHARS = 140


def _response(*args, **kwargs):
    return sys.modules["__main__"].Response(*args, **kwargs)


def _errors(status, code, message):
    return _response(status, json.dumps({"errors": [{"code": code, "message": message}]}), "application/json")


def _oauth(request):
    """The oauth_* parameters of the Authorization: OAuth header."""
    header = request.headers.get("Authorization", "")
    if not header.startswith("OAuth "):
        return {}
    params = {}
    for part in header[len("OAuth "):].split(","):
        key, _, value = part.strip().partition("=")
        params[unquote(key)] = unquote(value.strip('"'))
    return params


def _form(request):
    length = int(request.headers.get("Content-Length") or 0)
    body = request.rfile.read(length).decode("utf-8") if length else ""
    return {k: v[-1] for k, v in parse_qs(body, keep_blank_values=True).items()}


class Twitter:
    def __init__(self):
        with open(os.path.join(HERE, "twitter.json"), encoding="utf-8") as f:
            data = json.load(f)
        self.apps = data["apps"]
        self.user = data["user"]
        self.request_tokens = {}  # token -> {"app", "secret", "authorized"}
        self.access_tokens = {}   # token -> secret
        self.posted = []


def _twitter(backend):
    with backend.lock:
        if not hasattr(backend, "twitter"):
            backend.twitter = Twitter()
    return backend.twitter


def handle(backend, path, query, request):
    tw = _twitter(backend)
    oauth = _oauth(request)
    route = path[len("/twitter"):]
    with backend.lock:
        if route == "/oauth/request_token":
            if oauth.get("oauth_consumer_key") not in tw.apps:
                return _errors(401, 32, "Could not authenticate you.")
            token, secret = secrets.token_hex(12), secrets.token_hex(12)
            tw.request_tokens[token] = {"app": oauth["oauth_consumer_key"], "secret": secret, "authorized": False}
            return _response(200, "oauth_token=%s&oauth_token_secret=%s&oauth_callback_confirmed=true" % (token, secret))
        if route == "/oauth/authenticate":
            pending = tw.request_tokens.get(query.get("oauth_token", ""))
            if pending is None:
                return _response(404, "<html><body><h1>This page is no longer valid.</h1></body></html>",
                                 "text/html; charset=utf-8")
            return _response(200, "<html><body><h1>Allow the app to use @%s?</h1><form method=\"post\" "
                             "action=\"/twitter/oauth/authorize\"><input type=\"hidden\" name=\"oauth_token\" "
                             "value=\"%s\"><input type=\"submit\" value=\"Authorize app\"></form></body></html>"
                             % (html.escape(tw.user["screen_name"]), html.escape(query["oauth_token"])),
                             "text/html; charset=utf-8")
        if route == "/oauth/authorize":
            pending = tw.request_tokens.get(_form(request).get("oauth_token", ""))
            if pending is None:
                return _response(404, "<html><body><h1>This page is no longer valid.</h1></body></html>",
                                 "text/html; charset=utf-8")
            pending["authorized"] = True
            return _response(200, "<html><body><h1>Signed in as @%s</h1><p>You can go back to the app.</p>"
                             "</body></html>" % html.escape(tw.user["screen_name"]), "text/html; charset=utf-8")
        if route == "/oauth/access_token":
            pending = tw.request_tokens.get(oauth.get("oauth_token", ""))
            if pending is None or not pending["authorized"] or pending["app"] != oauth.get("oauth_consumer_key"):
                return _response(401, "Invalid / expired Token")
            del tw.request_tokens[oauth["oauth_token"]]
            token, secret = "%d-%s" % (tw.user["id"], secrets.token_hex(12)), secrets.token_hex(12)
            tw.access_tokens[token] = secret
            return _response(200, "oauth_token=%s&oauth_token_secret=%s&user_id=%d&screen_name=%s"
                             % (token, secret, tw.user["id"], tw.user["screen_name"]))
        if route == "/1.1/statuses/update.json":
            if oauth.get("oauth_token") not in tw.access_tokens or oauth.get("oauth_consumer_key") not in tw.apps:
                return _errors(401, 89, "Invalid or expired token.")
            text = _form(request).get("status", "")
            if not text.strip():
                return _errors(403, 170, "Missing required parameter: status.")
            if len(text) > MAX_CHARS:
                return _errors(403, 186, "Status is over 140 characters.")
            if tw.posted and tw.posted[-1]["text"] == text:
                return _errors(403, 187, "Status is a duplicate.")
            created = time.strftime("%a %b %d %H:%M:%S +0000 %Y", time.gmtime())
            status = {"id": len(tw.posted) + 1, "id_str": str(len(tw.posted) + 1), "text": text,
                      "created_at": created, "source": "web", "truncated": False, "favorited": False,
                      "retweeted": False, "retweet_count": 0,
                      "user": dict(tw.user, id_str=str(tw.user["id"]), created_at=created, followers_count=0,
                                   friends_count=0, statuses_count=len(tw.posted) + 1, protected=False)}
            tw.posted.append(status)
            return _response(200, json.dumps(status), "application/json")
        if route == "/posted":
            return _response(200, json.dumps(tw.posted), "application/json")
    return _errors(404, 34, "Sorry, that page does not exist.")


def register(METHODS, PATHS):
    PATHS["/twitter/"] = handle
