#!/usr/bin/env python3
# Stand-in for the app's Odoo JSON-RPC server, which cannot be had here. It answers
# /web/session/authenticate and /web/dataset/call_kw for the (model, method) pairs the app calls,
# doing the work on its own sqlite store. Other routes: POST /driver/step plays the valet driver's
# app; GET /spot_image/<id> serves uploaded spot images; GET /map/point?lat=..&lng=.. answers the
# history's map thumbnail with a plain one-colour PNG (a static map is a renderer's work, not rebuilt
# here); GET /state/<table> lets tests read the store. An SMS that a phone would receive is written
# to stdout as "SMS <phone>: <body>".
# Usage: python3 stubs/odoo_server.py <port> [<sqlite file>]
import ast, base64, datetime, json, math, random, re, secrets, sqlite3, struct, sys, tempfile
import threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

SCHEMA = """
create table if not exists users(id integer primary key, login text unique, password text, db text,
  name text, email text, phone text, user_img text, otp text, due real default 0,
  isactive integer default 1, credits real default 0, fcm text, license_img text, verified integer default 0);
create table if not exists sessions(sid text primary key, uid integer);
create table if not exists cars(id integer primary key, uid integer, model text, brand text, color text, license text);
create table if not exists spots(id integer primary key, uid integer, name text, type text, type_of_parking text,
  address1 text, address2 text, city text, pin text, notes text, spot_size text, status text, parking_no text,
  geo_x real, geo_y real, available_from text, available_till text, qrcode_in text, qrcode_out text,
  price real, inc_price real, watchman_no text, contact text, landmark text, total_slots integer);
create table if not exists images(id integer primary key, spot_id integer, data text);
create table if not exists schedules(id integer primary key, spot_id integer, start_time text, end_time text, days text);
create table if not exists ratings(id integer primary key, spot_id integer, uid integer, session_id integer,
  rating real, comment text, date text);
create table if not exists bookings(id integer primary key, uid integer, spot_id integer, car_id integer,
  paymode text, state text, book_time text, start_time text, end_time text, ttl_amt real, used_time text,
  hours integer, user_x text, user_y text);
create table if not exists zones(id integer primary key, name text, city text, geo_x real, geo_y real,
  polygon text, price integer, inc_price integer, available_from text, available_till text);
create table if not exists drivers(id integer primary key, zone_id integer, first_name text, last_name text,
  phone text, geo_x real, geo_y real);
create table if not exists valets(id integer primary key, uid integer, zone_id integer, car_id integer,
  paymode text, state text, pin_x real, pin_y real, pin_address text, otp text, driver1 integer,
  driver2 integer, req_time text, start_time text, end_time text, car_x real, car_y real,
  ttl_amt real, used_time text, hours integer, rating1 real, rating2 real, comment text);
create table if not exists favs(uid integer, spot_id integer, primary key(uid, spot_id));
create table if not exists tickets(id integer primary key, uid integer, subject text, description text,
  issue_type text, image text, session_id text, status text, date_time text, response text);
create table if not exists feedback(id integer primary key, uid integer, rating text, feedback text, email text);
create table if not exists wallets(uid integer primary key, phone text, email text, balance real default 0,
  otp text, state text, token text, cust_id text);
create table if not exists txns(id integer primary key, uid integer, date text, details text, amount real,
  type text, order_id text, preauth_id text, status text);
"""

# Seed data that a real deployment holds and no app call creates: public and partner spots,
# the valet zones with their drivers, and the addresses the geocoder knows.
SEED_SPOTS = [  # name, type, address1, city, lat, lng, price, inc_price, slots, in/out QR codes
    ("Brigade Road Parking", "talradex", "12 Brigade Road", "Bangalore", 12.9716, 77.6070, 40, 20, 20, "TLX-IN-1", "TLX-OUT-1"),
    ("MG Road Metro Lot", "talradex", "1 MG Road", "Bangalore", 12.9756, 77.6050, 30, 15, 4, "TLX-IN-2", "TLX-OUT-2"),
    ("Cubbon Park Street", "public", "Kasturba Road", "Bangalore", 12.9763, 77.5929, 20, 10, 30, "", ""),
]
SEED_ZONES = [  # name, city, lat, lng, half side of the square zone in degrees, price, inc_price
    ("Indiranagar", "Bangalore", 12.9784, 77.6408, 0.01, 100, 50),
    ("Koramangala", "Bangalore", 12.9352, 77.6245, 0.01, 120, 60),
]
SEED_DRIVERS = [("Ravi", "Kumar", "5550100201", 1), ("Suresh", "Rao", "5550100202", 1), ("Anil", "Das", "5550100203", 2)]
GEOCODER = [  # address words, lat, lng
    ("mg road bangalore", 12.9756, 77.6050), ("brigade road bangalore", 12.9716, 77.6070),
    ("indiranagar bangalore", 12.9784, 77.6408), ("koramangala bangalore", 12.9352, 77.6245),
    ("cubbon park bangalore", 12.9763, 77.5929), ("whitefield bangalore", 12.9698, 77.7500),
]
SUPPORT_NO = "5550100100"
lock = threading.RLock()


class Fail(Exception):
    """A refused call: sent as the Odoo error envelope."""


def now():
    return datetime.datetime.now().replace(microsecond=0)


def stamp(t=None):
    return (t or now()).strftime("%Y-%m-%d %H:%M:%S")


def parse_time(s):
    return datetime.datetime.strptime(s, "%Y-%m-%d %H:%M:%S")


def hhmm(seconds, with_seconds=False):
    seconds = max(0, int(seconds))
    h, m, s = seconds // 3600, seconds // 60 % 60, seconds % 60
    return "%02d:%02d:%02d" % (h, m, s) if with_seconds else "%02d:%02d" % (h, m)


def km(lat1, lng1, lat2, lng2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2
    return 6371 * 2 * math.asin(math.sqrt(min(1, a)))


def png(rgb):
    """A small solid square PNG (a driver's placeholder photo, a history map thumbnail), base64."""
    row = b"\x00" + bytes(rgb) * 16
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 16, 16, 8, 2, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(row * 16)) + chunk(b"IEND", b"")
    return base64.b64encode(data).decode()


def parse_arg(s):
    """The one argument string: JSON, or a Python dict literal (raw line breaks inside quotes kept)."""
    s = s.strip()
    try:
        v = json.loads(s)
    except ValueError:
        out, quote, esc = [], None, False
        for c in s:
            if quote and c in "\r\n":
                c = "\\r" if c == "\r" else "\\n"
            elif esc:
                esc = False
            elif c == "\\":
                esc = True
            elif c in "'\"":
                quote = None if quote == c else (quote or c)
            out.append(c)
        try:
            v = ast.literal_eval("".join(out))
        except (ValueError, SyntaxError):
            raise Fail("Malformed argument: " + s[:80])
    if not isinstance(v, dict):
        raise Fail("Argument is no dictionary")
    return {k: (None if x == "null" else x) for k, x in v.items()}


