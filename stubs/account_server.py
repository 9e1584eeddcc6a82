"""Stand-in for the account server: one account in memory; its test/ paths, for tests alone, issue
recharge cards and mark the account paid. Run: account_server.py PORT"""
import json, re, secrets, sys, time
from http.server import BaseHTTPRequestHandler, HTTPServer

account = {"days": 0, "email": "", "paid": False, "subscriptions": []}
cards, codes, forms = {}, {}, []


def answer(path, p, headers):
    if path == "test/card":
        cards[p["cardNumber"]] = [p["cardPassword"], int(p["days"]), False]
        return {}
    if path == "test/paid":
        account["paid"] = True
        return {}
    if path == "recharge":
        password, days, used = cards.get(p["cardNumber"], ("", 0, 0))
        if password != p["cardPassword"] or not days:
            return 4001, "wrong card"
        if used:
            return 4002, "card used"
        cards[p["cardNumber"]][2] = True
        account["days"] += days
        account["subscriptions"].append([p["cardType"], days])
        return {"days": days}
    if path == "verify-code":
        to, now = p["countryCode"] + p["phone"], time.monotonic()
        if now - codes.get(to, (0, 0))[1] < 0.5:
            return 5030, "too soon"
        codes[to] = (secrets.randbelow(10 ** 6), now)
        return {"sentTo": to}
    if path == "verify-email":
        if not re.fullmatch(r"[^@\s]+@[^@\s]+\.\w+", p["email"]):
            return 4220, "bad email"
        account["email"] = p["email"]
        return account
    if path == "recovery-code":
        return {"recoveryCode": secrets.token_hex(4)} if account["email"] else (4030, "no email")
    if path == "form":
        fields = {k: v for k, v in p.items() if v}
        if not fields:
            return 4000, "empty form"
        forms.append((fields, headers))
        return {"id": len(forms)}
    if path in ("payment", "account", "subscriptions"):
        return account


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        reply = answer(self.path[1:], json.loads(self.rfile.read(int(self.headers["Content-Length"]))), dict(self.headers))
        self.send_response(200)
        self.end_headers()
        self.wfile.write(json.dumps({"code": 0, **reply} if type(reply) is dict else {"code": reply[0], "message": reply[1]}).encode())


server = HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
print(flush=True)
server.serve_forever()
