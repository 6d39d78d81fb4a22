#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources (run from the project root).

Every image is a blank placeholder: a plain block of one colour, sized for where the game
draws it. The byte layouts are the readers' own: app.io.ImageLoader (SEPNG24 packs and sepng
images), app.zenbeno.SeuiFrame (SEUI), TableLoader (SEROLE), and the formats of app.core.Hud,
app.core.Camera, app.lib.item.data, app.lib.store, engine.data.map and core.sys.script,
described beside the code that writes them below. Multi-byte values are little-endian.
"""
import os
import struct
import zlib

OUT = os.path.join('src', 'main', 'resources')


def write(path, data):
    full = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


def png(w, h, rgba):
    """A w by h PNG of one RGBA colour."""
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)
    row = b'\0' + bytes(rgba) * w
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b''))


def sepng(w, h, rgba):
    """The "sepng" wrapper of ImageLoader.loadImage: header length 0, then the whole PNG as data."""
    data = png(w, h, rgba)
    return b'sepng\n' + struct.pack('<ii', 0, len(data)) + data


def varint(v):
    """ResourceReader.readVarInt: one byte below 128, else low 7 bits and the rest (values >= 256)."""
    if 0 <= v < 128:
        return bytes([v])
    if -128 <= v < 0:
        return bytes([v & 255, 0])
    if v < 256:
        return bytes([v, 1])
    assert v < 32768 and (v >> 7) > 1
    return bytes([(v & 127) | 128, v >> 7])


def varstr(s):
    b = s.encode('utf-8')
    return varint(len(b)) + b


def s16(v):
    return struct.pack('<h', v)


def s32(v):
    return struct.pack('<i', v)


# ---------------------------------------------------------------- logo and title (LogoScreen, MainScreen)

def logo():
    sizes = {0: (240, 200), 1: (12, 12), 2: (12, 12), 3: (48, 48), 4: (48, 48), 5: (48, 48), 6: (48, 48),
             7: (48, 48), 8: (160, 16), 9: (50, 4), 10: (30, 14), 11: (30, 14)}
    for i, (w, h) in sizes.items():
        write('/logo/%d.png' % i, png(w, h, (40 + i * 12, 60, 90, 255)))
    write('/logo/GameLogo.png', png(160, 60, (90, 90, 140, 255)))
    write('/logo/SPLogo.png', png(100, 30, (70, 110, 70, 255)))
    write('/logo/CPLogo.png', png(100, 30, (110, 70, 70, 255)))
    write('/logo/back.png', png(200, 150, (30, 30, 60, 255)))
    # One quiet tune: a standard MIDI file, format 0, four notes.
    events = b''
    for note in (60, 64, 67, 72):
        events += b'\x00\x90' + bytes([note, 64]) + b'\x60\x80' + bytes([note, 0])
    events += b'\x00\xff\x2f\x00'
    write('/logo/sound1.mid', b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(events)) + events)
    write('/img/menu.dat', sepng(240, 320, (20, 30, 60, 255)))
    write('/img/main2.dat', sepng(240, 30, (60, 60, 90, 255)))
    write('/img/sound_0.dat', sepng(80, 20, (80, 80, 80, 255)))
    write('/img/sound_1.dat', sepng(80, 20, (120, 120, 120, 255)))
    write('/img/sphinx.dat', sepng(100, 100, (50, 50, 50, 255)))


# ---------------------------------------------------------------- UI images (/da/ui.dat, SEPNG24)

ITEM_ICONS = 60  # items draw ui image ITEM_ICONS + id (item column 4)


def ui_image(i):
    """(width, height, (r, g, b, a)) of ui image i, by what the screens draw there."""
    digit = (5, 7, (230, 230, 230, 255))
    if i <= 9 or 28 <= i <= 37 or 48 <= i <= 58 or 244 <= i <= 253:
        return digit
    if 234 <= i <= 243:
        return (9, 12, (230, 60, 60, 255))      # big damage digits
    table = {11: (2, 2, (230, 230, 230, 255)), 27: (6, 6, (240, 200, 40, 255)), 40: (8, 10, (240, 200, 40, 255)),
             41: (8, 10, (240, 200, 40, 255)), 42: (6, 6, (250, 250, 250, 255)), 43: (27, 15, (90, 90, 120, 255)),
             44: (27, 15, (90, 90, 120, 255)), 45: (27, 15, (60, 140, 60, 255)), 46: (27, 15, (140, 60, 60, 255)),
             47: (32, 32, (25, 35, 55, 255)), 59: (5, 7, (230, 230, 230, 255)), 160: (12, 12, (120, 120, 120, 255)),
             173: (8, 8, (250, 250, 250, 255))}
    if i in table:
        return table[i]
    if 116 <= i <= 119:
        return (14, 14, (100 + (i - 116) * 30, 100, 160, 255))
    if 157 <= i <= 159:
        return (12, 12, (60 + (i - 157) * 60, 160, 60, 255))
    if 163 <= i <= 166:
        return (6, 6, (240, 120, 40, 255))
    if 174 <= i <= 193:
        return (7, 7, (240, 240, 120, 255))
    if 209 <= i <= 211:
        return (40, 16, (80, 80, 140, 255))
    if ITEM_ICONS <= i < ITEM_ICONS + 40:
        return (12, 12, (100 + (i * 37) % 150, 90 + (i * 53) % 150, 120, 255))
    return (4, 4, (128, 128, 128, 255))


def ui_pack():
    out = varstr('SEPNG24') + s16(254)
    for i in range(254):
        w, h, (r, g, b, a) = ui_image(i)
        out += bytes([w, h]) + bytes([b, g, r, a]) * (w * h)   # pixel bytes B, G, R, A
    write('/da/ui.dat', out)


# ---------------------------------------------------------------- UI skin (/uijava.bin, SEUI)

# Frames: 0 panel, 1 button, 2 highlight (edge only), 3 bar. Each tap below draws one frame.
TAPS = {0: (3, 168, 22), 1: (1, 20, 20), 2: (1, 20, 20), 3: (1, 20, 20), 4: (1, 20, 20), 5: (1, 20, 20),
        6: (1, 80, 30), 7: (2, 80, 30), 16: (0, 176, 200), 19: (0, 176, 200), 20: (3, 176, 160),
        22: (3, 176, 110), 23: (3, 176, 160), 24: (3, 176, 110), 25: (3, 176, 120), 26: (3, 176, 130),
        27: (3, 176, 110), 28: (0, 176, 168), 29: (0, 176, 200), 30: (0, 176, 32), 36: (3, 176, 110),
        37: (0, 64, 80), 43: (0, 176, 200), 44: (0, 176, 70), 45: (0, 176, 200), 46: (0, 240, 60),
        47: (3, 176, 90), 48: (3, 176, 140), 49: (0, 176, 168), 50: (0, 176, 200), 52: (0, 64, 80),
        55: (3, 52, 50), 56: (3, 52, 50), 57: (0, 176, 70), 58: (3, 176, 110), 59: (3, 176, 110),
        60: (3, 176, 110)}


def seui():
    palette = [(200, 200, 230), (240, 200, 40), (120, 120, 160)]
    out = varstr('SEUI') + s16(10000) + bytes([len(palette)])
    for rgb in palette:
        out += bytes(rgb)
    # frame: corners empty, colour edges (inset 1, one palette colour), colour centre or none
    frames = [(0, (20, 30, 70)), (2, (70, 70, 100)), (1, None), (2, (35, 45, 80))]
    out += bytes([len(frames)])
    for edge, centre in frames:
        for j in range(9):
            if j in (0, 2, 6, 8):
                out += b'\0'
            elif j == 4:
                out += b'\0' if centre is None else bytes([2, 1, 1, 1, 1]) + bytes(centre)
            else:
                out += bytes([2, 1, 1, edge])
    out += b'\0'   # no pro-frames
    out += bytes([61])
    for t in range(61):
        if t in TAPS:
            frame, w, h = TAPS[t]
            out += bytes([1]) + b''.join(s16(v) for v in (1, frame, 0, 0, w, h))
        else:
            out += b'\0'
    out += b'\0'   # no tab pages
    write('/uijava.bin', out)


if __name__ == '__main__':
    logo()
    ui_pack()
    seui()