class Store:
    def __init__(self, path):
        self.db = sqlite3.connect(path, check_same_thread=False)
        self.db.row_factory = sqlite3.Row
        self.db.executescript(SCHEMA)
        if not self.one("select id from users where login='admin'"):
            self.seed()

    def q(self, sql, *args):
        return self.db.execute(sql, args).fetchall()

    def one(self, sql, *args):
        return self.db.execute(sql, args).fetchone()

    def x(self, sql, *args):
        return self.db.execute(sql, args)

    def ins(self, sql, *args):
        return self.db.execute(sql, args).lastrowid

    def seed(self):
        self.ins("insert into users(login, password, db, name, email, phone) values('admin','admin','park','Administrator','','')")
        for n, t, a, c, x, y, p, ip, slots, qi, qo in SEED_SPOTS:
            self.ins("insert into spots(uid, name, type, type_of_parking, address1, address2, city, pin, notes, spot_size,"
                     " status, parking_no, geo_x, geo_y, available_from, available_till, qrcode_in, qrcode_out, price,"
                     " inc_price, watchman_no, contact, landmark, total_slots) values(0,?,?,?,?,'',?,'560001','','2','avl',"
                     "'',?,?,'0.00','0.00',?,?,?,?,'',?,'',?)", n, t, "covered", a, c, x, y, qi, qo, p, ip, SUPPORT_NO, slots)
        for n, c, x, y, d, p, ip in SEED_ZONES:
            poly = [{"geo_x": x - d, "geo_y": y - d}, {"geo_x": x - d, "geo_y": y + d},
                    {"geo_x": x + d, "geo_y": y + d}, {"geo_x": x + d, "geo_y": y - d}]
            self.ins("insert into zones(name, city, geo_x, geo_y, polygon, price, inc_price, available_from, available_till)"
                     " values(?,?,?,?,?,?,?,'8.00','23.00')", n, c, x, y, json.dumps(poly), p, ip)
        for f, l, ph, z in SEED_DRIVERS:
            zone = self.one("select * from zones where id=?", z)
            self.ins("insert into drivers(zone_id, first_name, last_name, phone, geo_x, geo_y) values(?,?,?,?,?,?)",
                     z, f, l, ph, zone["geo_x"], zone["geo_y"])
        self.db.commit()


def sms(phone, body):
    print("SMS %s: %s" % (phone, body), flush=True)


def new_otp(n=6):
    return "".join(random.choice("0123456789") for _ in range(n))


# ---------------------------------------------------------------- money
def charge(st, uid, amount, paymode, details):
    """Settles a session: cash is paid at the spot; otherwise the wallet is debited, or the sum
    becomes the user's due when the balance is short. Returns (due_amt, debited)."""
    if paymode == "Cash" or amount <= 0:
        return 0.0, True
    w = st.one("select * from wallets where uid=?", uid)
    if w and w["token"] and w["balance"] >= amount:
        st.x("update wallets set balance=balance-? where uid=?", amount, uid)
        st.ins("insert into txns(uid, date, details, amount, type, status) values(?,?,?,?,'debit','done')",
               uid, stamp(), details, amount)
        return 0.0, True
    st.x("update users set due=due+? where id=?", amount, uid)
    return st.one("select due from users where id=?", uid)["due"], False


def bill(start, end, price, inc_price):
    secs = (parse_time(end) - parse_time(start)).total_seconds()
    hours = max(1, math.ceil(secs / 3600))
    return hours, hhmm(secs), float(price + (hours - 1) * inc_price)


# ---------------------------------------------------------------- spots
def time_val(s):
    try:
        h, m = (str(s).replace(":", ".") + ".0").split(".")[:2]
        return int(h) * 60 + int(m[:2].ljust(2, "0"))
    except ValueError:
        return 0


def window(st, spot):
    """Today's (from, till) of a spot: its schedule for today when it has schedules."""
    rows = st.q("select * from schedules where spot_id=?", spot["id"])
    if not rows:
        return spot["available_from"], spot["available_till"]
    day, cur = now().weekday(), now().hour * 60 + now().minute
    for r in rows:
        if r["days"][day] == "1" and time_val(r["start_time"]) <= cur < time_val(r["end_time"]):
            return r["start_time"], r["end_time"]
    return None, None


def remaining(frm, till):
    """Minutes left of today's window (from == till: round the clock; till < from: overnight)."""
    if frm is None:
        return 0
    cur, f, t = now().hour * 60 + now().minute, time_val(frm), time_val(till)
    if f == t:
        return 24 * 60
    if f < t:
        return t - cur if f <= cur < t else 0
    return t + 24 * 60 - cur if cur >= f else max(0, t - cur)


def busy_slots(st, spot_id, uid=None):
    """The spot's slots in use, less those of the asking user's own booking."""
    return st.one("select count(*) c from bookings where spot_id=? and state in ('park_here','meter_started') and uid is not ?",
                  spot_id, uid)["c"]


def spot_details(st, s, user_x=None, user_y=None, req_hours=0, uid=None):
    frm, till = window(st, s)
    left = remaining(frm, till)
    avl = max(0, (s["total_slots"] or 0) - busy_slots(st, s["id"], uid))
    status = s["status"]
    if status == "avl" and (left == 0 or left < req_hours * 60):
        status = "unavailable"
    rating = st.one("select avg(rating) r from ratings where spot_id=?", s["id"])["r"] or 0
    dist = km(float(user_x), float(user_y), s["geo_x"], s["geo_y"]) if user_x and user_y else 0
    return {"rating": "%.1f" % rating, "spot_id": str(s["id"]), "address1": s["address1"], "address2": s["address2"],
            "geo_x": str(s["geo_x"]), "geo_y": str(s["geo_y"]), "spot_price": "%g" % s["price"],
            "inc_price": "%g" % s["inc_price"], "available_from": frm or "", "available_till": till or "",
            "status": status, "image_urls": image_urls(st, s["id"]), "time_lot": "1", "no_of_spot": str(avl),
            "name": s["name"], "notes": s["notes"], "type_of_parking": s["type_of_parking"], "contact": s["contact"],
            "landmark": s["landmark"], "url": "", "distance": "%.2f" % dist, "type": s["type"], "logo": "",
            "total_slots": str(s["total_slots"]), "avl_slots": str(avl), "remaining_time": hhmm(left * 60),
            "eta": "%d mins" % max(1, round(dist / 20 * 60)), "city": s["city"], "pin": s["pin"],
            "parking_no": s["parking_no"], "state": status, "is_bookable": s["type"] == "talradex"}


