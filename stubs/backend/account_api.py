"""Replaces the backend's attendee account API (the API_* URLs the app reads through Settings),
which can't be had here. Accounts and sessions come from accounts.json beside this module; the
tokens it issues and what each account changes (favourites, registrations) live in the backend's
state for as long as it runs.

Bodies and answers are JSON. A token comes in the Authorization-Token header (Authorization for
file downloads); a missing, unknown or expired one gets 401 {"status": "error", "message"}.
  POST /account/authorize       {"username", "password"[, "salt": password is md5(password+salt)]}
                                or {"type": "refresh_token", "refresh_token"}
                                -> {"status": "success", "token", "refresh_token", "expires_in"}
                                   or {"status": "error", "message"}
  GET|POST /account/agenda/add_remove  [{"add": [serial], "remove": [serial]}] -> {"status", "agenda"}
  GET /account/agenda                  -> {"status", "agenda": [original serials]}
  GET /account/registered_sessions     -> {"status", "sessions": [original serials]}
  GET /account/event_context           -> {"status", "email", "name", "permissions", "sessions"}
  POST /account/register        {"session", "cancel"} -> {"status", "sessions"}, or an error when full
  GET /account/seats?session=   -> {"status", "session", "seats": seats left}
  GET /account/docs?session=&name=     the document (PDF) to an attendee registered for the session
  POST /account/favorites       {"UserDoc": {"email", "password_md5"+"salt" | "password", "events":
                                [{"serial"}]}}: pushes non-empty events, else pulls ->
                                {"UserDoc": {"email", "events": [{"serial"}]}}, error "3" = bad login
  api.php?method=my_events      -> [{"EventID": original id}] of the events the account attends
"""

import copy
import hashlib
import json
import os
import secrets
import sys
import time

HERE = os.path.dirname(os.path.abspath(__file__))
PREFIX = "/account/"


def _response(status, doc, content_type="application/json"):
    body = doc if isinstance(doc, bytes) else json.dumps(doc)
    return sys.modules["__main__"].Response(status, body, content_type)


def _error(status, message):
    return _response(status, {"status": "error", "message": message})


def _state(backend):
    """Accounts and sessions from accounts.json, with the tokens issued so far."""
    if not hasattr(backend, "accounts"):
        with open(os.path.join(HERE, "accounts.json"), encoding="utf-8") as f:
            data = json.load(f)
        backend.token_lifetime = int(data.get("token_lifetime_seconds", 3600))
        backend.accounts = {}
        for a in data["accounts"]:
            account = copy.deepcopy(a)
            account["favorites"] = set(a.get("favorites", []))
            backend.accounts[a["email"].lower()] = account
        backend.sessions = {}
        for serial, s in data["sessions"].items():
            backend.sessions[serial] = {"seats": int(s["seats"]), "registered": set(e.lower() for e in s.get("registered", [])),
                                        "documents": dict(s.get("documents", {}))}
        backend.tokens = {}
        backend.refresh_tokens = {}
    return backend


def _md5(text):
    return hashlib.md5(text.encode("utf-8")).hexdigest()


def _body(request):
    length = int(request.headers.get("Content-Length") or 0)
    raw = request.rfile.read(length) if length else b""
    try:
        return json.loads(raw.decode("utf-8")) if raw.strip() else {}
    except ValueError:
        return None


def _account_for_login(state, email, password, salt=None):
    account = state.accounts.get((email or "").lower())
    if account is None or not password:
        return None
    expected = account["password"] if salt is None else _md5(account["password"] + salt)
    return account if password.lower() == expected.lower() or password == expected else None


def _issue(state, email):
    token, refresh = secrets.token_hex(16), secrets.token_hex(16)
    state.tokens[token] = (email, time.time() + state.token_lifetime)
    state.refresh_tokens[refresh] = email
    return {"status": "success", "token": token, "refresh_token": refresh, "expires_in": state.token_lifetime}


def _signed_in(state, request):
    """The account whose valid token the request carries, or None."""
    token = request.headers.get("Authorization-Token") or request.headers.get("Authorization") or ""
    issued = state.tokens.get(token.strip())
    if issued is None or issued[1] < time.time():
        return None
    return state.accounts.get(issued[0])


def _registered(state, email):
    return sorted(s for s, session in state.sessions.items() if email in session["registered"])


def authorize(state, account, query, request):
    body = _body(request)
    if not isinstance(body, dict):
        return _error(400, "The request is not JSON")
    if body.get("type") == "refresh_token":
        email = state.refresh_tokens.pop(body.get("refresh_token") or "", None)
        if email is None:
            return _response(200, {"status": "error", "message": "Your session has ended, please sign in again"})
        return _response(200, _issue(state, email))
    found = _account_for_login(state, body.get("username"), body.get("password"), body.get("salt"))
    if found is None:
        return _response(200, {"status": "error", "message": "Wrong email or password"})
    return _response(200, _issue(state, found["email"].lower()))


