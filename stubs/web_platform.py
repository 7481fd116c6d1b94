#!/usr/bin/env python3
"""Stand-in for the web platform (a server that commands the products: a plain stand-in).

It keeps what it is given and answers from it. Every call is a JSON POST under /api/ signed with
the user's token in the Authorization header (but for the installation guides); a wrong token, an
unknown product or a missing value gets {"err": ...} with an HTTP error status.
  /api/installationGuide  {"type"}: the address of that product type's installation guide.
  /api/manualCommand  {"moduleId", "command"}: keeps the command for the product; answers the
                      count and the last one. {"moduleId"} alone lists the product's commands.

At start it reads its data, a JSON file (stubs/platform_data.json by default):
  {"token": "...", "modules": {"<moduleId>": {"type": <manufacturer type>}},
   "guides": {"<manufacturer type>": "<address of its installation guide>"}}

  python3 stubs/web_platform.py --port 8000 --data stubs/platform_data.json
It listens on 127.0.0.1 only; --port 0 takes a free port. The first line it prints gives the port.
"""
import argparse
import json
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


class Platform:
    def __init__(self, data):
        self.lock = threading.Lock()
        self.token = data["token"]
        self.modules = data.get("modules", {})
        self.guides = data.get("guides", {})
        self.commands = {}

    def module(self, body):
        module_id = str(body.get("moduleId", ""))
        if module_id not in self.modules:
            raise LookupError("unknown module %s" % module_id)
        return module_id

    def installation_guide(self, body):
        guide = self.guides.get(str(body["type"]))
        if guide is None:
            raise LookupError("no guide for type %s" % body["type"])
        return {"type": body["type"], "url": guide}

    def manual_command(self, body):
        module_id = self.module(body)
        kept = self.commands.setdefault(module_id, [])
        if "command" not in body:
            return {"moduleId": module_id, "commands": kept}
        kept.append(body["command"])
        return {"moduleId": module_id, "count": len(kept), "last": kept[-1]}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, content):
        data = json.dumps(content).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        platform = self.server.platform
        services = {"/api/manualCommand": platform.manual_command,
                    "/api/installationGuide": platform.installation_guide}
        if self.path not in services:
            return self.answer(404, {"err": "no service %s" % self.path})
        if self.path != "/api/installationGuide" and self.headers.get("Authorization") != platform.token:
            return self.answer(401, {"err": "token"})
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
            with platform.lock:
                self.answer(200, services[self.path](body))
        except LookupError as error:
            self.answer(404, {"err": str(error)})
        except (ValueError, KeyError, TypeError) as error:
            self.answer(400, {"err": "bad request: %s" % error})

    def log_message(self, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description="web platform stand-in")
    parser.add_argument("--port", type=int, default=8000)
    parser.add_argument("--data", default="stubs/platform_data.json")
    args = parser.parse_args()
    with open(args.data) as data:
        platform = Platform(json.load(data))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.platform = platform
    print("listening on 127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