def image_urls(st, spot_id):
    return ["%s/spot_image/%d" % (Handler.base, r["id"]) for r in st.q("select id from images where spot_id=?", spot_id)]


def nearby(st, uid, a):
    lat, lng = float(a["geo_x"]), float(a["geo_y"])
    radius = 80000 / 2 ** float(a.get("zoom_level") or 15)
    found = [s for s in st.q("select * from spots where status!='deleted'") if km(lat, lng, s["geo_x"], s["geo_y"]) <= radius]
    found.sort(key=lambda s: km(lat, lng, s["geo_x"], s["geo_y"]))
    return [spot_details(st, s, a.get("user_x"), a.get("user_y"), uid=uid) for s in found]


def request_spot(st, b):
    s = st.one("select * from spots where id=?", b["spot_id"])
    dist = km(float(b["user_x"] or s["geo_x"]), float(b["user_y"] or s["geo_y"]), s["geo_x"], s["geo_y"])
    return {"session_id": str(b["id"]), "qrcode_in": s["qrcode_in"], "qrcode_out": s["qrcode_out"],
            "directions": [{"legs": [{"duration": {"text": "%d mins" % max(1, round(dist / 20 * 60))},
                                      "distance": {"text": "%.1f km" % dist}}]}]}


def my_booking(st, uid, sid, state=None):
    b = st.one("select * from bookings where id=? and uid=?", int(sid or 0), uid)
    if not b or (state and b["state"] not in state):
        raise Fail("No such parking session in this state")
    return b


def running(st, uid):
    return st.one("select id from bookings where uid=? and state in ('park_here','meter_started','rating')", uid) or \
        st.one("select id from valets where uid=? and state not in ('done','cancelled')", uid)


def book_spot(st, uid, a):
    s = st.one("select * from spots where id=? and status!='deleted'", int(a.get("spot_id") or 0))
    car = st.one("select * from cars where id=? and uid=?", int(a.get("car_id") or 0), uid)
    d = s and spot_details(st, s, uid=uid)
    why = ("Spot not found" if not s else "Please add a car first" if not car else
           "You already have a running session" if running(st, uid) else
           "Spot is full" if s["type"] == "talradex" and (d["status"] != "avl" or d["avl_slots"] == "0") else None)
    if why:
        return {"error": why, "errorcode": why}
    bid = st.ins("insert into bookings(uid, spot_id, car_id, paymode, state, book_time, user_x, user_y) values(?,?,?,?,?,?,?,?)",
                 uid, s["id"], car["id"], a.get("paymode") or "Cash", "park_here", stamp(), a.get("user_x"), a.get("user_y"))
    return request_spot(st, st.one("select * from bookings where id=?", bid))


def cancel_session(st, uid, a):
    my_booking(st, uid, a.get("session_id"), ("park_here",))
    st.x("update bookings set state='cancelled', end_time=? where id=?", stamp(), int(a["session_id"]))
    return nearby(st, uid, a)


def start_billing(st, uid, a):
    b = my_booking(st, uid, a.get("session_id"), ("park_here",))
    if st.one("select type from spots where id=?", b["spot_id"])["type"] != "talradex":
        raise Fail("This spot can't be booked")
    st.x("update bookings set state='meter_started', start_time=? where id=?", stamp(), b["id"])
    return {"start_time": stamp(), "session_name": "TLX/%05d" % b["id"]}


def stop_billing(st, uid, a):
    b = my_booking(st, uid, a.get("session_id"), ("meter_started",))
    s = st.one("select * from spots where id=?", b["spot_id"])
    end = stamp()
    hours, used, amt = bill(b["start_time"], end, s["price"], s["inc_price"])
    st.x("update bookings set state='rating', end_time=?, ttl_amt=?, used_time=?, hours=? where id=?",
                  end, amt, used, hours, b["id"])
    due, paid = charge(st, uid, amt, b["paymode"], s["name"])
    r = {"end_time": end, "ttl_amt": "%.2f" % amt, "used_time": used, "due_amt": due, "calculated_hours": str(hours)}
    if not paid:
        r["status_msg"] = "error in withdrawing from the wallet; the amount is added to your due"
    return r


def add_rating(st, uid, a):
    b = my_booking(st, uid, a.get("id"), ("rating",) if a.get("type") == "talradex" else ("park_here", "rating"))
    st.ins("insert into ratings(spot_id, uid, session_id, rating, comment, date) values(?,?,?,?,?,?)",
           b["spot_id"], uid, b["id"], float(a.get("rating") or 0), a.get("comment"), stamp())
    st.x("update bookings set state='done' where id=?", b["id"])
    return True


def session_common(st, b):
    s = st.one("select * from spots where id=?", b["spot_id"])
    return s, {"result": b["state"], "type": "talradex", "session_id": str(b["id"]), "paymode": b["paymode"],
               "spot_id": str(s["id"]), "car_id": str(b["car_id"]), "address1": s["address1"], "address2": s["address2"],
               "city": s["city"], "pin": s["pin"], "parking_no": s["parking_no"], "price": "%g" % s["price"],
               "inc_price": "%g" % s["inc_price"], "start_time": b["start_time"] or ""}


def is_session_active(st, uid, a):
    u = st.one("select * from users where id=?", uid)
    r = {"due": u["due"], "isactive": bool(u["isactive"]), "user_credits": u["credits"], "result": "no_session"}
    b = st.one("select * from bookings where uid=? and state in ('park_here','meter_started','rating') order by id desc", uid)
    v = st.one("select * from valets where uid=? and state not in ('done','cancelled') order by id desc", uid)
    if b:
        s, common = session_common(st, b)
        r.update(common)
        if b["state"] == "park_here":
            cur = spot_details(st, s, b["user_x"], b["user_y"], uid=uid)
            if cur["is_bookable"] and (cur["avl_slots"] == "0" or cur["remaining_time"].startswith("00")):
                # reported unavailable (taken, or closing within the hour): this answer ends the booking
                st.x("update bookings set state='cancelled', end_time=? where id=?", stamp(), b["id"])
            r.update(current_spot=cur, book_spot=request_spot(st, b))
        elif b["state"] == "meter_started":
            r.update(qrcode_out=s["qrcode_out"], geo_x=str(s["geo_x"]), geo_y=str(s["geo_y"]), size=s["spot_size"],
                     available_from=s["available_from"], available_till=s["available_till"], notes=s["notes"],
                     name=s["name"], session_name="TLX/%05d" % b["id"], rating=spot_details(st, s)["rating"],
                     time_diff=hhmm((now() - parse_time(b["start_time"])).total_seconds(), True))
        else:
            r.update(used_time=b["used_time"], end_time=b["end_time"], calculated_hours=str(b["hours"]),
                     ttl_amt="%.2f" % b["ttl_amt"], service_tax="0", convenience_fee="0", fine="0")
    elif v:
        r.update(valet_session(st, v))
    return r


