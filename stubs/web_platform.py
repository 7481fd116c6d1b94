#!/usr/bin/env python3
"""Stand-in for the web platform (a server that commands the products: a plain stand-in).

It keeps what it is given and answers from it. Every call is a JSON POST under /api/ signed with
the user's token in the Authorization header (but for the installation guides); a wrong token, an
unknown product or a missing value gets {"err": ...} with an HTTP error status.
  /api/installationGuide  {"type"}: the address of that product type's installation guide.
  /api/sensorData     {"moduleId", "startDate", "endDate", "numberOfBar"}: for each input of the
                      product, one value per bar from the measures it keeps between the dates (the
                      bars are hours, days, weeks, months or years, as the span per bar gives): the
                      sum for flow and rain gauges, the mean for the others, 0 for a bar without.
  /api/sensorMeasures {"moduleId", "input", "measures": [[date, value], ...]}: keeps more measures.
  /api/thresholds     {"moduleId", "input", "lowThreshold", "highThreshold"}: keeps an input's
                      thresholds, which the data answers carry.
  /api/manualCommand  {"moduleId", "command"}: keeps the command for the product; answers the
                      count and the last one. {"moduleId"} alone lists the product's commands.

At start it reads its data, a JSON file (stubs/platform_data.json by default):
  {"token": "...", "modules": {"<moduleId>": {"type": <manufacturer type>,
       "inputs": {"<input, from 1>": {"name", "type", "unit", "measures": [["<GMT date>", value]]}}}},
   "guides": {"<manufacturer type>": "<address of its installation guide>"}}
Input types and units are the app's: type 1 flow meter, 2 rain sensor, 3 soil moisture,
4 temperature, 5 pressure, 6 rain gauge; unit 1 liter, 3 millimeter, 4 percent, 5 Celsius.

  python3 stubs/web_platform.py --port 8000 --data stubs/platform_data.json
It listens on 127.0.0.1 only; --port 0 takes a free port. The first line it prints gives the port.
"""
import argparse
import calendar
import json
import threading
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def parse_date(text):
    for pattern in ("%Y-%m-%dT%H:%M:%S.%fZ", "%Y-%m-%dT%H:%M:%SZ"):
        try:
            return datetime.strptime(text, pattern).replace(tzinfo=timezone.utc)
        except ValueError:
            pass
    raise ValueError("bad date %s" % text)


def step(date, seconds_per_bar):
    """The start of the next bar: an hour, a day, a week, a month or a year later."""
    if seconds_per_bar < 2 * 3600:
        return date + timedelta(hours=1)
    if seconds_per_bar < 2 * 86400:
        return date + timedelta(days=1)
    if seconds_per_bar < 10 * 86400:
        return date + timedelta(weeks=1)
    if seconds_per_bar < 60 * 86400:
        month = date.month % 12 + 1
        year = date.year + (date.month == 12)
        return date.replace(year=year, month=month, day=min(date.day, calendar.monthrange(year, month)[1]))
    return date.replace(year=date.year + 1)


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

    def sensor_data(self, body):
        module = self.modules[self.module(body)]
        start, end, bars = parse_date(body["startDate"]), parse_date(body["endDate"]), int(body["numberOfBar"])
        seconds_per_bar = (end - start).total_seconds() / max(bars, 1)
        values = []
        for index, held in sorted(module.get("inputs", {}).items(), key=lambda item: int(item[0])):
            measures = [(parse_date(date), value) for date, value in held.get("measures", [])]
            computed, bar_start = [], start
            for _ in range(bars):
                bar_end = step(bar_start, seconds_per_bar)
                inside = [value for date, value in measures if bar_start <= date < bar_end]
                total = sum(inside) if held.get("type") in (1, 6) else (sum(inside) / len(inside) if inside else 0)
                computed.append({"date": bar_start.strftime("%Y-%m-%dT%H:%M:%S.000Z"), "value": total})
                bar_start = bar_end
            answer = {key: held[key] for key in ("name", "type", "unit", "lowThreshold", "highThreshold") if key in held}
            answer.update({"index": int(index), "computedSensorData": computed})
            values.append(answer)
        return {"moduleId": body["moduleId"], "values": values}

    def held_input(self, body):
        inputs = self.modules[self.module(body)].setdefault("inputs", {})
        return inputs.setdefault(str(int(body["input"])), {"type": 0, "measures": []})

    def sensor_measures(self, body):
        held = self.held_input(body)
        held.setdefault("measures", []).extend([date, float(value)] for date, value in body["measures"])
        return {"input": body["input"], "count": len(held["measures"])}

    def thresholds(self, body):
        held = self.held_input(body)
        held["lowThreshold"], held["highThreshold"] = int(body["lowThreshold"]), int(body["highThreshold"])
        return {"input": body["input"], "lowThreshold": held["lowThreshold"], "highThreshold": held["highThreshold"]}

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
                    "/api/installationGuide": platform.installation_guide,
                    "/api/sensorData": platform.sensor_data,
                    "/api/sensorMeasures": platform.sensor_measures,
                    "/api/thresholds": platform.thresholds}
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
