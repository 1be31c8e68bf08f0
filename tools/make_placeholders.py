#!/usr/bin/env python3
"""Writes the blank (fully transparent) placeholder PNGs that stand in for the game's missing art,
each of the size the code draws it at scale 1. Run from the repository root:
python3 tools/make_placeholders.py"""
import os
import struct
import zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")

# path under src/main/resources: (width, height) -- who loads it
IMAGES = {
    "main/tp.png": (8, 8),              # StageScreen: ResourceLoader "main" pack, the entry cursor
    "match/st.png": (11, 11 * 11),      # MatchBoard: SpriteSheet.load("st", 11, 11), frames 0..10
    "fishing/cucphao.png": (8, 8),      # MiniGameScreen: the float on the fishing line
    "fishing/ca.png": (14, 14 * 4),     # MiniGameScreen: SpriteSheet.load("ca", 14, 14), the bite
    "race/popup/tile0.png": (20, 20 * 8),  # ListPopup: the 8 frame tiles of its list, 20x20
    "ui/section.png": (8, 8),           # SelectionMenu.titleFont: StageScreen's section marker
    "ui/drag.png": (16, 16),            # SelectionMenu.textFont: ItemRowScreen's drag arrows
    "ui/menu.png": (24, 24 * 24),       # ScrollableMenu.font: menu icons 0..23, one column
    "ui/busy.png": (16, 16 * 8),        # ItemPopup.font: the 8 frames of the wait spinner
    "ui/button.png": (16, 16 * 2),      # MapConfig.buttonSprite: frames 0..1
}


def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)


def blank_png(width, height):
    rows = b"".join(b"\x00" + b"\x00\x00\x00\x00" * width for _ in range(height))
    header = struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(rows, 9))
            + chunk(b"IEND", b""))


for path, (w, h) in sorted(IMAGES.items()):
    full = os.path.join(RES, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, "wb") as out:
        out.write(blank_png(w, h))
    print(path, w, h)