# ---------------------------------------------------------------- valet
def driver(st, did, v):
    d = st.one("select * from drivers where id=?", did)
    z = st.one("select * from zones where id=?", v["zone_id"])
    return {"driver_id": str(d["id"]), "driver_name": d["first_name"] + " " + d["last_name"], "phone_no": d["phone"],
            "support_no": SUPPORT_NO, "price": str(z["price"]), "inc_price": str(z["inc_price"]),
            "image": png((40 + 60 * d["id"] % 200, 90, 160)), "rating": "%.1f" % (st.one("select avg(r) r from (select rating1 r from valets where driver1=? union all "
                                              "select rating2 from valets where driver2=?)", did, did)["r"] or 5),
            "otp": v["otp"], "valet_session_id": str(v["id"]), "pin_x": str(v["pin_x"]), "pin_y": str(v["pin_y"]),
            "car_x": str(v["car_x"] or ""), "car_y": str(v["car_y"] or ""), "paymode": v["paymode"],
            "pin_address": v["pin_address"] or "", "first_name": d["first_name"], "last_name": d["last_name"],
            "geo_x": d["geo_x"], "geo_y": d["geo_y"], "valet_zone_id": v["zone_id"], "car_id": v["car_id"]}


def valet_session(st, v):
    z = st.one("select * from zones where id=?", v["zone_id"])
    r = {"result": v["state"], "type": "valet", "state": v["state"], "valet_session_id": str(v["id"]),
         "valet_zone": z["name"], "valet_zone_id": str(z["id"]), "car_id": str(v["car_id"]), "name": z["name"],
         "session_name": "VLT/%05d" % v["id"], "price": str(z["price"]), "inc_price": str(z["inc_price"]),
         "paymode": v["paymode"], "otp": v["otp"], "pin_x": v["pin_x"], "pin_y": v["pin_y"],
         "pin_address1": v["pin_address"] or "", "pin_address2": z["city"], "start_time": v["start_time"] or "",
         "driver1": driver(st, v["driver1"], v)}
    if v["start_time"]:
        r["time_diff"] = hhmm((parse_time(v["end_time"] or stamp()) - parse_time(v["start_time"])).total_seconds(), True)
    if v["driver2"]:
        r["driver2"] = driver(st, v["driver2"], v)
    if v["state"] in ("req_driver", "req_car_back"):
        d = r["driver2" if v["driver2"] else "driver1"]
        r["eta"] = "%d mins" % max(1, round(km(d["geo_x"], d["geo_y"], v["pin_x"], v["pin_y"]) / 20 * 60))
    if v["end_time"]:
        r.update(end_time=v["end_time"], used_time=v["used_time"], calculated_hours=str(v["hours"]), ttl_amt=v["ttl_amt"],
                 service_tax="0", fine="0", convenience_fee="0")
    return r


def zones(st, uid, a):
    out = []
    for z in st.q("select * from zones"):
        total = st.one("select count(*) c from drivers where zone_id=?", z["id"])["c"]
        avl = len([1 for d in st.q("select id from drivers where zone_id=?", z["id"]) if free_driver_is(st, z["id"], d["id"])])
        out.append({"zone_name": z["name"], "city": z["city"], "available_from": z["available_from"],
                    "available_till": z["available_till"], "avl_valets": str(avl), "total_valets": str(total),
                    "price": z["price"], "inc_price": z["inc_price"], "zone_id": z["id"], "geo_x": z["geo_x"],
                    "geo_y": z["geo_y"], "polygon": json.loads(z["polygon"])})
    if a.get("geo_x") and a.get("geo_y"):
        out.sort(key=lambda z: km(float(a["geo_x"]), float(a["geo_y"]), z["geo_x"], z["geo_y"]))
    return out


def free_driver_is(st, zone_id, did):
    return not st.one("select id from valets where (driver1=? and state in ('req_driver','car_picked')) or "
                      "(driver2=? and state in ('req_car_back','re_car_picked'))", did, did)


def req_valet(st, uid, a):
    z = st.one("select * from zones where id=?", int(a.get("valet_zone") or 0))
    car = st.one("select * from cars where id=? and uid=?", int(a.get("car_id") or 0), uid)
    if not z or not car or running(st, uid):
        raise Fail("Valet can't be requested" if z and car else "Unknown valet zone or car")
    d = next((d for d in st.q("select * from drivers where zone_id=? order by id", z["id"]) if free_driver_is(st, z["id"], d["id"])), None)
    if not d:
        raise Fail("No drivers available nearby")
    vid = st.ins("insert into valets(uid, zone_id, car_id, paymode, state, pin_x, pin_y, pin_address, otp, driver1, req_time)"
                 " values(?,?,?,?,'req_driver',?,?,?,?,?,?)", uid, z["id"], car["id"], a.get("paymode") or "Cash",
                 float(a.get("pin_x") or z["geo_x"]), float(a.get("pin_y") or z["geo_y"]), z["name"], new_otp(4), d["id"], stamp())
    v = st.one("select * from valets where id=?", vid)
    return driver(st, d["id"], v)


def my_valet(st, uid, vid, states):
    v = st.one("select * from valets where id=? and uid=?", int(vid or 0), uid)
    if not v or v["state"] not in states:
        raise Fail("No such valet session in this state")
    return v


def request_carback(st, uid, a):
    v = my_valet(st, uid, a.get("valet_session_id"), ("car_parked",))
    d = next((d for d in st.q("select * from drivers where zone_id=? order by id", v["zone_id"]) if free_driver_is(st, v["zone_id"], d["id"])), None)
    if not d:
        raise Fail("No drivers available nearby")
    st.x("update valets set state='req_car_back', driver2=?, pin_x=?, pin_y=? where id=?",
                  d["id"], float(a.get("pin_x") or v["pin_x"]), float(a.get("pin_y") or v["pin_y"]), v["id"])
    return driver(st, d["id"], st.one("select * from valets where id=?", v["id"]))


def cancel_request(st, uid, a):
    v = my_valet(st, uid, a.get("valet_session_id"), ("req_driver", "req_car_back"))
    if v["state"] == "req_driver":
        st.x("update valets set state='cancelled' where id=?", v["id"])
    else:
        st.x("update valets set state='car_parked', driver2=null where id=?", v["id"])
    return True


def rate_valets(st, uid, a):
    v = my_valet(st, uid, a.get("valet_session_id"), ("car_returned",))
    rating, whom = float(a.get("rating") or 0), a.get("rate_whom") or "both"
    st.x("update valets set state='done', rating1=?, rating2=?, comment=? where id=?", rating if whom != "second" else None,
         rating if whom != "first" and v["driver2"] else None, a.get("comment"), v["id"])
    return True


