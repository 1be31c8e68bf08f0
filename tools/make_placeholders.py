#!/usr/bin/env python3
"""Writes the placeholder PNGs that stand in for the game's missing art, each of the size the code draws
it at scale 1: blank (fully transparent) images, and for the match-three board (MatchBoard draws the
registry's animations 875..882) plain coloured squares and rings so that the board can be played.
Run from the repository root: python3 tools/make_placeholders.py"""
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


# the match-three board's strips (AnimationRegistry.getAnimation: /anim/<id>.png), cells stacked top to bottom
GEM_COLORS = [(220, 40, 40), (40, 160, 40), (40, 80, 220), (230, 200, 30), (160, 60, 200), (240, 130, 20),
              (30, 190, 200), (240, 240, 240)]


def gems(size):
    """One cell a tile kind: a filled square in the kind's colour with a dark edge."""
    def pixel(x, y):
        kind, cy = divmod(y, size)
        if x in (0, size - 1) or cy in (0, size - 1):
            return (0, 0, 0, 0)
        if x in (1, size - 2) or cy in (1, size - 2):
            return (30, 30, 30, 255)
        return GEM_COLORS[kind % len(GEM_COLORS)] + (255,)
    return size, size * len(GEM_COLORS), pixel


def rings(size, cells, colors):
    """cells cells of a ring (the cursor, the turn marker), one colour each."""
    def pixel(x, y):
        cell, cy = divmod(y, size)
        edge = min(x, cy, size - 1 - x, size - 1 - cy)
        return colors[cell % len(colors)] + (255,) if edge < max(2, size // 12) else (0, 0, 0, 0)
    return size, size * cells, pixel


def dots(size, cells, color):
    """cells cells of a dot growing from the centre (a sparkle, a badge)."""
    def pixel(x, y):
        cell, cy = divmod(y, size)
        r = (cell + 1) * size // (2 * cells)
        dx, dy = x - size // 2, cy - size // 2
        return color + (255,) if dx * dx + dy * dy <= r * r else (0, 0, 0, 0)
    return size, size * cells, pixel


DRAWN = {
    "anim/875.png": gems(24),           # tiles, wide screens (24 px)
    "anim/876.png": gems(16),           # tiles and score popups, small screens (16 px)
    "anim/878.png": rings(24, 2, [(255, 255, 255), (255, 230, 0)]),  # selected tile, wide screens
    "anim/879.png": rings(16, 2, [(255, 255, 255), (255, 230, 0)]),  # selected tile, small screens
    "anim/881.png": rings(48, 2, [(255, 255, 255), (200, 200, 200)]),  # whose turn
    "anim/882.png": rings(48, 2, [(255, 230, 0), (255, 160, 0)]),    # whose turn, special ready
    "anim/877.png": dots(16, 4, (255, 255, 200)),  # removed-tile sparkle
    "anim/880.png": dots(16, 1, (255, 200, 0)),    # bonus turn badge
}


def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)


def png(width, height, pixel=None):
    if pixel is None:
        rows = b"".join(b"\x00" + b"\x00\x00\x00\x00" * width for _ in range(height))
    else:
        rows = b"".join(b"\x00" + b"".join(bytes(pixel(x, y)) for x in range(width)) for y in range(height))
    header = struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(rows, 9))
            + chunk(b"IEND", b""))


def write(path, data):
    full = os.path.join(RES, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, "wb") as out:
        out.write(data)


for path, (w, h) in sorted(IMAGES.items()):
    write(path, png(w, h))
    print(path, w, h)
for path, (w, h, pixel) in sorted(DRAWN.items()):
    write(path, png(w, h, pixel))
    print(path, w, h)
