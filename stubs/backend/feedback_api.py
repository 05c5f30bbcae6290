"""Session feedback endpoints of the event backend, which can't be had here (the setting
feedback_api_url names it; PostFeedbackRequest sends its answers there).

  api.php?method=feedback&cid=&pid=&json={"data":{"<question serial>":"<answer>"},"event":"<serial>","user":"<id>"}
      keeps the submission: {"success": "true"}, or {"error": "<why>"} when it can't be taken
  api.php?method=feedback_received&pid=
      what was kept for the event, oldest first, as a JSON list of the submitted documents

The submissions live in the backend's state (backend.feedback, by pid) for as long as it runs.
"""

import json
import sqlite3
import sys


def _response(status, doc):
    Response = sys.modules["__main__"].Response
    return Response(status, json.dumps(doc), "application/json")


def _questions_of(event, serial):
    """The question serials of the event's feedback set, from the event's own database."""
    conn = sqlite3.connect(event.db_path)
    try:
        rows = conn.execute(
            "SELECT s.feedback_question_ref FROM event AS e JOIN feedback_set AS s"
            " ON s.set_id = e.feedback_set_ref WHERE e.serial = ?", (serial,)).fetchall()
    finally:
        conn.close()
    return {str(r[0]) for r in rows}


def feedback(backend, query, request):
    event = backend.event_for(query)
    if event is None:
        return _response(200, {"error": "unknown event"})
    try:
        doc = json.loads(query.get("json", ""))
        serial = int(doc["event"])
        answers = doc["data"]
    except (ValueError, KeyError, TypeError):
        return _response(200, {"error": "bad feedback document"})
    questions = _questions_of(event, serial)
    if not questions:
        return _response(200, {"error": "no feedback for this session"})
    answered = {k: v for k, v in answers.items() if v not in (None, "")} if isinstance(answers, dict) else {}
    if not answered:
        return _response(200, {"error": "no answer"})
    if not set(answered) <= questions:
        return _response(200, {"error": "unknown question"})
    with backend.lock:
        _kept(backend).setdefault(event.pid, []).append(doc)
    return _response(200, {"success": "true"})


def feedback_received(backend, query, request):
    with backend.lock:
        kept = list(_kept(backend).get(query.get("pid", ""), []))
    return _response(200, kept)


def _kept(backend):
    if not hasattr(backend, "feedback"):
        backend.feedback = {}
    return backend.feedback


def register(METHODS, PATHS):
    METHODS["feedback"] = feedback
    METHODS["feedback_received"] = feedback_received