STEPS = {"picked": ("req_driver", "car_picked"), "parked": ("car_picked", "car_parked"),
         "picked_again": ("req_car_back", "re_car_picked"), "returned": ("re_car_picked", "car_returned")}


def driver_step(st, a):
    """The valet driver's app: {"valet_session_id", "step": picked|parked|picked_again|returned, "geo_x", "geo_y"}."""
    v = st.one("select * from valets where id=?", int(a.get("valet_session_id") or 0))
    frm, to = STEPS.get(a.get("step"), (None, None))
    if not v or v["state"] != frm:
        raise Fail("Step %s does not fit this valet session" % a.get("step"))
    did = v["driver2"] if to in ("re_car_picked", "car_returned") else v["driver1"]
    if a.get("geo_x") is not None:
        st.x("update drivers set geo_x=?, geo_y=? where id=?", float(a["geo_x"]), float(a["geo_y"]), did)
    if to == "car_parked":
        st.x("update valets set car_x=(select geo_x from drivers where id=?), car_y=(select geo_y from drivers where id=?) "
             "where id=?", did, did, v["id"])
    st.x("update valets set state=? where id=?", to, v["id"])
    if to == "car_picked":
        st.x("update valets set start_time=? where id=?", stamp(), v["id"])
    if to == "car_returned":
        z, end = st.one("select * from zones where id=?", v["zone_id"]), stamp()
        hours, used, amt = bill(v["start_time"], end, z["price"], z["inc_price"])
        st.x("update valets set end_time=?, ttl_amt=?, used_time=?, hours=? where id=?", end, amt, used, hours, v["id"])
        charge(st, v["uid"], amt, v["paymode"], "Valet " + z["name"])
    return valet_session(st, st.one("select * from valets where id=?", v["id"]))


# ---------------------------------------------------------------- users, cars, tickets
def create_user(st, uid, a):
    phone = a.get("phone")
    if not phone:
        return {"status": False, "status_msg": "Phone number is required"}
    u, otp = st.one("select * from users where login=?", phone), new_otp()
    if u and (u["verified"] or phone == "admin"):
        return {"status": False, "status_msg": "This phone number is already registered"}
    if u:  # signed up before but never confirmed: the sign-up is sent again
        st.x("update users set name=?, email=?, user_img=coalesce(?,user_img), otp=? where id=?",
             a.get("name") or "", a.get("email") or "", a.get("user_img"), otp, u["id"])
    else:
        st.ins("insert into users(login, password, db, name, email, phone, user_img, otp) values(?,?,'park',?,?,?,?,?)",
               phone, secrets.token_hex(8), a.get("name") or "", a.get("email") or "", phone, a.get("user_img"), otp)
    sms(phone, "Talradex OTP: " + otp)
    return {"status": True, "user_name": phone}


def login_user(st, uid, a):
    u = st.one("select * from users where login=? and login!='admin'", a.get("phone") or "")
    if not u:
        return {"available": False, "status_msg": "This phone number is not registered"}
    otp = new_otp()
    st.x("update users set otp=? where id=?", otp, u["id"])
    sms(u["phone"], "Talradex OTP: " + otp)
    return {"available": True}


def validate_user(st, uid, a):
    u = st.one("select * from users where login=? and login!='admin'", a.get("login") or "")
    if not u or not u["otp"] or u["otp"] != a.get("otp"):
        return {"accepted": False}
    st.x("update users set otp=null, verified=1 where id=?", u["id"])
    return {"accepted": True, "password": u["password"], "email": u["email"], "login": u["login"], "name": u["name"]}


def update_user_info(st, uid, a):
    st.x("update users set name=coalesce(?,name), email=coalesce(?,email), user_img=coalesce(?,user_img) where id=?",
                  a.get("name"), a.get("email"), a.get("user_img"), uid)
    return True


def fav_spot(st, uid, a):
    if not st.one("select id from spots where id=?", int(a.get("spot_id") or 0)):
        raise Fail("Spot not found")
    if str(a.get("favourite")).lower() == "true":
        st.x("insert or ignore into favs values(?,?)", uid, int(a["spot_id"]))
    else:
        st.x("delete from favs where uid=? and spot_id=?", uid, int(a["spot_id"]))
    return True


def get_fav_spots(st, uid, a):
    hours = float(a.get("req_hours") or 0)
    return [spot_details(st, s, req_hours=hours, uid=uid) for s in
            st.q("select s.* from spots s join favs f on f.spot_id=s.id where f.uid=? and s.status!='deleted'", uid)]


def create_vehicle(st, uid, a):
    if not a.get("car_no"):
        raise Fail("The car number is required")
    other = st.one("select id from cars where uid=? and upper(license)=upper(?) and id!=?", uid, a["car_no"], int(a.get("car_id") or 0))
    if other:
        raise Fail("This car is already registered")
    if a.get("car_id"):
        if not st.one("select id from cars where id=? and uid=?", int(a["car_id"]), uid):
            raise Fail("Car not found")
        st.x("update cars set model=?, brand=?, color=?, license=? where id=?", a.get("car_model"),
                      a.get("car_brand"), a.get("car_color"), a["car_no"], int(a["car_id"]))
        return {"status": True}
    cid = st.ins("insert into cars(uid, model, brand, color, license) values(?,?,?,?,?)", uid, a.get("car_model"),
                 a.get("car_brand"), a.get("car_color"), a["car_no"])
    return {"status": True, "car_id": str(cid)}


def delete_vehicle(st, uid, a):
    if not st.one("select id from cars where id=? and uid=?", int(a.get("car_id") or 0), uid):
        raise Fail("Car not found")
    st.x("delete from cars where id=?", int(a["car_id"]))
    return {"status": "true"}


def get_all_car(st, uid, a):
    return [{"brand": c["brand"], "color": c["color"], "model": c["model"], "license": c["license"], "car_id": c["id"]}
            for c in st.q("select * from cars where uid=? order by id", uid)]


