"""Attendee directory and messages of the event backend, which can't be had here
(the settings API_attendee_url and API_send_message_url name them).

  api.php?method=attendees        POST {"email": "...", "password": "..."} or {"confirmation_code": "..."}
      the directory {"attendees": [{serial, first_name, last_name, position, affiliation, photo, bio,
      email, url, twitter}], "me": <serial of the attendee signed in>} for a registered attendee; {"error": "3"} when the email and password
      (or the code) match nobody, {"error": "1"} for a body that is not such a document
  api.php?method=send_message     POST form email=<attendee>&subject=&content=
      without content: the page with the message form to that attendee (it posts back here);
      with content: keeps the message and answers with a page saying it was sent
  api.php?method=messages_received
      the messages kept so far, oldest first, as JSON [{"email", "subject", "content"}]

The attendees (with their passwords and confirmation codes) come from attendees.json beside this
module; the messages live in the backend's state (backend.attendee_messages) while it runs.
"""

import html
import json
import os
import sys
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
PRIVATE = ("password", "confirmation_code")


def _response(*args, **kwargs):
    return sys.modules["__main__"].Response(*args, **kwargs)


def _json(doc, status=200):
    return _response(status, json.dumps(doc), "application/json")


def _page(status, title, body):
    return _response(status, "<html><head><title>%s</title></head><body><h1>%s</h1>%s</body></html>"
                     % (html.escape(title), html.escape(title), body), "text/html; charset=utf-8")


def _body(request):
    length = int(request.headers.get("Content-Length") or 0)
    return request.rfile.read(length).decode("utf-8") if length else ""


def _attendees(backend):
    with backend.lock:
        if not hasattr(backend, "attendees"):
            with open(os.path.join(HERE, "attendees.json"), encoding="utf-8") as f:
                backend.attendees = json.load(f)["attendees"]
            backend.attendee_messages = []
    return backend.attendees


def _public(attendee):
    return {k: v for k, v in attendee.items() if k not in PRIVATE}


def attendees(backend, query, request):
    try:
        doc = json.loads(_body(request))
    except ValueError:
        doc = None
    if not isinstance(doc, dict):
        return _json({"error": "1"})
    everyone = _attendees(backend)
    code = doc.get("confirmation_code")
    if code:
        me = [a for a in everyone if a["confirmation_code"] == code]
    elif doc.get("email") and doc.get("password") is not None:
        me = [a for a in everyone if a["email"].lower() == str(doc["email"]).strip().lower()
              and a["password"] == doc["password"]]
    else:
        return _json({"error": "1"})
    if not me:
        return _json({"error": "3"})
    return _json({"attendees": [_public(a) for a in everyone], "me": me[0]["serial"]})


def send_message(backend, query, request):
    form = {k: v[-1] for k, v in parse_qs(_body(request), keep_blank_values=True).items()}
    email = form.get("email", query.get("email", ""))
    to = [a for a in _attendees(backend) if a["email"].lower() == email.lower()] if email else []
    if not to:
        return _page(404, "No such attendee", "<p>Nobody is registered as %s.</p>" % html.escape(email))
    name = "%s %s" % (to[0]["first_name"], to[0]["last_name"])
    content = form.get("content", "").strip()
    if not content:
        return _page(200, "Message to " + name,
                     '<form method="post" action="%s"><input type="hidden" name="email" value="%s">'
                     '<p><input name="subject" placeholder="Subject" value="%s"></p>'
                     '<p><textarea name="content" placeholder="Your message"></textarea></p>'
                     '<p><input type="submit" value="Send"></p></form>'
                     % (html.escape(request.path), html.escape(email), html.escape(form.get("subject", ""))))
    with backend.lock:
        backend.attendee_messages.append({"email": to[0]["email"], "subject": form.get("subject", ""),
                                          "content": content})
    return _page(200, "Message sent", "<p>Your message to %s was sent.</p>" % html.escape(name))


def messages_received(backend, query, request):
    _attendees(backend)
    with backend.lock:
        return _json(list(backend.attendee_messages))


def register(METHODS, PATHS):
    METHODS["attendees"] = attendees
    METHODS["send_message"] = send_message
    METHODS["messages_received"] = messages_received
