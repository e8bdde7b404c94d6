#!/usr/bin/env python3
"""Writes the game's placeholder resources to src/main/resources (layouts in the README):
plain boxes and a 5x7 bitmap font for art, silent MIDI sounds, and the texts of tools/texts.tsv
(every other id below 400 gets "Text <id>"). Run: python3 tools/make_resources.py"""
import os, struct, zlib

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
    return s.bytes([frames[i](s) if i in frames else [] for i in range(max(frames) + 1)], seqs)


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
        records,  # 9: a loading-screen record (type 16) per level: row = level, card sequence = level
        (b'\x16' + stats + b'\x17' + params) * 3])  # 10: EffectSpawner units


def main():
    os.makedirs(OUT, exist_ok=True)
    put = lambda name, data: open(os.path.join(OUT, name), 'wb').write(data)
    t = {}
    for line in open(os.path.join(HERE, 'texts.tsv'), encoding='utf-8'):
        if line.strip() and not line.startswith('#'):
            i, text = line.rstrip('\n').split('\t', 1)
            t[int(i)] = text.replace('\\n', '\n')
    common = [t.get(i, 'Text %d' % i) for i in range(400)]
    put('40', package([texts(0, common[:30]), texts(30, common[30:])] + [texts(401, ['Text 401'])] * 26))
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


main()