def get_user_history(st, uid, a):
    out = []
    for b in st.q("select b.*, s.name, s.geo_x, s.geo_y from bookings b join spots s on s.id=b.spot_id where b.uid=? "
                  "and b.end_time is not null and b.start_time is not null", uid):
        out.append({"transaction_date": b["end_time"], "details": b["name"], "start_time": b["start_time"],
                    "end_time": b["end_time"], "duration": b["used_time"], "geo_x": str(b["geo_x"]),
                    "geo_y": str(b["geo_y"]), "type": "debit", "amount": "%.2f" % b["ttl_amt"], "session": str(b["id"])})
    for v in st.q("select v.*, z.name from valets v join zones z on z.id=v.zone_id where v.uid=? and v.end_time is not null", uid):
        out.append({"transaction_date": v["end_time"], "details": "Valet " + v["name"], "start_time": v["start_time"],
                    "end_time": v["end_time"], "duration": v["used_time"], "geo_x": str(v["pin_x"]),
                    "geo_y": str(v["pin_y"]), "type": "debit", "amount": "%.2f" % v["ttl_amt"], "session": "V" + str(v["id"])})
    for t in st.q("select * from txns where uid=? and type='credit' and status='done'", uid):
        out.append({"transaction_date": t["date"], "details": t["details"], "start_time": t["date"], "end_time": t["date"],
                    "duration": "", "geo_x": "0", "geo_y": "0", "type": "credit", "amount": "%.2f" % t["amount"], "session": ""})
    return sorted(out, key=lambda h: h["transaction_date"], reverse=True)


def manually_withdraw(st, uid, a):
    due = st.one("select due from users where id=?", uid)["due"]
    w = st.one("select * from wallets where uid=? and token is not null", uid)
    if due <= 0 or not w or w["balance"] < due:
        return {"status": False}
    st.x("update wallets set balance=balance-? where uid=?", due, uid)
    st.x("update users set due=0 where id=?", uid)
    st.ins("insert into txns(uid, date, details, amount, type, status) values(?,?,'Due paid',?,'debit','done')", uid, stamp(), due)
    return {"status": True}


def get_geocode(st, uid, a):
    words = set(re.findall(r"\w+", (a.get("address") or "").lower()))
    best = max(GEOCODER, key=lambda g: len(words & set(g[0].split())))
    if not words & set(best[0].split()) - {"bangalore"}:
        raise Fail("Address not found")
    return [{"formatted_address": best[0].title(), "geometry": {"location": {"lat": best[1], "lng": best[2]}}}]


def issue_create(st, uid, a):
    iid = st.ins("insert into tickets(uid, subject, description, issue_type, image, session_id, status, date_time)"
                 " values(?,?,?,?,?,?,'open',?)", uid, a.get("subject"), a.get("description") or "", a.get("issue_type"),
                 a.get("image"), a.get("session_id"), stamp())
    return {"issue_id": str(iid)}


def get_issue_history(st, uid, a):
    return [{"date_time": t["date_time"], "description": t["description"], "issue_id": str(t["id"]),
             "status": t["status"], "subject": t["subject"], "response": t["response"] or "false"} for t in st.q("select * from tickets where uid=? order by id desc", uid)]


def user_feedback(st, uid, a):
    st.ins("insert into feedback(uid, rating, feedback, email) values(?,?,?,?)", uid, a.get("rating"), a.get("feedback"), a.get("email"))
    return True


def simple_user_field(col):
    def f(st, uid, a):
        st.x("update users set %s=? where id=?" % col, a.get({"fcm": "gcm_id", "license_img": "license_img"}[col]), uid)
        return "true"
    return f


# ---------------------------------------------------------------- owner's spots
def owned(st, uid, sid):
    s = st.one("select * from spots where id=? and uid=? and status!='deleted'", int(sid or 0), uid)
    if not s:
        raise Fail("Spot not found")
    return s


def create_spot(st, uid, a):
    cols = ["type_of_parking", "address1", "address2", "city", "pin", "notes", "spot_size", "parking_no", "geo_x",
            "geo_y", "available_from", "available_till", "price", "watchman_no"]
    if not a.get("address1") or a.get("geo_x") is None:
        raise Fail("The address and the location are required")
    vals = [a.get(c) if a.get(c) is not None else "" for c in cols]
    vals[cols.index("price")] = float(a.get("price") or 0)
    if a.get("id"):
        s = owned(st, uid, a["id"])
        st.x("update spots set %s where id=?" % ", ".join(c + "=?" for c in cols), *vals, s["id"])
        for url in a.get("urls") or []:
            st.x("delete from images where spot_id=? and id=?", s["id"], int(url.rsplit("/", 1)[-1] or 0))
        sid, result = s["id"], True
    else:
        sid = st.ins("insert into spots(uid, name, type, status, qrcode_in, qrcode_out, inc_price, contact, landmark, total_slots, "
                     + ", ".join(cols) + ") values(?,?,'talradex','avl',?,?,?,?,'',1," + ",".join("?" * len(cols)) + ")",
                     uid, a.get("address1"), "TLX-IN-" + secrets.token_hex(4), "TLX-OUT-" + secrets.token_hex(4),
                     vals[cols.index("price")], a.get("watchman_no") or "", *vals)
        result = sid
    for img in a.get("spot_images") or []:
        st.ins("insert into images(spot_id, data) values(?,?)", sid, img)
    return result


def month_vals(st, s, month, year):
    rows = st.q("select * from bookings where spot_id=? and end_time like ? and state in ('rating','done') order by start_time",
                s["id"], "%04d-%02d-%%" % (year, month))
    secs = sum((parse_time(b["end_time"]) - parse_time(b["start_time"])).total_seconds() for b in rows)
    return {"month_amount": "%.2f" % sum(b["ttl_amt"] for b in rows) if rows else "None", "month_year": "%d,%d" % (month, year),
            "spot_count": str(len(rows)), "total_duration": hhmm(secs),
            "stats": [{"date": b["end_time"][:10], "data": [str(b["id"]), b["start_time"], b["used_time"], "%.2f" % b["ttl_amt"]]}
                      for b in rows]}


def get_spots(st, uid, a):
    out = []
    for s in st.q("select * from spots where uid=? and status!='deleted' order by id", uid):
        rl = st.q("select r.*, u.name from ratings r left join users u on u.id=r.uid where r.spot_id=? order by r.id desc", s["id"])
        out.append({"type_of_parking": s["type_of_parking"], "id": str(s["id"]), "address1": s["address1"],
                    "address2": s["address2"], "city": s["city"], "pin": s["pin"], "notes": s["notes"],
                    "spot_size": s["spot_size"], "status": s["status"], "parking_no": s["parking_no"], "geo_x": s["geo_x"],
                    "geo_y": s["geo_y"], "available_from": s["available_from"], "available_till": s["available_till"],
                    "qrcode_in": s["qrcode_in"], "qrcode_out": s["qrcode_out"], "price": "%g" % s["price"],
                    "rating": round(sum(r["rating"] for r in rl) / len(rl), 1) if rl else 0,
                    "month_vals": month_vals(st, s, now().month, now().year),
                    "rating_list": [{"comment": r["comment"] or "false", "rating": "%.1f" % r["rating"], "user": r["name"] or "",
                                     "date": r["date"]} for r in rl],
                    "urls": image_urls(st, s["id"]), "watchman_no": s["watchman_no"],
                    "schedule_ids": [dict({d: r["days"][i] == "1" for i, d in enumerate(DAYS)}, activated="true", id=str(r["id"]),
                                          start_time=r["start_time"], end_time=r["end_time"])
                                     for r in st.q("select * from schedules where spot_id=? order by id", s["id"])]})
    return out


