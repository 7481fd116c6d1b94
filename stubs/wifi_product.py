#!/usr/bin/env python3
"""Stand-in for a WiFi product on the local network (a device: a plain stand-in, not a firmware).

It answers what the app asks a product over HTTP/JSON, keeping what it is sent:
  GET  /identification  its type, serial number, name, addresses, version and the networks it sees
  GET  /configuration   the configuration it holds
  POST /configuration   changes it (name, web server, programming, stations, budgets, day off,
                        inputs) and answers the whole configuration
  POST /manual          applies a manual command to its outputs and answers their state
  GET  /manual          the state of its outputs, as the manual commands left it
A request it cannot take gets {"error": code}: 2 a name over 32 characters, 3 a bad value or action.

  python3 stubs/wifi_product.py --port 80 --type 1 --sn 0106AB0000000001
It listens on 127.0.0.1 only; --port 0 takes a free port. The first line it prints gives the port.
"""
import argparse
import json
import re
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


class Product:
    def __init__(self, args):
        self.lock = threading.Lock()
        self.identification = {
            "type": args.type, "sn": args.sn, "name": args.name, "mac": args.mac, "ble": args.ble,
            "version": args.version, "hotspots": [h for h in args.hotspots.split(",") if h]}
        outputs = args.outputs if args.outputs >= 0 else int(args.sn[2:4])
        self.config = {
            "name": args.name, "web": False, "url": "", "programmingType": 0,
            "stations": [{"index": i, "name": "", "usesSensor": True, "usesMasterValve": True} for i in range(outputs)],
            "monthlyWaterBudget": [100] * 12, "calendarDayOff": "00-00", "masterValveDelay": 2,
            "inputs": {str(i): {"type": 0, "name": "", "interval": 15, "unit": 0, "function": "x",
                                "thOn": [{"index": o, "set": 0} for o in range(outputs)],
                                "thOff": [{"index": o, "set": 0} for o in range(outputs)]}
                       for i in range(args.inputs)}}
        self.watering = {"state": 0, "station": -1, "program": -1, "time": 0}
        self.relays = [{"index": i + 1, "state": 0, "origin": 0, "time": 0} for i in range(outputs)]
        self.valves = [{"index": i + 1, "origin": 0, "time": 0, "on": 0, "offTime": 0} for i in range(outputs)]

    def configure(self, body):
        if len(body.get("name", "")) > 32:
            return {"error": 2}
        budgets = body.get("monthlyWaterBudget")
        if budgets is not None and (len(budgets) != 12 or any(not isinstance(b, int) or b < 0 or b > 300 for b in budgets)):
            return {"error": 3}
        if "calendarDayOff" in body and not re.fullmatch(r"\d\d-\d\d", body["calendarDayOff"]):
            return {"error": 3}
        for key in ("name", "web", "url", "programmingType", "monthlyWaterBudget", "calendarDayOff", "masterValveDelay"):
            if key in body:
                self.config[key] = body[key]
        for station in body.get("stations", []):
            if 0 <= station.get("index", -1) < len(self.config["stations"]):
                self.config["stations"][station["index"]].update(station)
        for key, sent in body.get("inputs", {}).items():
            held = self.config["inputs"].setdefault(key, {"thOn": [], "thOff": []})
            if sent.get("reset"):
                held["resetAt"] = time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime())
            for field, value in sent.items():
                if field in ("thOn", "thOff"):
                    for entry in value:
                        kept = [e for e in held[field] if e.get("index") == entry.get("index")]
                        (kept[0].update(entry) if kept else held[field].append(entry))
                elif field != "reset":
                    held[field] = value
        return self.config

    @staticmethod
    def minutes(text):
        hours, minutes = text.split(":")
        return int(hours) * 60 + int(minutes)

    def command(self, body):
        if "watering" in body:
            order = body["watering"]
            action = order.get("action")
            if action == 0:
                self.watering = {"state": 0, "station": -1, "program": -1, "time": 0}
            elif action in (1, 2):
                self.watering = {"state": 1, "station": order.get("station", -1), "program": -1, "time": self.minutes(order["time"])}
            elif action == 4:
                self.watering = {"state": 1, "station": -1, "program": order["program"], "time": 0}
            elif action == 5:
                if self.watering["station"] == order.get("station"):
                    self.watering = {"state": 0, "station": -1, "program": -1, "time": 0}
            else:
                return {"error": 3}
            return {"watering": self.watering}
        if "relay" in body:
            for order in body["relay"]:
                if not 0 <= order.get("index", -1) < len(self.relays) or order.get("action") not in (0, 3):
                    return {"error": 3}
                on = order["action"] == 3
                self.relays[order["index"]].update(
                    {"state": 1 if on else 0, "origin": 1 if on else 0, "time": self.minutes(order["time"]) if on else 0})
            return {"relay": self.relays}
        for key, run, stop, first in (("ag", 2, 0, 1), ("pump", 0, 1, 0)):
            if key in body:
                orders = body[key] if isinstance(body[key], list) else [body[key]]
                for order in orders:
                    output = order.get("index", -1) - first
                    if not 0 <= output < len(self.valves) or order.get("action") not in (run, stop):
                        return {"error": 3}
                    if order["action"] == run:
                        self.valves[output].update({"origin": 1, "time": self.minutes(order["time"]) * 60,
                                                    "on": order["on"], "offTime": order["off"]})
                    else:
                        self.valves[output].update({"origin": 0, "time": 0})
                return {key: self.valves}
        return {"error": 3}


class Handler(BaseHTTPRequestHandler):
    def answer(self, content):
        data = json.dumps(content).encode()
        self.send_response(400 if "error" in content else 200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        with self.server.product.lock:
            if self.path == "/identification":
                product = self.server.product
                self.answer(dict(product.identification, name=product.config["name"]))
            elif self.path == "/configuration":
                self.answer(self.server.product.config)
            elif self.path == "/manual":
                product = self.server.product
                self.answer({"watering": product.watering, "relay": product.relays, "ag": product.valves})
            else:
                self.send_error(404)

    def do_POST(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        except ValueError:
            return self.answer({"error": 3})
        with self.server.product.lock:
            if self.path == "/configuration":
                self.answer(self.server.product.configure(body))
            elif self.path == "/manual":
                self.answer(self.server.product.command(body))
            else:
                self.send_error(404)

    def log_message(self, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description="WiFi product stand-in")
    parser.add_argument("--port", type=int, default=80)
    parser.add_argument("--type", type=int, default=1)
    parser.add_argument("--sn", default="0106AB0000000001")
    parser.add_argument("--name", default="WF product")
    parser.add_argument("--mac", default="02:00:00:00:00:01")
    parser.add_argument("--ble", default="")
    parser.add_argument("--version", default="4.2.6")
    parser.add_argument("--hotspots", default="")
    parser.add_argument("--outputs", type=int, default=-1, help="default: characters 2 and 3 of the serial")
    parser.add_argument("--inputs", type=int, default=0)
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.product = Product(args)
    print("listening on 127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
