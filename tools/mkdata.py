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



# ---------------------------------------------------------------- sprite banks (/spr/*.bin, app.core.Hud)

class Bank:
    """frames: (w, h, ox, oy, body (x, y, w, h), hit (x, y, w, h), rgb); animations: (loop, steps),
    a step being (frame, ticks, dx, dy)."""

    def __init__(self, size, ox, oy, body, rgb, count):
        self.frames = [(size[0], size[1], ox, oy, body, (0, 0, 0, 0), rgb) for _ in range(count)]
        self.anims = {}

    def frame(self, i, size=None, offset=None, body=None, hit=None, rgb=None):
        w, h, ox, oy, b, t, c = self.frames[i]
        if size:
            w, h = size
        if offset:
            ox, oy = offset
        self.frames[i] = (w, h, ox, oy, body or b, hit or t, rgb or c)

    def anim(self, i, frames, ticks=1, dx=0, dy=0, loop=True):
        self.anims[i] = (loop, [(f, ticks, dx, dy) for f in frames])

    def data(self):
        out = varstr('SESPR') + struct.pack('<H', len(self.frames))
        for w, h, ox, oy, body, hit, rgb in self.frames:
            out += bytes([w, h, ox & 255, oy & 255, body[0] & 255, body[1] & 255, body[2], body[3],
                          hit[0] & 255, hit[1] & 255, hit[2], hit[3]]) + bytes(rgb)
        count = max(self.anims) + 1
        out += struct.pack('<H', count)
        for i in range(count):
            loop, steps = self.anims.get(i, (True, [(0, 1, 0, 0)]))
            out += bytes([1 if loop else 0, len(steps)])
            for f, ticks, dx, dy in steps:
                out += struct.pack('<Hb', f, ticks)[:3] + bytes([dx & 255, dy & 255])
        return out


def four_way(bank, first, frames, ticks=1, speed=0, loop=True, rest=0):
    """Animations first (up), first + 1 (down) and first + 2 (side, drawn facing right); an attack
    ends with rest ticks of frame 0, a pause in which it fires nothing."""
    bank.anim(first, frames, ticks, 0, -speed, loop)
    bank.anim(first + 1, frames, ticks, 0, speed, loop)
    bank.anim(first + 2, frames, ticks, speed, 0, loop)
    if rest:
        for a in range(first, first + 3):
            bank.anims[a][1].append((0, rest, 0, 0))


def hero_bank():
    """Bank 0. Action a (0..14: idle, walk, auto-gun, cannon, hit, each for weapons 0..2) facing d
    (0 up, 1 down, 2 side) is animation a * 3 + d."""
    b = Bank((24, 32), -12, -30, (-10, -24, 20, 24), (60, 90, 170), 107)
    for f in range(45, 81):
        b.frame(f, rgb=(120, 150, 230))
    b.frame(106, size=(4, 8), offset=(0, 0), rgb=(240, 220, 90))
    for w in range(3):
        for d in range(3):
            b.anim(w * 3 + d, [w * 3 + d], 8)
            b.anim((3 + w) * 3 + d, [9 + w * 6 + d * 2, 10 + w * 6 + d * 2], 2)
            b.anim((6 + w) * 3 + d, [(33, 27, 39)[d] + k for k in range(6)], 1)
            b.anim((12 + w) * 3 + d, [81 + w * 3 + d], 3, loop=False)
        for d, block in enumerate((57, 45, 69)):
            # cannon: weapon 0 fires one shell on its first frame, weapon 1 draws a beam on frames
            # 4..7 of the block, weapon 2 fires three shells on frame 8
            first = block + (0, 4, 8)[w]
            steps = [(first + k, 2, 0, 0) for k in range(4)]
            b.anims[(9 + w) * 3 + d] = (False, steps)
    return b