DAYS = ["monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"]


def get_stats(st, uid, a):
    s = owned(st, uid, a.get("spot_id"))
    m, y = (int(x) for x in (a.get("month_year") or "%d,%d" % (now().month, now().year)).split(","))
    m += {"stats_prev": -1, "stats_next": 1}.get(a.get("stats_type"), 0)
    y, m = y + (m - 1) // 12, (m - 1) % 12 + 1
    return month_vals(st, s, m, y)


def delete_parking(st, uid, a):
    s = owned(st, uid, a.get("spot_id"))
    if busy_slots(st, s["id"]):
        raise Fail("The spot is in use")
    st.x("update spots set status='deleted' where id=?", s["id"])
    return {"status": "true"}


def change_price(st, uid, a):
    s = owned(st, uid, a.get("spot_id"))
    st.x("update spots set price=?, inc_price=? where id=?", float(a.get("price")), float(a.get("price")), s["id"])
    return {"status": "true"}


def update_parking_status(st, uid, a):
    s = owned(st, uid, a.get("spot_id"))
    st.x("update spots set status=?, available_till=coalesce(?, available_till) where id=?",
                  "avl" if a.get("status") == "avl" else "unavailable", a.get("available_till"), s["id"])
    return {"status": "true"}


def create_schedule(st, uid, a):
    s = owned(st, uid, a.get("parking_id"))
    for row in a.get("schedule") or []:
        days = "".join("1" if d else "0" for d in (list(row.get("days") or []) + [False] * 7)[:7])
        sid = int(row.get("schedule_id") or -1)
        if sid != -1 and st.one("select id from schedules where id=? and spot_id=?", sid, s["id"]):
            st.x("update schedules set start_time=?, end_time=?, days=? where id=?", row["from"], row["till"], days, sid)
        else:
            st.ins("insert into schedules(spot_id, start_time, end_time, days) values(?,?,?,?)", s["id"], row["from"], row["till"], days)
    return True


def delete_schedule(st, uid, a):
    s = owned(st, uid, a.get("spot_id"))
    if not st.x("delete from schedules where id=? and spot_id=?", int(a.get("schedule_id") or 0), s["id"]).rowcount:
        raise Fail("Schedule not found")
    return {"status": "true"}


# ---------------------------------------------------------------- wallet (the stand-in's own store)
def wallet_by_token(st, token):
    w = st.one("select * from wallets where token=? and token is not null", token or "")
    if not w:
        raise Fail("Invalid wallet token")
    return w


def paytm_login(st, uid, a):
    if not a.get("phone"):
        raise Fail("The wallet phone number is required")
    otp, state = new_otp(), secrets.token_hex(8)
    st.x("insert or ignore into wallets(uid, balance, cust_id) values(?,0,?)", uid, "CUST%05d" % uid)
    st.x("update wallets set phone=?, email=?, otp=?, state=? where uid=?", a["phone"], a.get("email"), otp, state, uid)
    sms(a["phone"], "%s is your Paytm wallet OTP" % otp)
    return {"status": "SUCCESS", "state": state}


def otp_verify(st, uid, a):
    w = st.one("select * from wallets where state=? and otp=? and uid=?", a.get("state") or "", a.get("otp") or "", uid)
    if not w:
        raise Fail("Wrong OTP")
    token = secrets.token_hex(16)
    st.x("update wallets set token=?, otp=null, state=null where uid=?", token, uid)
    return {"access_token": token, "resourceOwnerId": w["cust_id"]}


def validate_token(st, uid, a):
    w = wallet_by_token(st, a.get("access_token"))
    return {"id": w["cust_id"], "mobile": w["phone"], "email": w["email"]}


def check_balance(st, uid, a):
    return {"STATUS": "ACTIVE", "WALLETBALANCE": wallet_by_token(st, a.get("access_token"))["balance"]}


def add_money(st, uid, a):
    w = wallet_by_token(st, a.get("access_token"))
    amount = float(a.get("txn_amount") or 0)
    if amount <= 0:
        raise Fail("Invalid amount")
    tid = st.ins("insert into txns(uid, date, details, amount, type, status) values(?,?,'Money added',?,'credit','pending')",
                 w["uid"], stamp(), amount)
    order = "TLXADD%06d" % tid
    st.x("update txns set order_id=? where id=?", order, tid)
    return {"ORDER_ID": order, "MID": "TALRAD00000000000001", "CUST_ID": w["cust_id"], "CHANNEL_ID": "WAP",
            "INDUSTRY_TYPE_ID": "Retail", "WEBSITE": "APPSTAGING", "TXN_AMOUNT": "%.2f" % amount,
            "SSOTOKEN": w["token"], "REQUEST_TYPE": "ADD_MONEY"}


def paytm_logout(st, uid, a):
    st.x("update wallets set token=null where token=?", a.get("session_token") or "")
    return True


def pre_auth(st, uid, a):
    w = wallet_by_token(st, a.get("access_token"))
    amount, held = float(a.get("txn_amount") or 0), st.one(
        "select coalesce(sum(amount),0) h from txns where uid=? and status='blocked'", w["uid"])["h"]
    if w["balance"] - held < amount:
        return {"STATUSMESSAGE": "Insufficient balance"}
    tid = st.ins("insert into txns(uid, date, details, amount, type, order_id, status) values(?,?,'Pre-auth',?,'debit',?,'blocked')",
                 w["uid"], stamp(), amount, a.get("order_id"))
    pid = "PA%06d" % tid
    st.x("update txns set preauth_id=? where id=?", pid, tid)
    return {"STATUSMESSAGE": "SUCCESS", "ORDER_ID": a.get("order_id"), "PREAUTH_ID": pid}


def withdraw_capture(st, uid, a):
    w = wallet_by_token(st, a.get("access_token"))
    t = st.one("select * from txns where preauth_id=? and uid=? and status='blocked'", a.get("preauth_id") or "", w["uid"])
    amount = float(a.get("txn_amount") or 0)
    if not t or amount > t["amount"]:
        raise Fail("Unknown pre-auth")
    st.x("update txns set status='done', amount=?, details='Parking' where id=?", amount, t["id"])
    st.x("update wallets set balance=balance-? where uid=?", amount, w["uid"])
    return {"BankTxnId": "", "MBID": "", "OrderId": a.get("order_id"), "ResponseCode": "01", "TxnAmount": "%.2f" % amount,
            "BankName": "WALLET", "MID": "TALRAD00000000000001", "ResponseMessage": "Txn Successful",
            "CustId": w["cust_id"], "Status": "TXN_SUCCESS", "PaymentMode": "PPI", "CheckSum": "", "TxnId": t["preauth_id"]}


