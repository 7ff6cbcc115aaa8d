#!/usr/bin/env python3
"""Stand-in for the app's own HTTP server (which can't be had here): serves stubs/data.json and stubs/gallery/."""
import errno, json, mimetypes, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
GALLERY = os.path.join(HERE, "gallery")
EVENTS = []
ART_KEYS = ("id", "codigo", "categoria", "imagen", "tipo", "stock", "handupStock",
            "stockMin", "precio", "handupAuto", "repStock", "ext")


def load():
    with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
        return json.load(f)


def articles(d, q, advanced):
    s = q.get("search", "").casefold()
    lst = lambda k: [x for x in q.get(k, "").split(",") if x]
    usos, tipos, lineas = lst("usos"), lst("tipos"), lst("lineas")
    designs = {x["id"]: x for x in d["disenos"]}
    out = []
    for a in d["articulos"]:
        ds = designs[a["diseno"]]
        if s and s not in a["codigo"].casefold() and s not in ds["diseno"].casefold():
            continue
        if advanced and ((usos and ds["uso"] not in usos) or (tipos and ds["tipo"] not in tipos)
                         or (lineas and ds["linea"] not in lineas)
                         or ("1" in q.get("impDir", "") and not ds["importacionDirecta"])
                         or ("1" in q.get("nuevos", "") and not ds["nuevo"])):
            continue
        r = {k: a[k] for k in ART_KEYS}
        r["diseno"] = {k: ds[k] for k in ("id", "diseno", "nuevo", "importacionDirecta")}
        out.append(r)
    return out


class H(BaseHTTPRequestHandler):
    def send(self, code, body, ctype="text/plain; charset=utf-8"):
        if isinstance(body, str):
            body = body.encode("utf-8")
        elif not isinstance(body, bytes):
            body, ctype = json.dumps(body, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8"
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        u = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query, keep_blank_values=True, encoding="utf-8").items()}
        p = u.path.rstrip("/") or "/"
        if p.startswith("/gallery/"):
            return self.gallery(p[len("/gallery/"):])
        d = load()
        if p == "/catalogo":
            return self.send(200, articles(d, q, False))
        if p == "/catalogo/avanzado":
            return self.send(200, articles(d, q, True))
        if p == "/version":
            return self.send(200, d["version"])
        if p == "/coleccion/titulo":
            return self.send(200, d["titulo"])
        if p in ("/cuentas", "/coleccion", "/publicaciones", "/videos"):
            return self.send(200, d[p[1:]])
        if p == "/login":
            for user in d["usuarios"]:
                if user["codigo"] == q.get("codigo") and user["clave"] == q.get("clave"):
                    pub = {k: v for k, v in user.items() if k not in ("clave", "colaborador")}
                    return self.send(200, {"user": pub, "colaborador": user["colaborador"]})
            return self.send(401, "invalid credentials")
        if p == "/evento":
            ev = (q.get("codigo", ""), q.get("tipo", ""))
            EVENTS.append(ev)
            print("evento codigo=%s tipo=%s" % ev, flush=True)
            return self.send(200, "ok")
        self.send(404, "not found")

    def gallery(self, rest):
        parts = [unquote(x) for x in rest.split("/")]
        bad = len(parts) != 2 or any(x in ("", ".", "..") or "/" in x or "\\" in x or "\0" in x for x in parts)
        f = os.path.realpath(os.path.join(GALLERY, *parts)) if not bad else ""
        if bad or not f.startswith(os.path.realpath(GALLERY) + os.sep) or not os.path.isfile(f):
            return self.send(404, "not found")
        with open(f, "rb") as fh:
            data = fh.read()
        self.send(200, data, mimetypes.guess_type(f)[0] or "application/octet-stream")

    def log_message(self, *a):
        pass


def main():
    host, port = os.environ.get("STUB_HOST", "127.0.0.1"), int(os.environ.get("STUB_PORT", "8082"))
    try:
        srv = ThreadingHTTPServer((host, port), H)
    except OSError as e:
        if e.errno == errno.EADDRINUSE:
            print("stub server: %s:%d already in use, assuming another instance serves it" % (host, port), flush=True)
            sys.exit(0)
        raise
    print("stub server on http://%s:%d/" % (host, port), flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