def effect_bank():
    """Bank 12, "tx": the shots and effects of the effects pool."""
    b = Bank((6, 6), -3, -3, (-2, -2, 4, 4), (250, 230, 120), 12)
    shot = (-3, -3, 6, 6)
    b.frame(1, size=(4, 8), offset=(-2, -4), hit=shot, rgb=(250, 120, 60))
    b.frame(2, size=(8, 4), offset=(-4, -2), hit=shot, rgb=(250, 120, 60))
    b.frame(3, size=(24, 24), offset=(-12, -12), body=(0, 0, 0, 0), rgb=(250, 160, 40))
    b.frame(4, size=(16, 16), offset=(-8, -8), body=(-8, -8, 16, 16), rgb=(240, 60, 60))
    b.frame(5, size=(32, 32), offset=(-16, -40), body=(0, 0, 0, 0), rgb=(120, 200, 250))
    b.frame(6, size=(6, 12), offset=(-3, -6), body=(-3, -6, 6, 12), hit=(-3, -6, 6, 12), rgb=(200, 200, 200))
    b.frame(7, size=(3, 3), offset=(-1, -1), hit=shot, rgb=(255, 255, 255))
    b.frame(8, size=(10, 10), offset=(-5, -5), body=(-5, -5, 10, 10), hit=(-5, -5, 10, 10), rgb=(250, 90, 30))
    b.frame(9, size=(32, 32), offset=(-16, -16), body=(0, 0, 0, 0), rgb=(250, 200, 60))
    b.frame(10, size=(12, 12), offset=(-6, -6), hit=(-6, -6, 12, 12), rgb=(120, 250, 250))
    b.anim(0, [5])                                            # repair, above the hero
    for a, dx, dy in ((1, -4, -4), (3, 4, -4), (5, -4, -4), (7, 4, -4)):
        b.anim(a, [10])                                       # field-wave sparks (moved by the pool)
    for a in (9, 10, 11):
        b.anim(a, [9, 3, 9, 3], 2, loop=False)                # explosions
    b.anim(12, [0, 0], 1, loop=False)                         # beam tip
    b.anim(13, [3, 0, 3], 1, loop=False)                      # shell impact
    b.anim(14, [3, 3, 0], 1, loop=False)                      # small explosion
    for a in (15, 16, 17):
        b.anim(a, [6], 1, 0, -10)                             # bomb missiles rising
    b.anim(18, [5])                                           # shield
    b.anim(19, [5])                                           # energy core
    b.anim(20, [0, 0], 1, loop=False)                         # hit spark
    b.anim(21, [3, 0, 3], 1, loop=False)                      # impact
    four_way(b, 22, [1], 1, 6)                                # unit shots
    b.anim(24, [2], 1, 6, 0)
    four_way(b, 25, [1], 1, 7)
    b.anim(27, [2], 1, 7, 0)
    four_way(b, 28, [6], 1, 6)                                # shells: rise, fall, fly
    four_way(b, 31, [1], 1, 6)
    b.anim(33, [2], 1, 6, 0)
    b.anim(34, [6], 1, 0, -8)                                 # air strike rising
    b.anim(35, [6], 1, 0, 10)                                 # air strike falling
    b.anim(36, [4])                                           # its target marker
    b.anim(37, [8] * 8, 2, 0, -5, loop=False)                 # flames
    b.anim(38, [8] * 8, 2, 0, 5, loop=False)
    b.anim(39, [8] * 8, 2, 5, 0, loop=False)
    for base in (45, 62):                                     # hero shells, then the auto-gun's bullets
        frame = 1 if base == 45 else 7
        speed = 12 if base == 45 else 14
        b.anim(base, [frame], 1, 0, -speed)
        b.anim(base + 1, [frame], 1, 0, speed)
        b.anim(base + 2, [2 if base == 45 else 7], 1, speed, 0)
    for base in (48, 55):                                     # triple shells and their second look
        b.anim(base, [1], 1, 0, -10)
        b.anim(base + 1, [1], 1, 0, 10)
        b.anim(base + 2, [2], 1, 10, 0)
        b.anim(base + 3, [1], 1, 6, -10)
        b.anim(base + 4, [1], 1, 6, 10)
        b.anim(base + 5, [2], 1, 10, -6)
        b.anim(base + 6, [2], 1, 10, 6)
    return b