METHODS = {
    ("res.users", "create_user"): create_user, ("res.users", "login_user"): login_user,
    ("res.users", "validate_user"): validate_user, ("res.users", "update_user_info"): update_user_info,
    ("res.users", "get_fav_spots"): get_fav_spots, ("res.users", "fav_spot"): fav_spot,
    ("res.users", "post_fcm_token"): simple_user_field("fcm"), ("res.users", "upload_license"): simple_user_field("license_img"),
    ("res.users", "user_feedback"): user_feedback,
    ("need.to.park", "book_spot"): book_spot, ("need.to.park", "cancel_session"): cancel_session,
    ("need.to.park", "get_nearby_spots"): nearby, ("need.to.park", "start_billing"): start_billing,
    ("need.to.park", "stop_billing"): stop_billing, ("need.to.park", "is_session_active"): is_session_active,
    ("need.to.park", "manually_withdraw"): manually_withdraw, ("need.to.park", "get_user_history"): get_user_history,
    ("need.to.park", "get_geocode"): get_geocode,
    ("parking.spot", "create_spot"): create_spot, ("parking.spot", "get_spots"): get_spots,
    ("parking.spot", "get_stats"): get_stats, ("parking.spot", "delete_parking"): delete_parking,
    ("parking.spot", "change_price"): change_price, ("parking.spot", "update_parking_status"): update_parking_status,
    ("parking.schedule", "create_schedule"): create_schedule, ("parking.schedule", "delete_schedule"): delete_schedule,
    ("parking.spot.rating", "add_rating"): add_rating,
    ("vehicle", "create_vehicle"): create_vehicle, ("vehicle", "delete_vehicle"): delete_vehicle,
    ("vehicle", "get_all_car"): get_all_car,
    ("valet.zones", "get_valet_area"): zones, ("valet.session", "req_valet"): req_valet,
    ("valet.session", "request_carback"): request_carback, ("valet.session", "cancel_request"): cancel_request,
    ("valet.session", "rate_valets"): rate_valets,
    ("contact.us", "issue_create"): issue_create, ("contact.us", "get_issue_history"): get_issue_history,
    ("paytm.response", "paytm_login"): paytm_login, ("paytm.response", "otp_verify"): otp_verify,
    ("paytm.response", "validate_token"): validate_token, ("paytm.response", "check_balance"): check_balance,
    ("paytm.response", "add_money"): add_money, ("paytm.response", "paytm_logout"): paytm_logout,
    ("paytm.response", "pre_Auth"): pre_auth, ("paytm.response", "withdraw_capture"): withdraw_capture,
}


def error(rid, code, message, name="odoo.exceptions.UserError"):
    return {"jsonrpc": "2.0", "id": rid, "error": {"code": code, "message": "Odoo Server Error" if code == 200 else
            "Odoo Session Expired", "data": {"name": name, "message": message, "debug": "", "arguments": [message]}}}


class Handler(BaseHTTPRequestHandler):
    store = None
    base = ""

    def reply(self, body, status=200, ctype="application/json", cookie=None):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        if cookie:
            self.send_header("Set-Cookie", "session_id=%s; Path=/; HttpOnly" % cookie)
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        m = re.fullmatch(r"/(spot_image|state)/(\w+)", self.path)
        with lock:
            st = self.store
            if m and m.group(1) == "spot_image":
                img = st.one("select data from images where id=?", int(m.group(2)) if m.group(2).isdigit() else 0)
                return self.reply(base64.b64decode(img["data"]), ctype="image/jpeg") if img else self.reply({}, 404)
            if re.fullmatch(r"/map/point\?lat=[-\d.E]+&lng=[-\d.E]+", self.path):
                return self.reply(base64.b64decode(png((200, 222, 200))), ctype="image/png")
            if m and m.group(2) in re.findall(r"exists (\w+)\(", SCHEMA):
                return self.reply([dict(r) for r in st.q("select * from " + m.group(2))])
        self.reply({}, 404)

    def do_POST(self):
        try:
            req = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        except ValueError:
            return self.reply({}, 400)
        p, rid = req.get("params") or {}, req.get("id")
        cookie = re.search(r"session_id=([\w-]+)", self.headers.get("Cookie") or "")
        with lock:
            st = self.store
            try:
                if self.path == "/web/session/authenticate":
                    u = st.one("select * from users where login=? and password=? and db=?", p.get("login"), p.get("password"), p.get("db"))
                    sid = secrets.token_hex(20)
                    st.ins("insert into sessions values(?,?)", sid, u["id"] if u else None)
                    st.db.commit()
                    ctx = {"lang": "en_US", "tz": False, "uid": u["id"] if u else False}
                    return self.reply({"jsonrpc": "2.0", "id": rid, "result": {
                        "username": p.get("login"), "user_context": ctx, "uid": ctx["uid"], "db": p.get("db"),
                        "company_id": 1, "session_id": sid}}, cookie=sid)
                if self.path == "/driver/step":
                    r = {"result": driver_step(st, req)}
                elif self.path.startswith("/web/dataset/call_kw"):
                    s = cookie and st.one("select uid from sessions where sid=?", cookie.group(1))
                    if not s or s["uid"] is None:
                        return self.reply(error(rid, 100, "Session expired", "odoo.http.SessionExpiredException"))
                    f = METHODS.get((p.get("model"), p.get("method")))
                    if not f:
                        raise Fail("Method %s.%s does not exist" % (p.get("model"), p.get("method")))
                    args = p.get("args") or ["{}"]
                    r = {"jsonrpc": "2.0", "id": rid, "result": f(st, s["uid"], parse_arg(args[0]) if isinstance(args[0], str) else args[0])}
                else:
                    return self.reply({}, 404)
                st.db.commit()
                self.reply(r)
            except Exception as e:
                st.db.rollback()
                sys.stderr.write("call failed: %r\n" % e)
                self.reply(error(rid, 200, str(e) if isinstance(e, Fail) else "%s: %s" % (type(e).__name__, e)),
                           400 if self.path == "/driver/step" else 200)

    def log_message(self, fmt, *args):
        sys.stderr.write("%s\n" % (fmt % args))


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8069
    path = sys.argv[2] if len(sys.argv) > 2 else tempfile.mkstemp(suffix=".sqlite")[1]
    Handler.store, Handler.base = Store(path), "http://127.0.0.1:%d" % port
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("Odoo stand-in listening on 127.0.0.1:%d, store %s" % (port, path), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
