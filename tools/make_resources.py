#!/usr/bin/env python3
"""Writes the game's placeholder resources to src/main/resources (layouts in the README):
plain boxes and a 5x7 bitmap font for art, silent MIDI sounds, and the texts of tools/texts.tsv
(every other id below 400 gets "Text <id>"), and the 26 levels with their tilesets and actor sprites.
Run: python3 tools/make_resources.py"""
import colorsys, os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')
W, K, GREY, NAVY, BLUE, GOLD = 0xFFFFFFFF, 0x000000FF, 0x888888FF, 0x101838FF, 0x3060C0FF, 0xFFD040FF
PANEL = 0x000000B0

# 5x7 glyphs: seven rows, bit 4 the leftmost pixel
FONT = dict(zip('!"#%\'()*+,-./0123456789:;<=>?ABCDEFGHIJKLMNOPQRSTUVWXYZ[]_', '''
04040404040004 0A0A0000000000 0A0A1F0A1F0A0A 18190204081303 04040000000000 02040808080402 08040202020408
0004150E150400 0004041F040400 000000000C0408 0000001F000000 00000000000C0C 00010204081000 0E11131519110E
040C040404040E 0E11010204081F 1F02040201110E 02060A121F0202 1F101E0101110E 0608101E11110E 1F010204080808
0E11110E11110E 0E11110F01020C 000C0C000C0C00 000C0C000C0408 02040810080402 00001F001F0000 08040201020408
0E110102040004 0E1111111F1111 1E11111E11111E 0E11101010110E 1C12111111121C 1F10101E10101F 1F10101E101010
0E11101711110F 1111111F111111 0E04040404040E 0702020202120C 11121418141211 1010101010101F 111B1515111111
11111915131111 0E11111111110E 1E11111E101010 0E11111115120D 1E11111E141211 0F10100E01011E 1F040404040404
1111111111110E 11111111110A04 1111111515150A 11110A040A1111 1111110A040404 1F01020408101F 0E08080808080E
0E02020202020E 0000000000001F'''.split()))