def goods_bank():
    """Bank 10, "goods": the pickups (gold 4, energy and core 3, alloy 5, catalyst 30)."""
    b = Bank((12, 12), -6, -6, (-8, -8, 16, 16), (230, 200, 60), 83)
    for first, rgb in ((0, (240, 210, 40)), (11, (90, 220, 250)), (27, (200, 200, 220)), (76, (150, 240, 120))):
        for k in range(7):
            b.frame(first + k, rgb=rgb)
    b.anim(3, range(11, 18), 2)
    b.anim(4, range(0, 7), 2)
    b.anim(5, range(27, 34), 2)
    b.anim(30, range(76, 83), 2)
    return b


REST = 16


def unit_bank():
    """Bank 1: every unit's animations; the state animations are the roles' zones below."""
    b = Bank((24, 28), -12, -26, (-11, -22, 22, 22), (170, 80, 80), 60)
    b.frame(12, hit=(0, 0, 1, 1))                   # a grab boss's hold frame: it spawns the hold's spark
    for f in range(50, 54):
        b.frame(f, size=(14, 14), offset=(-7, -7), body=(-6, -6, 12, 12), hit=(-7, -7, 14, 14), rgb=(220, 120, 220))
    for f, rgb in ((54, (90, 200, 90)), (55, (200, 60, 60)), (56, (140, 120, 90)), (57, (160, 120, 70)), (58, (110, 110, 130))):
        b.frame(f, size=(24, 24), offset=(-12, -12), body=(-12, -12, 24, 24), rgb=rgb)
    b.anim(6, [50], 1, 0, 6)                        # a grab boss's grabber, flying down
    b.anim(7, [51])                                 # the grabber on the hero
    b.anim(8, [52])                                 # the hold
    b.anim(9, [53])                                 # the hold's spark
    # kamikaze (type 2)
    four_way(b, 10, [0], 8)
    four_way(b, 13, [1, 2], 2, 3)
    four_way(b, 16, [3, 4, 3, 4], 2, loop=False)
    # gunner (type 3 sub 0): states 2, 3, 4 fire on frames 6/17/28, 8/19/30, 10/21/32; every
    # shooting unit pauses REST ticks after a burst, so the hero can step out of its line
    four_way(b, 20, [0], 8)
    four_way(b, 23, [1, 2], 2, 2)
    four_way(b, 26, [5, 6, 7, 16, 17, 18, 27, 28, 29], loop=False, rest=REST)
    four_way(b, 29, [7, 8, 9, 18, 19, 20, 29, 30, 31], loop=False, rest=REST)
    four_way(b, 32, [9, 10, 11, 20, 21, 22, 31, 32, 33], loop=False, rest=REST)
    # turret (type 5 sub 0): fires on frames 4, 8, 12 of state 1
    four_way(b, 40, [0], 8)
    for a in (43, 44, 45):
        b.anims[a] = (False, [(f, 1 if f in (4, 8, 12) else 2, 0, 0) for f in (3, 4, 5, 7, 8, 9, 11, 12, 13)] + [(0, REST, 0, 0)])
    # trooper (type 4 sub 0): fires on frames 9, 10, 11 of state 2
    four_way(b, 50, [0], 8)
    four_way(b, 53, [1, 2], 2, 2)
    four_way(b, 56, [8, 9, 10, 11, 12], loop=False, rest=REST)
    # beam boss (type 8 sub 1): beams on frames 33, 34 (state 3), flames on 35 (4), volleys on 39..45 (5)
    four_way(b, 60, [0], 8)
    four_way(b, 63, [1, 2], 2)
    for a in (63, 64, 65):
        b.anims[a] = (True, [(1, 2, 2, 0), (2, 2, 2, 0)])
    four_way(b, 66, [1, 2], 2)
    for a in (66, 67, 68):
        b.anims[a] = (True, [(1, 2, -2, 0), (2, 2, -2, 0)])
    four_way(b, 69, [31, 33, 33, 34, 34, 31], rest=REST)
    four_way(b, 72, [36, 35, 36], 2, loop=False, rest=REST)
    four_way(b, 75, [38, 39, 40, 41, 42, 43, 44, 45, 46], loop=False, rest=REST)
    # grab boss (type 9 sub 0): shots on frame 6 (state 3), the grabber on 10 (4), the hold 12..15
    # (5), aiming left and right (11, 12) and the beam on frames 23, 24 (13)
    four_way(b, 80, [0], 8)
    for a, dx in ((83, -2), (86, 2), (101, -3), (104, 3)):
        four_way(b, a, [1, 2], 2)
        for k in range(3):
            b.anims[a + k] = (True, [(1, 2, dx, 0), (2, 2, dx, 0)])
    four_way(b, 89, [5, 6, 7], 2, loop=False)
    for a in (89, 90, 91):
        b.anims[a] = (False, [(5, 2, 0, 0), (6, 1, 0, 0), (7, 2, 0, 0), (0, REST, 0, 0)])
    four_way(b, 92, [9, 10, 11], loop=False)
    four_way(b, 95, [12, 13, 14, 15, 13, 13], 2, loop=False)
    b.anims[95] = b.anims[96] = b.anims[97] = (False, [(12, 1, 0, 0)] + [(f, 3, 0, 0) for f in (13, 14, 15, 13, 14, 15)])
    four_way(b, 98, [16, 17, 18, 19], 2, loop=False)
    four_way(b, 107, [22, 23, 23, 24, 24, 22], 2, loop=False, rest=REST)
    # map objects: station, mine (set off: 116), barrier (broken: 122), crate, gate
    b.anim(110, [54])
    b.anim(113, [55])
    b.anim(116, [55, 3, 55, 3], 2, loop=False)
    b.anim(119, [56])
    b.anim(122, [56, 3], 2, loop=False)
    b.anim(125, [57])
    b.anim(128, [58])
    return b


