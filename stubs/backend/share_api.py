"""Share-my-schedule endpoints of the event backend, which can't be had here (the settings
API_share_my_sched_auth_url, API_share_my_sched_url and API_favorite_sync_oneway_url /
API_favorite_sync_merge_url name them). Users are known by their Facebook id; each has, per event
(pid), a schedule (event serials) and whether it is shared with friends.

  api.php?method=share_my_sched_auth      POST {"facebook_id", "email", "pid"}
      signs the user in (a new user is registered): {"status": "success", "token", "expires_in",
      "refresh_token"}; POST {"type": "refresh_token", "refresh_token", "pid"} hands out a new token
  The others need the header Authorization-Token: <token> (else 401 {"status": "error"}):
  api.php?method=share_my_sched           POST, by what the body holds:
      {"is_share_with_my_friends_active": "1" | "0", "pid"}   turns sharing on or off
      {"is_share_with_my_friends_active": "", "pid"}          {"status", "is_share_with_my_friends_active"}
      {"my_friends_facebook_ids": [ids], "favourites": "1", "pid"}
          {"status", "my_facebook_friends_who_share": [{"facebook_id", "schedule_list": [{"id"}]}]}
          for those of the ids who share their schedule of this event
  api.php?method=favorite_sync            POST {"pid", "schedule_list": ["<serial>", ...]} (one way:
      the list replaces the user's schedule) or [{"id", "timestamp", "active"}] (merge: the newer
      entry wins); answers {"status": "success", "schedule_list": [...]} with the user's schedule
  api.php?method=share_my_sched_state     GET: the users as kept now (JSON), to see what was sent

The users the server starts with come from share.json beside this module; sign-ins, tokens,
schedules and sharing changes live in the backend's state (backend.share) while it runs.
"""

import json
import os
import secrets
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
TOKEN_LIFETIME_S = 3600


def _json(doc, status=200):
    return sys.modules["__main__"].Response(status, json.dumps(doc), "application/json")


def _error(message, status=200):
    return _json({"status": "error", "message": message}, status)


def _body(request):
    length = int(request.headers.get("Content-Length") or 0)
    try:
        doc = json.loads(request.rfile.read(length).decode("utf-8")) if length else None
    except ValueError:
        return None
    return doc if isinstance(doc, dict) else None


class Share:
    def __init__(self):
        with open(os.path.join(HERE, "share.json"), encoding="utf-8") as f:
            self.users = {int(u["facebook_id"]): u for u in json.load(f)["users"]}
        self.tokens = {}          # token -> facebook id
        self.refresh_tokens = {}  # refresh token -> facebook id

    def sign_in(self, facebook_id):
        token, refresh = secrets.token_hex(16), secrets.token_hex(16)
        self.tokens[token] = facebook_id
        self.refresh_tokens[refresh] = facebook_id
        return {"status": "success", "token": token, "expires_in": TOKEN_LIFETIME_S,
                "refresh_token": refresh, "message": ""}

    def of_event(self, user, pid):
        return user.setdefault("events", {}).setdefault(pid, {"share": False, "schedule_list": []})


def _share(backend):
    with backend.lock:
        if not hasattr(backend, "share"):
            backend.share = Share()
    return backend.share


def _user(backend, request):
    share = _share(backend)
    facebook_id = share.tokens.get(request.headers.get("Authorization-Token", ""))
    return share.users.get(facebook_id)


def auth(backend, query, request):
    doc = _body(request)
    if doc is None:
        return _error("bad request")
    share = _share(backend)
    with backend.lock:
        if doc.get("type") == "refresh_token":
            facebook_id = share.refresh_tokens.pop(doc.get("refresh_token", ""), None)
            if facebook_id is None:
                return _error("unknown refresh token", 401)
            return _json(share.sign_in(facebook_id))
        try:
            facebook_id = int(doc["facebook_id"])
            email = str(doc["email"]).strip()
        except (KeyError, TypeError, ValueError):
            return _error("facebook_id and email needed")
        if facebook_id <= 0 or not email:
            return _error("facebook_id and email needed")
        user = share.users.setdefault(facebook_id, {"facebook_id": facebook_id, "events": {}})
        user["email"] = email
        return _json(share.sign_in(facebook_id))


def share_my_sched(backend, query, request):
    user = _user(backend, request)
    if user is None:
        return _error("not signed in", 401)
    doc = _body(request)
    if doc is None or not doc.get("pid"):
        return _error("bad request")
    share = _share(backend)
    with backend.lock:
        mine = share.of_event(user, str(doc["pid"]))
        if "my_friends_facebook_ids" in doc:
            friends = []
            for friend_id in doc["my_friends_facebook_ids"] or []:
                friend = share.users.get(friend_id) if isinstance(friend_id, int) else None
                theirs = friend and friend.get("events", {}).get(str(doc["pid"]))
                if theirs and theirs.get("share"):
                    friends.append({"facebook_id": friend_id,
                                    "schedule_list": [{"id": str(s)} for s in theirs["schedule_list"]]})
            return _json({"status": "success", "my_facebook_friends_who_share": friends})
        if "is_share_with_my_friends_active" in doc:
            active = doc["is_share_with_my_friends_active"]
            if active in ("1", "0"):
                mine["share"] = active == "1"
            elif active != "":
                return _error("is_share_with_my_friends_active is \"1\", \"0\" or \"\"")
            return _json({"status": "success", "is_share_with_my_friends_active": "1" if mine["share"] else "0"})
    return _error("bad request")


def favorite_sync(backend, query, request):
    user = _user(backend, request)
    if user is None:
        return _error("not signed in", 401)
    doc = _body(request)
    if doc is None or not doc.get("pid") or not isinstance(doc.get("schedule_list", []), list):
        return _error("bad request")
    share = _share(backend)
    with backend.lock:
        mine = share.of_event(user, str(doc["pid"]))
        entries = doc.get("schedule_list", [])
        if all(isinstance(e, dict) for e in entries) and entries:
            kept = {e["id"]: e for e in mine.get("merged", [])}
            for e in entries:
                old = kept.get(str(e.get("id")))
                if old is None or str(e.get("timestamp", "")) >= old["timestamp"]:
                    kept[str(e.get("id"))] = {"id": str(e.get("id")), "timestamp": str(e.get("timestamp", "")),
                                              "active": str(e.get("active", "1"))}
            mine["merged"] = sorted(kept.values(), key=lambda e: e["id"])
            mine["schedule_list"] = [e["id"] for e in mine["merged"] if e["active"] in ("1", "true")]
            return _json({"status": "success", "schedule_list": mine["merged"]})
        mine["schedule_list"] = [str(e) for e in entries]
        return _json({"status": "success", "schedule_list": [{"id": s} for s in mine["schedule_list"]]})


def state(backend, query, request):
    share = _share(backend)
    with backend.lock:
        return _json(sorted(share.users.values(), key=lambda u: u["facebook_id"]))


def register(METHODS, PATHS):
    METHODS["share_my_sched_auth"] = auth
    METHODS["share_my_sched"] = share_my_sched
    METHODS["favorite_sync"] = favorite_sync
    METHODS["share_my_sched_state"] = state
