#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources: the card, enemy, level and purchase data,
blank placeholder art (one flat colour each) and silent placeholder music.

Run from the project folder: python3 tools/make_resources.py
"""
import os, re, struct, zlib

OUT = "src/main/resources"


def write(path, data):
    path = os.path.join(OUT, path.lstrip("/"))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


# Packets as ProtocolRequest.receive reads them: length, command, state, sequence, payload.
def packet(payload):
    return struct.pack(">hhhh", 8 + len(payload), 9992, 0, 1) + payload


def ints(*values):
    return b"".join(struct.pack(">i", v) for v in values)


def text(s):
    data = s.encode("utf-8")
    assert len(data) < 128, s
    return bytes([len(data)]) + data


# Images: four key bytes, then the PNG XOR-ed with them (ImageLoader.loadEncryptedImage).
KEY = b"\x5a\x3c\xa5\x0f"


def png(w, h, rgba):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\0" + bytes(rgba) * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def image(path, w, h, alpha=255):
    seed = zlib.crc32(path.encode())
    data = png(w, h, (seed & 0xff, seed >> 8 & 0xff, seed >> 16 & 0xff, alpha))
    write(path + "9", KEY + bytes(b ^ KEY[i % 4] for i, b in enumerate(data)))


# Each placeholder is at least as large as every region the code cuts from it.
SIZES = {
    "5": (60, 14), "arm0": (74, 300), "arm1": (119, 960), "zom0": (74, 180), "zom1": (119, 576),
    "bnbg": (50, 19), "chengq": (123, 210), "chengqfire": (78, 40), "cou": (70, 10),
    "cover": (240, 320), "cqb": (42, 67), "cundang": (100, 96), "d_d": (238, 90),
    "f1": (30, 60), "f2": (30, 60), "fire5": (88, 32), "flag": (22, 14), "flag1": (22, 22),
    "i_brief": (238, 299), "icontip": (558, 54), "ill": (92, 66), "jian": (172, 75),
    "jz": (30, 32), "kk": (129, 58), "kssd": (30, 56), "liang": (70, 106), "lock": (22, 26),
    "logo": (120, 60), "logo0": (120, 60), "logo1": (120, 60), "logo2": (120, 60),
    "map1": (319, 210), "menu": (70, 96), "mp_sl": (93, 36), "n_ks": (42, 28),
    "number": (60, 7), "pfire": (36, 20), "process": (116, 11), "qz": (66, 36),
    "result": (100, 72), "s_bg": (184, 200), "s_sm": (238, 100), "save": (140, 30),
    "spl_bg": (240, 320), "story0": (240, 54), "story1": (240, 72), "system": (238, 318),
    "sytemw": (147, 128), "t13": (40, 17), "tip": (234, 90), "title": (47, 76),
    "w_bj": (16, 6), "w_bjs": (16, 6), "w_gjb": (16, 6), "w_hj": (16, 6), "w_mj": (16, 6),
    "w_nj": (16, 6), "w_bz": (124, 32), "word": (26, 70), "word1": (208, 880), "xing": (30, 30),
    "xingshi": (425, 342), "z_bz": (104, 36), "z_dq": (72, 15), "z_hy": (120, 37),
}
# Shades, frames and cursors drawn over other art are half-transparent.
SHADES = {"tmbg": (240, 36), "s_wbg": (31, 40), "s_wbg1": (50, 40), "s_szk": (37, 42),
          "s_szk1": (56, 46), "sbutton": (44, 32), "mouse": (20, 20), "movebg": (30, 36),
          "mp_sl2": (93, 36)}

# Cards: UnitSprite's table, with entries 7 and 8 traded: type 7 makes sun at night, type 8
# shoots fire arrows and needs three frames.
source = open("src/main/java/UnitSprite.java", encoding="utf-8").read()
cards = [[s.encode().decode("unicode_escape") for s in entry] for entry in
         re.findall(r'\{"(/a_\w+\.png)", "(\d)", "([^"]*)",\s*"([^"]*)"\}', source)]
cards[7], cards[8] = cards[8], cards[7]
# cooldown and period in 0.5 s ticks, cost, health
NUMBERS = [(15, 3, 100, 100), (15, 20, 50, 100), (60, 0, 150, 100), (40, 0, 50, 150),
           (40, 0, 25, 100), (15, 3, 175, 100), (15, 3, 150, 100), (15, 20, 25, 100),
           (15, 3, 175, 100), (15, 4, 100, 100), (40, 0, 75, 100), (30, 4, 200, 100),
           (15, 0, 25, 100), (60, 0, 125, 100), (40, 0, 75, 100), (40, 0, 125, 200),
           (60, 0, 125, 300), (30, 20, 150, 100), (15, 3, 250, 100), (40, 0, 100, 100)]
payload = ints(len(cards))
for i, (path, frames, name, about) in enumerate(cards):
    cooldown, period, cost, health = NUMBERS[i]
    payload += text(path) + text(frames) + text(name) + text(about)
    payload += ints(cooldown, period, 0, cost, 1 if 7 <= i <= 11 else 0, health)
    image(path, 30 * int(frames), 32)
write("/arms.bin", packet(payload))

# Enemies: name, strength (100 takes ten archer hits), damage per bite, pixels per frame.
ENEMIES = [("步兵", 100, 10, 1), ("盾兵", 200, 10, 1), ("刀兵", 150, 20, 1), ("铁甲兵", 300, 10, 1),
           ("快马", 100, 10, 2), ("长枪兵", 200, 20, 1), ("旗手", 150, 10, 1), ("巨汉", 400, 20, 1),
           ("骑兵", 250, 20, 2), ("火药兵", 100, 50, 1), ("攻城车", 500, 30, 1), ("忍者", 150, 10, 2)]
payload = ints(len(ENEMIES))
for i, (name, strength, damage, step) in enumerate(ENEMIES):
    frames = 4 if i == 8 else 6 if i == 9 else 3
    payload += text("/zombie%d.png" % i) + text(str(frames)) + text(name) + text(name + "来袭")
    payload += ints(0, strength, damage, step)
    image("/zombie%d.png" % i, 30 * frames, 36)
write("/zombie.bin", packet(payload))

for name, (w, h) in SIZES.items():
    image("/%s.png" % name, w, h)
for name, (w, h) in SHADES.items():
    image("/%s.png" % name, w, h, 128)

# Levels: per substage a row [waves, card unlocked], then a row per wave: pairs of
# (enemy type, lane), or one tip value. The endless script reuses stage 3's enemies and numbers.
PREVIEW = [[[0, 1], [0, 1, 2], [0, 1, 2], [0, 1, 2, 3], [0, 1, 2, 3]],
           [[0, 4], [0, 1, 3, 4], [1, 2, 5, 0], [1, 2, 5, 6], [7, 2, 5, 6]],
           [[0, 1, 8, 9], [6, 4, 8, 7], [1, 5, 8, 9], [6, 4, 8, 7], [6, 4, 8, 11]]]


def waves(types, lanes, tip):
    rows = [[types[0], lanes[0]], [types[0], lanes[-1]]]
    for n, t in enumerate(types):
        rows.append([t, lanes[n % len(lanes)], types[0], lanes[(n + 1) % len(lanes)]])
    return rows[:2] + ([[tip]] if tip is not None else []) + rows[2:]


def script(substages):
    rows = []
    for unlock, wave_rows in substages:
        rows += [[len(wave_rows), unlock]] + wave_rows
    return packet(ints(len(rows)) + b"".join(ints(len(r), *r) for r in rows))


write("/script0.bin", script([(1, waves([0], [2], None)), (2, waves([0], [1, 2, 3], 0))]))
for s in range(1, 4):
    write("/script%d.bin" % s, script([(2 + 5 * (s - 1) + u + 1, waves(PREVIEW[s - 1][u], [0, 1, 2, 3, 4],
                                                                     s if u == 4 else None))
                                       for u in range(5)]))
write("/script4.bin", script([(13 + u, waves(PREVIEW[2][u], [0, 1, 2, 3, 4], 4 if u == 4 else None))
                              for u in range(5)]))

# Purchases (PayRecordStore.readRecords): messages needed, name, text once paid, text on failure.
PAY = [(3, "开启第一关", "第一关已开启,请返回继续游戏"), (2, "开启无尽模式", "无尽模式已开启,请返回继续游戏"),
       (1, "必杀", "必杀已购买,请返回使用"), (2, "无限粮草", "本关粮草无限,请返回继续游戏"),
       (2, "双倍粮草", "粮草产量已加倍,请返回继续游戏"), (2, "十个卡槽", "卡槽已增加到十个,请返回继续游戏")]
data = b"\1"
for needed, name, paid in PAY:
    data += bytes([needed]) + b"".join(struct.pack(">H", len(s.encode())) + s.encode()
                                       for s in (name, paid, "发送失败,请重试"))
write("/u.u", data)

# The smallest valid MIDI file: one track holding only its end.
for name in ("bg0", "bg1", "bg2", "bg3", "map", "win", "fail"):
    write("/mid/%s.wof" % name, b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
          + b"MTrk" + struct.pack(">I", 4) + b"\0\xff\x2f\0")