def banks():
    write('/spr/hero.bin', hero_bank().data())
    write('/spr/tx.bin', effect_bank().data())
    write('/spr/goods.bin', goods_bank().data())
    write('/spr/unit.bin', unit_bank().data())


# ---------------------------------------------------------------- roles (/rdataj.bin, TableLoader)

ZONE_SIZE = 15


def roles():
    """Each role: (name, type, subtype, zone, values); each zone: per state (animation, kind)."""
    def four(*firsts):
        return [(a, 0) for a in firsts]

    zones = [
        four(*[a * 3 for a in range(15)]),                             # 0 hero
        four(10, 13, 16, 16),                                          # 1 kamikaze
        four(20, 23, 26, 29, 32),                                      # 2 gunner
        four(40, 43),                                                  # 3 turret
        four(50, 53, 56),                                              # 4 trooper
        four(60, 63, 66, 69, 72, 75),                                  # 5 beam boss
        four(80, 83, 86, 89, 92, 95, 80, 80, 80, 80, 98, 101, 104, 107),  # 6 grab boss
        [(110, 2)],                                                    # 7 station
        [(113, 2), (116, 2)],                                          # 8 mine
        [(119, 2), (122, 2)],                                          # 9 barrier
        [(125, 2)],                                                    # 10 crate
        [(128, 2)],                                                    # 11 gate
    ]
    # unit values: 0 steering, 1 attack kinds, 2 range, 3 idle delay, 4 health, 5 and 6 hits,
    # 7 experience, 8..10 growth a level (health, hits, experience), 11 activation
    group_list = [
        ('hero', 0, 0, 0, []),
        ('kamikaze', 2, 0, 1, [0, 1, 0, 0, 20, 15, 15, 10, 5, 2, 2, 0]),
        ('gunner', 3, 0, 2, [0, 3, 120, 0, 30, 8, 8, 15, 5, 1, 3, 0]),
        ('turret', 5, 0, 3, [0, 1, 160, 0, 40, 10, 10, 20, 5, 1, 3, 0]),
        ('trooper', 4, 0, 4, [0, 1, 120, 0, 30, 8, 8, 15, 5, 1, 3, 0]),
        ('beamboss', 8, 1, 5, [0, 3, 220, 20, 200, 20, 12, 100, 20, 2, 20, 0]),
        ('grabboss', 9, 0, 6, [0, 3, 220, 20, 250, 25, 12, 150, 20, 2, 20, 0]),
        # map objects: 0 health (a mine's blast), 1 health growth (crates) or blast (subtypes 14..16)
        ('station', 10, 0, 7, [0, 0]),
        ('mine', 10, 1, 8, [30, 0]),
        ('barrier', 10, 5, 9, [60, 0]),
        ('crate', 10, 18, 10, [20, 5]),
        ('gate', 10, 21, 11, [80, 0]),
    ]
    out = b'SEROLE\n' + bytes([len(group_list)])
    for name, type_id, sub, zone, values in group_list:
        out += varstr(name) + s16(type_id) + bytes([sub, zone, 0, len(values)])
        for v in values:
            out += varint(v)
    out += bytes([0])                        # no links
    out += bytes([ZONE_SIZE, len(zones)])
    for z in zones:
        z = z + [z[0]] * (ZONE_SIZE - len(z))
        for anim, kind in z:
            out += bytes([anim, kind])
    write('/rdataj.bin', out)



