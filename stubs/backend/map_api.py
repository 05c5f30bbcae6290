"""Replaces the backend's map files: the tile packages of the map regions (map_region.tiles_url,
in the form XomoAPI.map_uri builds: <server_root>api.phpdata/stories/<cid>/<pid>/Tiles/<name>.zip,
fetched by MapTileDownloader) and the venue pictures (venue.picture_url: /venues/pictures/<name>.png).

What it serves comes from map.json beside this module:
  "tile_packages": {"<cid>/<pid>/<name>": {"south", "west", "north", "east", "zooms": [..], "colour"}}
      a zip with one folder <name>/ holding a {zoom}/{x}/{y}.png tile (256x256, the colour) for
      every tile of the box at each zoom, the layout MapOverlaysUtils reads after FileUtil.unzip
  "pictures": {"<name>": {"width", "height", "colour"}}
The PNGs and zips are made once, when the server starts.
"""

import io
import json
import math
import os
import sys
import zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
TILES_PREFIX = "/api.phpdata/stories/"
PICTURES_PREFIX = "/venues/pictures/"
TILE_SIZE = 256


def _response(*args, **kwargs):
    return sys.modules["__main__"].Response(*args, **kwargs)


def tile_xy(lat, lng, zoom):
    """The slippy-map tile (x, y) holding the point."""
    n = 2 ** zoom
    x = int((lng + 180.0) / 360.0 * n)
    s = math.sin(math.radians(lat))
    y = int((0.5 - math.log((1 + s) / (1 - s)) / (4 * math.pi)) * n)
    return x, y


def tile_package(name, spec):
    tile = sys.modules["__main__"].png(TILE_SIZE, TILE_SIZE, spec["colour"])
    out = io.BytesIO()
    with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
        for zoom in spec["zooms"]:
            x0, y0 = tile_xy(spec["north"], spec["west"], zoom)
            x1, y1 = tile_xy(spec["south"], spec["east"], zoom)
            for x in range(x0, x1 + 1):
                for y in range(y0, y1 + 1):
                    z.writestr("%s/%d/%d/%d.png" % (name, zoom, x, y), tile)
    return out.getvalue()


def load(path=os.path.join(HERE, "map.json")):
    with open(path, encoding="utf-8") as f:
        data = json.load(f)
    packages = {}
    for key, spec in data.get("tile_packages", {}).items():
        packages[key + ".zip"] = tile_package(key.rsplit("/", 1)[-1], spec)
    pictures = {name + ".png": sys.modules["__main__"].png(p["width"], p["height"], p["colour"])
                for name, p in data.get("pictures", {}).items()}
    return packages, pictures


PACKAGES, PICTURES = {}, {}


def tiles(backend, path, query, request):
    # <cid>/<pid>/Tiles/<name>.zip
    parts = path[len(TILES_PREFIX):].split("/")
    if len(parts) != 4 or parts[2] != "Tiles":
        return _response(404, "not found\n")
    body = PACKAGES.get("%s/%s/%s" % (parts[0], parts[1], parts[3]))
    if body is None:
        return _response(404, "no such tile package\n")
    return _response(200, body, "application/zip")


def pictures(backend, path, query, request):
    body = PICTURES.get(path[len(PICTURES_PREFIX):])
    if body is None:
        return _response(404, "no such picture\n")
    return _response(200, body, "image/png")


def register(methods, paths):
    packages, pics = load()
    PACKAGES.update(packages)
    PICTURES.update(pics)
    paths[TILES_PREFIX] = tiles
    paths[PICTURES_PREFIX] = pictures