class Img:
    def __init__(s, w, h, c=0):
        s.w, s.h, s.px = w, h, [c] * (w * h)

    def fill(s, x, y, w, h, c):
        for r in range(max(0, y), min(s.h, y + h)):
            a, b = r * s.w + max(0, x), r * s.w + min(s.w, x + w)
            s.px[a:b] = [c] * max(0, b - a)

    def box(s, x, y, w, h, c, edge=None):
        if c is not None:
            s.fill(x, y, w, h, c)
        if edge:
            for e in ((x, y, w, 2), (x, y + h - 2, w, 2), (x, y, 2, h), (x + w - 2, y, 2, h)):
                s.fill(*e, edge)

    def glyph(s, x, y, ch, k=1, c=W):
        rows, hs = bytes.fromhex(FONT.get(ch.upper(), '00' * 7)), (1,) * 7 if k == 1 else (2, 1, 2, 1, 2, 1, 2)
        for dx, col in ((1, K), (0, c)):  # black shadow one pixel down right, then the glyph
            for r in range(7):
                for b in range(5):
                    if rows[r] >> 4 - b & 1:
                        s.fill(x + b * k + dx, y + sum(hs[:r]) + dx, k, hs[r], col)

    def text(s, x, y, t, k=1, c=W):  # centred on (x, y); k = 2: twice as wide, 11 px high
        x -= len(t) * (5 * k + 2) // 2
        for i, ch in enumerate(t):
            s.glyph(x + i * (5 * k + 2), y - (7 if k == 1 else 11) // 2, ch, k, c)

    def png(s):
        raw = b''.join(b'\0' + struct.pack('>%dI' % s.w, *s.px[r * s.w:(r + 1) * s.w]) for r in range(s.h))
        chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
        return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', s.w, s.h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


class Spr:
    """Modules (boxes drawn into the sprite's PNG), then frames and sequences; bytes() is the chunk."""
    def __init__(s):
        s.mods = []

    def mod(s, w, h, draw):
        s.mods.append((w, h, draw))
        return len(s.mods) - 1

    def box(s, w, h, c, edge=None, text='', k=1):
        return s.mod(w, h, lambda im, x, y: (im.box(x, y, w, h, c, edge), im.text(x + w // 2, y + h // 2, text, k)))

    def bytes(s, frames, seqs, glyphs=''):
        x = y = rowh = 0
        pos = []
        for w, h, _ in s.mods:  # shelf packing into a 256 px wide PNG
            if x + w > 256:
                x, y, rowh = 0, y + rowh, 0
            pos.append((x, y))
            x, rowh = x + w, max(rowh, h)
        im = Img(256, max(1, y + rowh))
        out = struct.pack('<H', len(s.mods))
        for (x, y), (w, h, draw) in zip(pos, s.mods):
            draw(im, x, y)
            out += struct.pack('<BHHHH', 0, x, y, w, h)
        parts = [p for f in frames for p in f]
        out += struct.pack('<HH', len(frames), len(parts)) + bytes(len(f) for f in frames)
        out += b''.join(struct.pack('<Bhh', *p) for p in parts) + struct.pack('<H', len(seqs))
        out += b''.join(struct.pack('<B', len(q)) + b''.join(struct.pack('<HH', *f) for f in q) for q in seqs)
        out += b'\0' + struct.pack('<H', len(glyphs)) + (b'\4\2' if glyphs else b'')
        out += b''.join(struct.pack('<H', ord(c)) for c in glyphs)
        p = im.png()
        return out + struct.pack('<I', len(p)) + p


def package(chunks):
    offs, o = [], 2 + 4 * (len(chunks) + 1)
    for c in chunks:
        offs.append(o)
        o += len(c)
    return struct.pack('<H%dI' % (len(chunks) + 1), len(chunks), *offs, o) + b''.join(chunks)


def texts(first, items):
    data = [t.encode('utf-8') for t in items]
    return struct.pack('<BHH', 0, first, len(data)) + b''.join(struct.pack('<H', len(d)) + d for d in data)


def centred(s, w, h, c, edge=None, text='', k=1):
    return [(s.box(w, h, c, edge, text, k), -(w // 2), -(h // 2))]


def font(k):
    s = Spr()
    chars = ''.join(sorted(FONT))
    frames = [[(s.mod(5 * k + 2, 4 * k + 4, lambda im, x, y, ch=ch: im.glyph(x, y, ch, k)), 0, 0)] for ch in chars]
    return s.bytes(frames, [], chars)


def simple(frames, seqs):
    """A sprite of box frames: frames maps a frame id to a function of the sprite giving its parts."""
    s = Spr()
    return parts(s, {i: frames[i](s) for i in sorted(frames)}, seqs)


def parts(s, frames, seqs):
    """The sprite s with frames (a frame id to its parts; the ids missing are empty) and sequences."""
    return s.bytes([frames.get(i, []) for i in range(max(frames) + 1)], seqs)


def menu_sprite():
    """sprites[5]: the menu panels and their open/loop/close sequences, cursor, markers, digits."""
    s = Spr()
    big, msg = centred(s, 220, 240, PANEL, BLUE), centred(s, 216, 150, PANEL, GOLD)
    digit = [s.box(12, 12, None, None, str(d), 2) for d in range(10)]
    f = [[] for _ in range(134)]
    f[0] = centred(s, 8, 6, W)
    f[1] = f[5] = f[13] = f[122] = big
    f[2] = msg
    for d in range(10):
        for k in range(4):
            f[17 + 4 * d + k] = [(digit[d], 0, 0)]
    for i, d in ((85, 1), (86, 2), (87, 3)):
        f[i] = [(digit[d], -6, -6)]
    f[59] = f[131] = [(s.box(100, 12, None, W), -116, -156)]
    f[60], f[61] = [(s.box(10, 10, GOLD), 106, 146)], [(s.box(10, 10, GOLD), -116, 146)]
    f[66], f[67], f[68] = centred(s, 8, 8, GOLD), centred(s, 8, 8, W), centred(s, 8, 8, GREY)
    f[70], f[72], f[73] = [(s.box(4, 17, GOLD), 0, 0)], [(s.box(3, 17, BLUE), 0, 0)], centred(s, 4, 4, GREY)
    icon = s.box(10, 10, GOLD, K)
    for i in range(28):
        f[93 + i] = [(icon, -100 + i % 14 * 14, 90 + i // 14 * 14)]
    f[124] = [(icon, 0, 0)]
    f[127], f[128] = [(s.box(6, 20, BLUE), 0, 0)], [(s.box(6, 20, BLUE), -6, 0)]
    f[132], f[133] = [(s.box(8, 8, W), 0, 0)], [(s.box(8, 8, None, W), 0, 0)]
    seqs = [[(3, 1000)] for _ in range(30)]
    for opening in (2, 5, 8, 17, 21, 24, 27):  # opening, shown, closing
        p = 2 if opening < 8 else 1
        seqs[opening:opening + 3] = [[(3, 60), (p, 60)], [(p, 1000)], [(p, 60), (3, 60)]]
    seqs[11], seqs[15], seqs[20] = [(66, 300), (3, 300)], [(70, 250), (3, 250)], [(73, 100)]
    seqs[12:15] = [[(3, 60), (2, 60)], [(2, 1000)], [(2, 60), (3, 60)]]
    return s.bytes(f, seqs)


def system_pack():
    one = [[(0, 1000)]]
    card = {0: lambda s: [(s.box(220, 200, PANEL, BLUE), 10, 55)],  # the level card, drawn at (0, 0)
            2: lambda s: [(s.box(240, 52, 0x602020FF, W), -120, 0)]}  # the credits' header
    keys = {i: (lambda i: lambda s: centred(s, 24, 24, BLUE, W, str(i), 2))(i) for i in range(10)}
    keys.update({i: lambda s: centred(s, 10, 10, GOLD, K) for i in range(89, 98)})
    keys[98] = lambda s: [(s.box(12, 12, None, None, '<', 2), -100, -6), (s.box(12, 12, None, None, '>', 2), 88, -6)]
    ico = {i: (lambda t: lambda s: centred(s, 16, 16, GOLD, K, t))(t)
           for i, t in ((0, 'A'), (10, 'B'), (14, 'P'), (22, 'C'), (25, 'D'), (6, '*'))}  # 6 the star
    ico[31] = lambda s: centred(s, 16, 16, None, GREY)
    spark = {0: lambda s: centred(s, 4, 4, GOLD), 1: lambda s: centred(s, 3, 3, W)}
    records = b''.join(struct.pack('<15H', 16, 0, 0, 0, 10, lvl, lvl, *[0] * 8) for lvl in range(26))
    records += rec(6, 100, 0, 0, *THUG)  # the template of the battlezones' thugs
    stats = struct.pack('<B10h', 10, 270, 60, 600, 100, 200, 0, 2, 100, 3, 300)
    params = struct.pack('<B6h', 6, 0, 0, 500, 20, 100, 20)
    digit = lambda q: q if q < 10 else q - 21 if 21 <= q <= 30 else q - 32 if 32 <= q <= 41 else 10
    key_seqs = [[(digit(q), 1000)] for q in range(44)]
    previews = {i: (lambda i: lambda s: centred(s, 100, 60, NAVY, GOLD, 'AREA %d' % i))(i) for i in range(17)}
    return package([
        simple({0: lambda s: [(s.box(8, 40, None, W), -4, 0)]}, one * 30),  # 0: sprites[4], bar
        menu_sprite(),  # 1: sprites[5]
        simple({0: lambda s: centred(s, 60, 80, GREY, W)}, one),  # 2: sprites[6], stats portrait
        simple(card, one * 26),  # 3: sprites[7]; sequence = level
        simple(spark, [[(0, 100), (1, 100)]] * 4), simple(spark, [[(1, 100), (0, 100)]] * 4),  # 4, 5: particles
        simple(keys, key_seqs + [[(98, 1000)]]),  # 6: sprites[10], key prompts (digits), markers, arrows
        simple(ico, one),  # 7: sprites[11], icons and stars
        simple(previews, one),  # 8: sprites[13], level previews
        records,  # 9: a loading-screen record (type 16) per level: row = level, card sequence = level; templates
        (b'\x16' + stats + b'\x17' + params) * 3])  # 10: EffectSpawner units


# ---- the levels (/14 + level), their tilesets (/7), the actors' sprites (/8, /9) and module maps (/10-/13)

ORDER = [0, 2, 1, 3, 7, 4, 6, 9, 5, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25]  # levelIndexMap
BOSS = {6: 18, 10: 25, 11: 27}  # the boss levels (isBossLevel) and their boss's kind
RACE = (2, 7, 9)  # the race levels (isCountdownLevel): command 130 starts the 90 s clock; targets to take
THUG = (0, 30, 0, 0, 8, 60, 10, 120, 0, 0)  # kind 6's s0-s9: sprite, health, name, sequence, damage, speed, points,
# wake range, bar, mode


def rec(kind, ident, x, y, *s):
    return struct.pack('<%dH' % (5 + len(s)), kind, ident, x, y, len(s), *[v & 0xFFFF for v in s])


def cine(cid, steps, typ=0, flags=0):
    """A cinematic of one track: steps are (tick, commands), a command (opcode, s16 operands...)."""
    body = struct.pack('<BBH', typ, flags, len(steps)) + b''.join(struct.pack('<hB', t, len(cmds)) + b''.join(
        struct.pack('<B%dh' % (len(c) - 1), *c) for c in cmds) for t, cmds in steps)
    return struct.pack('<Hb', cid, 1), body


def following(lvl):
    i = ORDER.index(lvl)
    return ORDER[i + 1] if i < 13 else {14: 0, 15: 0, 16: 14, 17: 17, 18: 18}.get(lvl, 50)  # 50: the main menu


def blurb(lvl):
    return ('Defeat the boss.' if lvl in BOSS else 'Take the targets before the clock runs out.' if lvl in RACE else
            {16: 'Learn the moves.', 17: 'Reach the end as fast as you can.', 18: 'Score all you can.'}.get(
                lvl, 'Fight your way to the end of the street.'))


def level(lvl):
    """Level lvl: a street one screen high, the player, thugs, pickups, triggers and two cinematics:
    1 fades the screen in (camera pan and caption on levels 14 and 16), 2 fades out and ends the level (114)."""
    w = 30 + lvl % 4 * 4
    end = w * 16
    tiles = bytes((5 if r % 4 == 2 and c % 3 == 1 else 2) if r < 9 else (c + r) % 2 if r < 19 else 3
                  for r in range(20) for c in range(w))
    ents = rec(5, 1, 40, 240, 44, 0, 0, 0) + rec(10, 2, 0, 0, 160, 320, 1, 0, 0)  # the player; the opening trigger
    for i in range(0 if lvl == 18 else 2 + lvl % 3):
        ents += rec(6, 10 + i, 220 + i * (end - 420) // 3, 200 + i * 30 % 90, *THUG)
    ents += rec(24, 20, end // 2, 240, 2, 0, 20, 0, -1)  # 20 points on the way
    ents += rec(24, 26, end // 3, 200, 2, 4, lvl, 4, -1)  # comic lvl, off the walking line
    if lvl == 0:  # 100 points above the start, a health pickup
        ents += rec(24, 21, 64, 196, 2, 0, 100, 0, -1) + rec(24, 22, 300, 240, 2, 1, 40, 1, -1)
    if lvl == 12:
        ents += rec(31, 15, end - 300, 230, *THUG)  # a drone
    for i in range(3 if lvl in RACE else 0):
        ents += rec(24, 23 + i, 200 + i * (end - 300) // 3, 220 + i * 20, 2, 3, 10, 3, -1)
    if lvl in BOSS:  # the boss in a battlezone; its fall (s13 = 1 kill) starts cinematic 2
        ents += rec(4, 4, end - 320, 0, 2, 0, 320, 320, 100, 0, 1, 0, 0, 0, 0, 0, 0, 1)
        ents += rec(BOSS[lvl], 30, end - 100, 240, 1, 120, 0, 0, 14, 50, 100, 200, 2, 0)
    elif lvl == 18:  # waves of thugs (template 100), two at a time; a fall ends the run
        ents += rec(4, 4, 0, 0, -1, 0, end, 320, 100, 99, 2, 0, 0, 0, 0, 0, 0, 0)
    else:
        ents += rec(10, 3, end - 64, 0, 64, 320, 2, 0, 0)  # the end trigger
    fade = (67, 0, 2)
    if lvl in (14, 16):  # the camera shows the way, a caption (text 401) waits for 5, the camera comes back
        opening = cine(1, [(0, [(11, 0, 0), fade]), (15, [(11, end - 240, 0)]), (16, [(60, 0, 0, 0)]),
                           (32, [(11, 0, 0)])], 1, 1)
    else:
        opening = cine(1, [(0, [fade] + [(37, 130)] * (lvl in RACE))])
    ending = cine(2, [(0, [(67, 1, 2)]), (4, [(39, 114, following(lvl), 1)])])
    if lvl == 13:  # the story's end: its achievements (commands 146, 147), their banners shown before the menu
        ending = cine(2, [(0, [(67, 1, 2), (39, 146, 0, 0), (39, 147, 0, 0)]), (45, [(39, 114, 50, 1)])])
    return package([struct.pack('<HH', w, 20), tiles, bytes(len(tiles)), b'\x00\x88\x28', ents,
                    b'\2' + opening[0] + ending[0] + opening[1] + ending[1]])


LEVEL_TEXTS = {14: ['The city sleeps. Walk right: trouble waits at the end of the street.'],
               16: ['4 6 walk, 2 8 step back and forth, 1 3 jump.\n5 punch, 7 kick, 9 power attack.']}


def tileset(k):
    """/7 chunk k: tiles 0, 1 ground, 2 backdrop, 3 kerb, 4 wall, 5 window (collision flags in the level)."""
    s = Spr()
    rgb = colorsys.hsv_to_rgb(k * 7 % 17 / 17, 0.45, 100)
    c = lambda f: int(rgb[0] * f) << 24 | int(rgb[1] * f) << 16 | int(rgb[2] * f) << 8 | 255
    tiles = [s.box(16, 16, c(1.6), c(1.45)), s.box(16, 16, c(1.45)), s.box(16, 16, c(0.6)), s.box(16, 16, c(0.3), K),
             s.box(16, 16, c(0.9), K), s.box(16, 16, GOLD, c(0.6))]
    return s.bytes([[(m, 0, 0)] for m in tiles], [])


def figure(body, trim, alt=None):
    """An actor's sprite: a box figure standing on the frame's origin, facing right. Sequences 0-8: stand, walk,
    punch, kick, down, hurt, jump, power attack, entrance picture; portrait frames 50 (player), 54 ... 110 (bosses)."""
    s = Spr()
    leg, torso, head = s.box(7, 22, body, K), s.box(20, 30, body, K), s.box(14, 14, trim, K)
    arm, lying, face, pic = s.box(18, 7, trim, K), s.box(56, 14, body, K), s.box(36, 36, body, trim), s.box(
        180, 60, NAVY, trim, 'HERE I COME', 2)
    if alt:
        s.box(20, 30, alt, K)  # module 7: the alternate costume's torso (module map 3)
    top = [(torso, -10, -50), (head, -7, -64)]
    stand = [(leg, -9, -22), (leg, 2, -22)] + top
    f = {0: stand, 1: [(leg, -14, -22), (leg, 7, -22)] + top, 2: [(leg, -5, -22), (leg, -2, -22)] + top,
         3: stand + [(arm, 8, -46)], 4: [(leg, -9, -22), (arm, 6, -30)] + top, 5: [(lying, -28, -14)],
         6: [(leg, -11, -22), (leg, 0, -22), (torso, -14, -48), (head, -13, -62)],
         7: [(leg, -12, -22), (leg, 5, -26)] + top,
         8: stand + [(arm, 8, -46), (arm, -26, -46)], 9: [(pic, -90, -30)]}
    f.update((i, [(face, 42, 114)]) for i in (50, 54, 65, 73, 82, 91, 102, 110))  # the HUD draws them at the centre
    return parts(s, f, [[(0, 1000)], [(1, 150), (2, 150)], [(3, 250)], [(4, 400)], [(5, 1000)], [(6, 300)],
                        [(7, 1000)], [(8, 600)], [(9, 1500)]])


def items():
    """/8 chunk 2, the pickups: sequence i = frame i: 0 points, 1 health, 2 power, 3 a race target, 4 a comic."""
    s = Spr()
    f = {i: [(s.box(14, 14, c, K, t), -7, -16)] for i, (c, t) in enumerate(
        ((GOLD, '#'), (0x30C030FF, '+'), (BLUE, 'E'), (0xE03030FF, '!'), (0xC050C0FF, 'C')))}
    return parts(s, f, [[(i, 1000)] for i in range(5)])


def main():
    os.makedirs(OUT, exist_ok=True)
    put = lambda name, data: open(os.path.join(OUT, name), 'wb').write(data)
    t = {}
    for line in open(os.path.join(HERE, 'texts.tsv'), encoding='utf-8'):
        if line.strip() and not line.startswith('#'):
            i, text = line.rstrip('\n').split('\t', 1)
            t[int(i)] = text.replace('\\n', '\n')
    blurbs = {274 + i: blurb(i) for i in range(26)}
    blurbs.update((305 + i, blurb(i)) for i in range(26))  # the level's line on its card and in the level select
    common = [t.get(i, blurbs.get(i, 'Text %d' % i)) for i in range(400)]
    put('40', package([texts(0, common[:30]), texts(30, common[30:])] + [texts(401, LEVEL_TEXTS.get(
        lvl, [blurb(lvl)])) for lvl in range(26)]))
    midi = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 5) + b'\xad\x00\xff\x2f\x00'
    put('0', package([b'\1' * 37]))  # every sound is MIDI: MicroEmulator gives a player that starts and stops
    put('3', package([midi] * 37))  # a silent track of about 30 s
    put('1', package([struct.pack('<B4h', 1, 0xFFF, 0x888, 0xFC4, 0x8CF), b'\0' * 5]))
    put('2', package([b'', font(2), font(1), font(1)]))
    logo, splash = Spr(), Spr()
    put('4', package([logo.bytes([[(logo.box(160, 60, NAVY, BLUE, 'UNNAMED', 2), -80, 0)]], [[(0, 1000)]]),
                      splash.bytes([centred(splash, 200, 90, NAVY, GOLD, 'SPLASH', 2)], [])]))
    put('5', system_pack())
    bg = Img(240, 320)
    for r in range(320):
        bg.fill(0, r, 240, 1, (0x10 + r // 16) << 24 | 0x18 << 16 | (0x38 + r // 8) << 8 | 255)
    bg.box(0, 0, 240, 320, None, BLUE)
    new = Img(24, 11, GOLD)
    new.text(12, 5, 'NEW')
    put('6', package([bg.png(), new.png()]))
    icon = Img(16, 16, NAVY)
    icon.box(0, 0, 16, 16, NAVY, GOLD)
    icon.glyph(5, 4, 'U')
    put('icon.png', icon.png())
    put('7', package([tileset(k) for k in range(17)]))
    put('8', package([figure(0x708040FF, GREY), figure(0x8030A0FF, GOLD), items()]))
    put('9', package([figure(0xD02020FF, BLUE, 0x202020FF)]))
    for name, n in (('10', 8), ('11', 3), ('12', 6), ('13', 3)):  # map 3 dresses the player's torso in module 7
        put(name, package([bytes(7 if i == 3 and j == 1 else j for j in range(8)) for i in range(n)]))
    for lvl in range(26):
        put(str(14 + lvl), level(lvl))


main()