# ---------------------------------------------------------------- stages (/map/N.bin, app.core.Camera)

def room(cols, rows, walls=(), overhead=()):
    """A walled room; walls and overhead are (col, row, width, height) blocks of tile 1 and 2."""
    t = [[0] * cols for _ in range(rows)]
    for r in range(rows):
        for c in range(cols):
            if r in (0, rows - 1) or c in (0, cols - 1):
                t[r][c] = 1
    for value, blocks in ((1, walls), (2, overhead)):
        for c0, r0, w, h in blocks:
            for r in range(r0, r0 + h):
                for c in range(c0, c0 + w):
                    t[r][c] = value
    return t


def stage(number, tiles, areas, units):
    """areas: (row, col, height, width, direction, to stage or -1, to area); units: (group, x, y,
    type, subtype, level, animation, uid) or, for a pickup, with its amount after the uid."""
    out = varstr('SEMAP') + bytes([len(tiles[0]), len(tiles)])
    for row in tiles:
        out += bytes(row)
    out += bytes([len(areas)])
    for a in areas:
        out += bytes([a[0], a[1], a[2], a[3], a[4], a[5] & 255, a[6]])
    out += struct.pack('<H', len(units))
    for g, x, y, t, sub, level, anim, uid, *amount in units:
        out += bytes([g]) + s16(x) + s16(y) + s16(t) + bytes([sub, (amount or [0])[0], level, anim]) + s16(uid)
    write('/map/%d.bin' % number, out)