def add_remove_agenda(state, account, query, request):
    body = _body(request) or {}
    account["favorites"].update(str(s) for s in body.get("add", []))
    account["favorites"].difference_update(str(s) for s in body.get("remove", []))
    return _response(200, {"status": "success", "agenda": sorted(account["favorites"])})


def agenda(state, account, query, request):
    return _response(200, {"status": "success", "agenda": sorted(account["favorites"])})


def registered_sessions(state, account, query, request):
    return _response(200, {"status": "success", "sessions": _registered(state, account["email"].lower())})


def event_context(state, account, query, request):
    return _response(200, {"status": "success", "email": account["email"], "name": account.get("name", ""),
                           "permissions": account.get("permissions", []),
                           "sessions": _registered(state, account["email"].lower())})


def register_session(state, account, query, request):
    body = _body(request)
    if not isinstance(body, dict):
        return _error(400, "The request is not JSON")
    session = state.sessions.get(str(body.get("session")))
    if session is None:
        return _error(404, "No registration for this session")
    email = account["email"].lower()
    if body.get("cancel"):
        session["registered"].discard(email)
    elif email not in session["registered"]:
        if len(session["registered"]) >= session["seats"]:
            return _response(200, {"status": "error", "message": "Sorry, this session is now full"})
        session["registered"].add(email)
    return _response(200, {"status": "success", "sessions": _registered(state, email)})


def seats(state, account, query, request):
    session = state.sessions.get(query.get("session", ""))
    if session is None:
        return _error(404, "No registration for this session")
    return _response(200, {"status": "success", "session": query["session"],
                           "seats": session["seats"] - len(session["registered"])})


def document(state, account, query, request):
    session = state.sessions.get(query.get("session", ""))
    name = query.get("name", "")
    if session is None or name not in session["documents"]:
        return _error(404, "No such document")
    if account["email"].lower() not in session["registered"]:
        return _error(403, "Register for this session to get its documents")
    return _response(200, pdf(name, int(session["documents"][name])), "application/pdf")


def favorites(state, account, query, request):
    body = _body(request)
    doc = (body or {}).get("UserDoc") if isinstance(body, dict) else None
    if not isinstance(doc, dict):
        return _response(200, {"UserDoc": {"error": "1"}})
    if "password_md5" in doc:
        found = _account_for_login(state, doc.get("email"), doc.get("password_md5"), doc.get("salt", ""))
    else:
        found = _account_for_login(state, doc.get("email"), doc.get("password"))
    if found is None:
        return _response(200, {"UserDoc": {"error": "3"}})
    pushed = [str(e.get("serial")) for e in doc.get("events", []) if isinstance(e, dict)]
    if pushed:
        found["favorites"] = set(pushed)
    return _response(200, {"UserDoc": {"email": doc.get("email"),
                                       "events": [{"serial": s} for s in sorted(found["favorites"])]}})


# path under /account/ -> (handler, needs a signed-in account)
ROUTES = {
    "authorize": (authorize, False),
    "agenda/add_remove": (add_remove_agenda, True),
    "agenda": (agenda, True),
    "registered_sessions": (registered_sessions, True),
    "event_context": (event_context, True),
    "register": (register_session, True),
    "seats": (seats, False),
    "docs": (document, True),
    "favorites": (favorites, False),
}


def account_path(backend, path, query, request):
    route = ROUTES.get(path[len(PREFIX):].strip("/"))
    if route is None:
        return _error(404, "Unknown account API")
    handler, needs_account = route
    with backend.lock:
        state = _state(backend)
        account = _signed_in(state, request)
        if needs_account and account is None:
            return _error(401, "Please sign in")
        return handler(state, account, query, request)


def my_events(backend, query, request):
    with backend.lock:
        state = _state(backend)
        account = _signed_in(state, request)
        if account is None:
            return _error(401, "Please sign in")
        return _response(200, [{"EventID": e} for e in account.get("events", [])])


def pdf(title, pages):
    """A small PDF of the given number of pages, each showing the title."""
    objects = ["<< /Type /Catalog /Pages 2 0 R >>",
               "<< /Type /Pages /Kids [%s] /Count %d >>" % (
                   " ".join("%d 0 R" % (4 + 2 * i) for i in range(pages)), pages),
               "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    for i in range(pages):
        text = "BT /F1 18 Tf 72 720 Td (%s - page %d) Tj ET" % (
            title.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"), i + 1)
        objects.append("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents %d 0 R"
                       " /Resources << /Font << /F1 3 0 R >> >> >>" % (5 + 2 * i))
        objects.append("<< /Length %d >>\nstream\n%s\nendstream" % (len(text), text))
    out = b"%PDF-1.4\n"
    offsets = []
    for n, obj in enumerate(objects, 1):
        offsets.append(len(out))
        out += ("%d 0 obj\n%s\nendobj\n" % (n, obj)).encode("latin-1", "replace")
    xref = len(out)
    out += ("xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1)).encode()
    out += "".join("%010d 00000 n \n" % o for o in offsets).encode()
    out += ("trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objects) + 1, xref)).encode()
    return out


def register(METHODS, PATHS):
    PATHS[PREFIX] = account_path
    METHODS["my_events"] = my_events