def stages():
    # Each stage's exits lead to an entry area of their own beside the exit back (an area the
    # hero has just come in by is no exit until the next load). s3 walks the hero along x to 200,
    # then along y to 450: from every place a load puts him on stages 0, 5, 2 and 22, that way is
    # clear of walls.
    # 0: where a new game starts (area 0); its top exit leads to stage 5, whose bottom exit leads
    # back to area 2 beside it
    tiles = room(30, 40, walls=[(4, 20, 8, 2), (18, 20, 8, 2), (22, 8, 2, 6)], overhead=[(8, 30, 3, 2)])
    for r in (11, 12, 13):
        for c in (25, 26, 27):
            tiles[r][c] = 0                  # the barrier's nook
    stage(0, tiles, [(36, 13, 2, 4, 0, -1, 0), (2, 13, 2, 4, 1, 5, 0), (2, 17, 2, 4, 1, -1, 0)], [
        (1, 290, 548, 10, 0, 0, 0, 20),     # supply station
        (1, 120, 300, 2, 0, 0, 0, 21),      # kamikaze
        (1, 380, 260, 3, 0, 0, 0, 22),      # gunner
        (1, 240, 130, 5, 0, 0, 0, 23),      # turret
        (2, 100, 150, 4, 0, 0, 0, 24),      # trooper (secondary units)
        (1, 400, 470, 10, 18, 0, 0, 100),    # crate, drop row 0
        (1, 160, 420, 10, 1, 0, 0, 25),     # mine
        (1, 424, 224, 10, 5, 0, 0, 26),     # barrier: shuts the two tiles above it
        (1, 72, 560, 10, 21, 0, 0, 27),     # gate: keeps the passage below it open
        (0, 300, 400, 10, 2, 0, 5, 28, 10),  # alloy
        (0, 330, 420, 10, 4, 0, 3, 29, 2),   # core
        # gold: two pickups, and two crates whose drop rows (2, 3) give nothing else; a load of
        # stage 0 and one of stage 5 stay short of the station's teleport (3000), two of each
        # pay for it
        (0, 420, 560, 10, 0, 0, 4, 80, 100),
        (0, 120, 460, 10, 0, 0, 4, 81, 100),
        (1, 440, 400, 10, 18, 0, 0, 102),
        (1, 60, 480, 10, 18, 0, 0, 103),
    ])
    # 5: north of stage 0
    stage(5, room(30, 40, walls=[(6, 14, 18, 2)]), [(38, 13, 1, 4, 0, -1, 0), (38, 17, 1, 4, 0, 0, 2)], [
        (1, 150, 200, 3, 0, 1, 0, 30),
        (1, 330, 180, 2, 0, 1, 0, 31),
        (2, 240, 120, 4, 0, 1, 0, 32),
        (1, 420, 500, 10, 18, 0, 0, 101),
        (0, 120, 560, 10, 0, 0, 4, 82, 100),
        (0, 380, 460, 10, 0, 0, 4, 83, 100),
        (1, 60, 440, 10, 18, 0, 0, 102),
        (1, 440, 340, 10, 18, 0, 0, 103),
    ])
    # 2: the first quest's field; the hero comes in at (688, 720)
    stage(2, room(50, 50, walls=[(2, 30, 10, 2), (36, 24, 2, 10)]), [(48, 40, 1, 4, 0, 0, 2)], [
        (1, 560, 720, 10, 0, 0, 0, 40),     # supply station, off the exit's columns
        (1, 500, 260, 9, 0, 0, 0, 41),      # the grab boss the quest is after
        (1, 260, 300, 8, 1, 0, 0, 42),      # beam boss
        (1, 600, 500, 3, 0, 1, 0, 43),
    ])
    # 22: the second quest's field, held against waves until the clock runs out
    stage(22, room(34, 40, walls=[(8, 12, 4, 2), (22, 12, 4, 2)]), [(38, 15, 1, 4, 0, 0, 2)], [
        (1, 380, 560, 10, 0, 0, 0, 50),     # supply station, off the exit's columns
    ])
    # the signs
    events = [(0, 0, 10, 33, 2, 2, '北方是港口，小心敌军的炮台。')]
    out = varstr('SEEVENT') + bytes([len(events)])
    for i, (st, layer, c, r, w, h, text) in enumerate(events):
        out += bytes([st, layer, c, r, w, h]) + varstr(text)
        write('/map/e%d.png' % i, png(48, 32, (150, 130, 90, 255)))
    write('/map/events.bin', out)


# ---------------------------------------------------------------- items, drops, quests

def items():
    """(name, description, category, price, stack, weight, most upgrades, exp per upgrade (4),
    base stat, energy cost, repair uses, tent script, marker style)."""
    table = [
        ('瞄准器', '提高暴击率。', 3, 300, 1, 5, 2, (40, 80, 0, 0), 5, 0, 0, 0, 0),
        ('弹夹', '副枪的子弹。', 0, 200, 1, 5, 4, (40, 80, 160, 320), 200, 0, 0, 0, 0),
        ('雷达', '加长主炮的射程。', 2, 300, 1, 5, 0, (0, 0, 0, 0), 20, 0, 0, 1, 0),
        ('载重架', '加大载重量。', 4, 300, 1, 10, 2, (40, 80, 0, 0), 100, 0, 0, 0, 0),
        ('装甲', '增加装甲。', 5, 400, 1, 20, 3, (50, 100, 200, 0), 100, 0, 0, 0, 0),
        ('散射炮', '三个方向同时开炮。', 1, 500, 1, 20, 4, (50, 100, 200, 400), 20, 10, 0, 0, 0),
        ('激光炮', '直线激光攻击。', 1, 500, 1, 25, 4, (50, 100, 200, 400), 25, 15, 0, 0, 0),
        ('加农炮', '威力巨大的炮弹。', 1, 500, 1, 30, 4, (50, 100, 200, 400), 40, 20, 0, 0, 0),
        ('修补器', '修补装甲。', 6, 300, 1, 5, 2, (40, 80, 0, 0), 25, 20, 3, 0, 0),
        ('轻甲', '轻便的装甲。', 5, 250, 1, 10, 2, (40, 80, 0, 0), 80, 0, 0, 0, 0),
        ('补给箱', '可以叠放的补给。', 7, 50, 5, 2, 0, (0, 0, 0, 0), 0, 0, 0, 0, 0),
    ]
    out = varstr('SEGOODS') + struct.pack('<H', len(table)) + bytes([18])
    for i, (name, desc, cat, price, stack, weight, most, exp, base, cost, uses, script, marker) in enumerate(table):
        values = [cat, 0, 0, price, ITEM_ICONS + i, stack, 5, weight, most, exp[0], exp[1], exp[2], exp[3], base,
                  cost, uses, script, marker]
        out += b''.join(s16(v) for v in values) + varstr(name) + varstr(desc)
    write('/goodsjava.bin', out)
    # per row (uid - 100 of a map object: uids 100..999 drop, the others do not): amount and percent weight of gold, energy, alloy, catalyst, core
    rows = [(60, 50, 40, 20, 5, 15, 3, 10, 1, 5), (100, 40, 50, 20, 8, 20, 4, 10, 2, 10),
            (300, 100, 0, 0, 0, 0, 0, 0, 0, 0), (300, 100, 0, 0, 0, 0, 0, 0, 0, 0)]
    out = varstr('SEDROP') + struct.pack('<H', len(rows)) + bytes([10])
    for row in rows:
        out += b''.join(s16(v) for v in row)
    write('/drop.bin', out)
    # missions: id, key (unit type), title (= script block), text, script file
    missions = [(3, 9, '夺回港口', '港口被敌军占领，击毁港口中的首领机甲。', 'q1'),
                (22, -1, '坚守阵地', '在阵地上坚守到时间结束。', 'q2')]
    out = varstr('SEMISSION') + bytes([len(missions)])
    for mid, key, title, text, script in missions:
        out += bytes([mid]) + s16(key) + varstr(title) + varstr(text) + varstr(script)
    write('/mission.dat', out)


if __name__ == '__main__':
    logo()
    ui_pack()
    seui()
    banks()
    roles()
    stages()
    items()
