#!/usr/bin/env python3
"""Writes the game's resources under src/main/resources/res: the data tables (big-endian, in the
order the game's DataInputStream readers take them), blank placeholder art in the masked image
layout that GameResources.readEncryptedImage reads, and two short MIDI tunes.
Run from the project's root: python3 tools/make_res.py
"""
import os, struct, zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources", "res")


def out(path, data):
    full = os.path.join(ROOT, path.lstrip("/"))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, "wb") as f:
        f.write(data)


# --- DataOutputStream-style writers ---
def i32(v): return struct.pack(">i", v)
def i16(v): return struct.pack(">h", v)
def i8(v): return struct.pack(">b", v)
def utf(s):
    b = s.encode("utf-8")  # modified UTF-8 equals UTF-8 for these texts (no NUL, BMP only)
    return struct.pack(">H", len(b)) + b


def ints3(table, enc=i32):
    """int nA; nA x { int nB; nB x { int nC; nC x enc (int, or short for int_shorts3) } }"""
    b = i32(len(table))
    for row in table:
        b += i32(len(row))
        for cell in row:
            b += i32(len(cell)) + b"".join(enc(v) for v in cell)
    return b


def int_shorts3(table):
    return ints3(table, i16)


def ints2(table):
    b = i32(len(table))
    for row in table:
        b += i32(len(row)) + b"".join(i32(v) for v in row)
    return b


# --- placeholder art: a blank PNG of one colour, masked as the loader expects ---
def png(w, h, rgb, border=0):
    """Truecolour PNG of one colour; with border > 0 only a frame that wide is opaque (RGBA)."""
    if border:
        def px(x, y):
            inside = border <= x < w - border and border <= y < h - border
            return bytes(rgb) + (b"\0" if inside else b"\xff")
        raw = b"".join(b"\0" + b"".join(px(x, y) for x in range(w)) for y in range(h))
    else:
        raw = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6 if border else 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def masked(p):
    """The layout readEncryptedImage reads: int length N, then the PNG from byte 8 on, with the
    four bytes at N/4 XORed with N."""
    n = len(p)
    d = bytearray(p)
    for k, v in enumerate(struct.pack(">I", n)):
        d[(n >> 2) + k] ^= v
    return struct.pack(">i", n) + bytes(d[8:])


def image(path, w, h, rgb=(128, 128, 128), border=0):
    out(path, masked(png(w, h, rgb, border)))


# --- music: a format-0 MIDI file of a few notes ---
def midi(notes, tempo=500000):
    ev = b"\x00\xff\x51\x03" + struct.pack(">I", tempo)[1:]
    for n in notes:
        ev += b"\x00\x90" + bytes([n, 80]) + b"\x60\x80" + bytes([n, 0])
    ev += b"\x00\xff\x2f\x00"
    return b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(ev)) + ev


def short_rows(table):
    """int n; n x { short len; len x short }  (TileMap.loadMap's plain tables)"""
    return i32(len(table)) + b"".join(i16(len(r)) + b"".join(i16(v) for v in r) for r in table)


def flagged_none(n):
    """int n; n x byte flag, all 1 = no entries (TileMap.loadMap's flagged tables)"""
    return i32(n) + i8(1) * n


# ---------------------------------------------------------------------------------------------
# /res/data/string (GameResources.loadStrings: short N, N x UTF) -> DemoController.dialogTexts.
# The tutorial shows entry |event|-1 (0..31, 34..37). Each '\f'-separated line starts with the
# speaker digit 0-4 (GameCanvas.showMessage strips it).
STRINGS = [
    "0欢迎来到训练场。\f1我们先从移动开始吧。", "1按4键和6键左右移动。", "1按2键和8键上下移动。",
    "1按5键攻击。", "1连续按5键打出连击。", "1长按5键蓄力攻击。", "1试着跳起来攻击。",
    "1快速按两次方向键可以奔跑。", "1奔跑中也能攻击。", "0明白了！", "1打倒眼前的敌人。",
    "1被击倒后会自动起身。", "1连击越多，怒气越多。", "1怒气满时可以施展绝技。", "1试着施展绝技吧。",
    "0好厉害的力量！", "1敌人会掉落金币和物品。", "1走过去就能拾取物品。", "1小心地上的机关。",
    "1靠近机关时会出现提示。", "1门打开后就能前进。", "0前面还有敌人。", "1消灭所有敌人才能离开。",
    "1注意生命值。", "2看招！",
    # 25-31, 37, 34: the tutorial (demo 23), each before the keys its next steps wait for
    "0我准备好了。\f1按2、8、4、6键移动。", "1快速按两次6键可以奔跑。", "1按5键攻击。", "1按1键跳跃。",
    "1跳起后按5键空中攻击。", "1连续按5键打出连击。", "1按9键施展绝技，持枪时按7键。", "0……", "0……",
    "1训练到此结束。", "0谢谢指导！", "1去吧，祝你好运。", "1做得好。",
]

# ---------------------------------------------------------------------------------------------
# Actors. Type 0 is the player (FighterActor), types 1..9 are enemies (Sprite); the body size of
# each type is Actor.bodySizes. One frame set per type (typeOffsets[t] = t).
FW = [(35, 63), (32, 63), (32, 63), (32, 63), (80, 50), (32, 63), (46, 67), (46, 67), (46, 67), (46, 67)]
# Hit area {x, top, w, h} of each type (Actor.getAttackArea, relative to posX and the feet).
AREA = [[5, -55, 50, 40]] + [[0, -(h * 3) // 4, w + 4, h // 3] for w, h in FW[1:]]
BODY_IMG = [0] + [3 + t for t in range(1, 10)]   # /actor/A<id>.png: A0 player, A4..A12 enemies
STRIKE_IMG = [2] + [3] * 9                       # A2 player's strike box, A3 enemies'
# Frames of a set: 0 stand, 1 step, 2 wind-up, 3 strike (body + strike box = hit area),
# 4 hurt/crouch, 5 lying, 6 airborne. Parts are {image id, box id (1-based), dx, dy}.


def actor_set(t):
    w, h = FW[t]
    big, low = max(w, h), min(w, h) * 2 // 3
    a = AREA[t]
    boxes = [[0, 0, w, h], [0, 0, big, low], [0, 0, w, h * 3 // 4], [0, 0, a[2], a[3]]]
    b, s = BODY_IMG[t], STRIKE_IMG[t]
    frames = [[b, 1, -w // 2, -h], [b, 1, -w // 2, 3 - h], [b, 1, -w // 2 - 4, -h],
              [b, 1, 4 - w // 2, -h, s, 4, a[0], a[1]], [b, 3, -w // 2, -(h * 3) // 4],
              [b, 2, -big // 2, -low], [b, 3, -w // 2, -(h * 3) // 4 - 6]]
    return boxes, frames


# Animations (keyFrames[type][anim], frame indices): anim = action for enemies; the player plays
# anim actionMap[class][action] (0..37). Strike frames start at frame 2 in every attack anim.
# A walk lasts longer than the 5-tick double-tap window (FighterActor.dashWindow), so holding a
# direction walks and only a second tap runs.
I, WK, HURT, FALL, DOWN, LAND = [0] * 6, [1, 1, 1, 0, 0, 0], [4] * 4, [4, 4, 5, 5], [5] * 10 + [4, 4], [6]
A = [2, 2, 3, 3, 3, 0, 0, 0]
LONG, SKILL, SUPER = [2, 2] + [3] * 10 + [0, 0], [2, 2] + [3] * 8 + [0, 0], [2, 2] + [3] * 12 + [0, 0]
AIR, JATK = [6] * 12, [6, 6, 3, 3, 3, 3, 6, 6, 6, 6]
ANIMS = [I, WK, [5], HURT, FALL, DOWN, A, A, A, LONG, WK, A, AIR, JATK, A, A, A, SKILL, SUPER, I,
         WK, FALL, I, I, A, I, LAND, I, I, A, A, A, LONG, LONG, SKILL, SKILL, SKILL, JATK]


def hits(rows):
    """attackFrameData row: frame -> attackProps row, -1 = no hit; 16 frames (longest anim)."""
    return [rows.get(f, -1) for f in range(16)]


# Player skills 0..20 (Actor.stateMap): light hit once, heavy ends in a knock-down, special hits
# four times, super (skill 10, action 18) six times all round.
LIGHT, HEAVY, SPECIAL, SUPERH = hits({2: 0}), hits({2: 0, 4: 1}), hits({2: 0, 4: 0, 6: 0, 8: 1}), \
    hits(dict((f, 2) for f in range(2, 13, 2)))
P_SKILLS = [LIGHT, LIGHT, HEAVY, SPECIAL, LIGHT, LIGHT, LIGHT, LIGHT, HEAVY, SPECIAL, SUPERH, LIGHT,
            HEAVY, LIGHT, SPECIAL, SPECIAL, SPECIAL, SPECIAL, SPECIAL, LIGHT, HEAVY]
# Enemy attack actions (Actor.attackActions, and 8/24 of the tutorial scripts) -> skill
# (Actor.skillIndices); skills 0, 2, 4 stagger, 1, 3, 5, 6 knock down.
E_SKILLS = {6: 0, 7: 1, 8: 2, 9: 3, 13: 4, 24: 5, 31: 6}
E_DAMAGE = [0, 8, 10, 8, 12, 10, 14, 16, 18, 20]


def actor_data():
    sets = [actor_set(t) for t in range(10)]
    return (int_shorts3([s[0] for s in sets]) + int_shorts3([s[1] for s in sets])
            + int_shorts3([ANIMS] * 10))


def other_data():
    afd = [P_SKILLS] + [[hits({2: r, 3: r, 4: r}) for r in (0, 1, 0, 1, 0, 1, 1)]] * 9
    areas = [[AREA[0]] * 10 + [[-60, -70, 120, 70]] + [AREA[0]] * 10] + [[AREA[t]] * 7 for t in range(1, 10)]
    # {damage, reaction (0 stagger, 1 knock-down, 2 launch), effect id, knock type}
    props = [[[6, 0, 0, 0], [10, 1, 1, 0], [14, 2, 1, 0]]] + \
        [[[E_DAMAGE[t], 0, 0, 0], [E_DAMAGE[t] + 4, 1, 1, 0]] for t in range(1, 10)]
    skills = [[-1] * 33] + [[E_SKILLS.get(s, -1) for s in range(33)]] * 9
    return (ints3(afd) + ints3(areas) + ints3(props)
            + ints2([list(range(33))] * 10)          # anchorOffsets (= identity action -> anim)
            + ints2(skills)                          # skillIndices
            + i32(10) + b"".join(i32(t) for t in range(10))   # typeOffsets
            + ints2([[0, 2, 3, 20]] + [[3, 3 + t] for t in range(1, 10)])  # imageIds per type
            + ints2([[]] * 10) + ints2([]))          # extraImageMap, colorSwaps (no recolours)


# ---------------------------------------------------------------------------------------------
# /res/data/effect (GameResources.loadEffects -> Effect): partBoxSets[0] = boxes, frameLayoutSets[0]
# = frames of parts {hitImages id, box id, dx, dy}, animationSets[0][kind] = frames of a kind.
# Kinds 0..9 (0 hit, 1 heavy hit, 6-9 traps, 7 super move, 9 dust), drawn from /effects/<kind>.png.
def effect_data():
    boxes = [[0, 0, 8, 8], [0, 0, 16, 16], [0, 0, 24, 24], [0, 0, 32, 32], [0, 0, 32, 8]]
    frames, seqs = [], []
    for k in range(10):
        sizes = [(5, 32)] * 3 if k == 9 else [(b, 8 * b) for b in ((2, 3, 4) if k in (1, 7) else (1, 2, 3))]
        seqs.append(list(range(len(frames), len(frames) + 3)))
        for b, sz in sizes:
            frames.append([k, b, -sz // 2, -8] if k == 9 else [k, b, -sz // 2, -40 - sz // 2])
    return int_shorts3([boxes]) + int_shorts3([frames]) + int_shorts3([seqs])


# ---------------------------------------------------------------------------------------------
# /res/data/mapbase (TileMap.loadMap), 47 maps = scenes 0..46. Every map tiles /map/ground0.png
# under /map/back0.png and back1.png. Width = right end of the scene (its last Door.layouts door,
# the exits at x = width - 1); the walkable ground rows are [170, 170 + 120] (getRangeStart =
# the rangeStarts entry, getRangeLength = the height entry); cameraStops = [0, width].
WIDTH = [1000, 1259, 240, 1584, 480, 320, 1000, 1026, 1300, 1093, 320, 1440, 831, 826, 949, 1131,
         320, 1416, 1549, 833, 716, 320, 2048, 400, 400, 384, 384, 2048, 1432, 240, 1152, 240, 1024,
         240, 400, 1126, 1984, 1152, 1261, 1536, 1019, 320, 768, 1536, 320, 1536, 480]
GROUND_TOP, GROUND_DEPTH = 170, 120
# Map objects, in scene 4 only (the other maps have none): its image ids /map/<id>.png (sorted),
# lights {id, x, y, cartoon} and sprites {id, x, y, state, cartoon or -1}: a still object (state 1:
# also drawn with the background), cartoon 0 on image 62 and, as a light, cartoon 7 on image 69.
MAP_IMAGES = {4: [1, 62, 69]}
MAP_LIGHTS = {4: [69, 100, 60, 7]}
MAP_SPRITES = {4: [1, 60, 110, 1, -1, 62, 180, 40, 0, 0]}


def flagged(rows, n):
    """int n; n x byte flag (1 = no entries); then short len + shorts for each map flagged 0"""
    return i32(n) + b"".join(i8(0 if m in rows else 1) for m in range(n)) + b"".join(
        i16(len(rows[m])) + b"".join(i16(v) for v in rows[m]) for m in range(n) if m in rows)


def mapbase():
    n = len(WIDTH)
    return (short_rows([[0, 0]] * n) + short_rows([[0, 1]] * n) + short_rows([[]])
            + i32(2 * n) + b"".join(i16(w) + i16(GROUND_DEPTH) for w in WIDTH)
            + i32(n) + i16(GROUND_TOP) * n
            + short_rows([[0, w] for w in WIDTH]) + flagged(MAP_IMAGES, n) + flagged(MAP_LIGHTS, n)
            + flagged(MAP_SPRITES, n) + flagged_none(n))


# ---------------------------------------------------------------------------------------------
# /res/data/stage (Stage.loadEnemies): int row size 10, int stage count, per stage short rows +
# rows {type, placement (0 left of screen, 1 at x), generator (1 = count in turn), count, x,
# height, ground row, hp, attack bonus, trigger x}. Scene 0 has none (the tutorial uses
# DemoController.demoActorData).
LEVELS = [[42, 43, 44, 45, 46], [1, 2, 3, 4, 5], [6, 7, 8, 9, 10], [11, 12, 13, 14, 15, 16],
          [17, 18, 19, 20, 21], [22, 23, 24, 25, 26, 27], [28, 29, 30, 31, 32, 33, 34],
          [35, 36, 37, 38, 39, 40, 41]]   # GameCanvas.levelScenes
VERTICAL = (2, 29, 31, 33)                # these trigger on scroll progress, not x


def stage_rows(lv, scene, last):
    w, hp, atk = WIDTH[scene], 60 + 15 * lv, lv
    t1, t2 = min(lv + 1, 9), min(lv + 2, 9)
    if scene in VERTICAL:
        return [[t1, 1, 1, 2, 200, 0, 230, hp, atk, 80], [t2, 1, 1, 2, 40, 0, 250, hp, atk, 200],
                [t1, 1, 1, 1, 200, 0, 210, hp, atk, 330]]
    rows = [[t1, 0, 1, 2, 0, 0, 220, hp, atk, 200]]
    if w >= 480:
        rows.append([t2, 1, 1, 2, min(w - 20, 480), 0, 250, hp, atk, min(w - 40, 440)])
    if w >= 900:
        rows.append([t1, 1, 1, 2, w - 100, 0, 200, hp, atk, w - 200])
    if last:
        rows.append([t2, 1, 1, 1, w - 60, 0, 230, hp * 3, atk + 4, w - 120])
    return rows


def stage_data():
    table = [[] for _ in WIDTH]
    for lv, scenes in enumerate(LEVELS):
        for s in scenes:
            table[s] = stage_rows(lv, s, s == scenes[-1])
    return i32(10) + i32(len(table)) + b"".join(
        i16(len(rows)) + b"".join(i16(v) for r in rows for v in r) for rows in table)


# ---------------------------------------------------------------------------------------------
# Placeholder images (path under /res, width, height, colour), each as large as the regions the
# drawing code takes from it.
PALETTE = [(200, 60, 60), (60, 160, 60), (60, 90, 200), (210, 180, 50), (170, 70, 190), (50, 180, 180),
           (230, 130, 40), (140, 140, 140), (120, 80, 40), (240, 240, 240), (90, 200, 120), (200, 90, 150)]


def col(i):
    return PALETTE[i % len(PALETTE)]


IMAGES = [
    # menus (GameCanvas.backgroundImages 0..5: backdrop, title, title base, 4-cell strip,
    # banner drawn twice mirrored, bottom bar), menu highlight bar and loading screen
    ("/menu/M0.png", 240, 320, (30, 30, 80)), ("/menu/M1.png", 240, 100, (90, 60, 140)),
    ("/menu/M2.png", 240, 40, (60, 90, 140)), ("/menu/M3.png", 136, 24, (200, 160, 60)),
    ("/menu/M4.png", 120, 40, (140, 40, 40)), ("/menu/M5.png", 240, 24, (50, 50, 50)),
    ("/menu/select.png", 112, 22, (220, 120, 40)),
    ("/loadingback.png", 240, 320, (20, 40, 60)), ("/loading.png", 8, 8, (255, 200, 0)),
    # dialog box, also the 6-frame portrait strip; key prompt 2 x 9 cells; tips
    ("/dialog.png", 240, 60, (40, 40, 110)), ("/tip/tipkey.png", 32, 144, (240, 240, 240)),
    ("/tip/0.png", 90, 15, (250, 220, 80)), ("/tip/1.png", 41, 28, (100, 220, 250)),
    ("/tip/2.png", 32, 16, (250, 120, 120)),
    # screens: win, game over, score (pair), panel (pair), level strip 8 x 120, pause menu (pair)
    ("/win.png", 200, 120, (200, 170, 40)), ("/lose.png", 200, 120, (120, 20, 20)),
    ("/score.png", 110, 150, (40, 90, 60)), ("/panel.png", 120, 220, (60, 50, 40)),
    ("/levelbar.png", 960, 72, (70, 110, 150)), ("/gamemenu.png", 60, 120, (50, 70, 110)),
    # HUD /statebar/S0..S16: panel with hp/mp bars, 5 faces of 21x22, 6x6 digit strips, money
    # digits, money panel, bottom bar, digits, banner, exp bar, exp end, -, area panel, gain
    # digits (11 cells), timer/level digits, -, coin icon
    ("/statebar/S0.png", 136, 28, (60, 140, 60)), ("/statebar/S1.png", 105, 22, (230, 190, 150)),
    ("/statebar/S2.png", 60, 6, (250, 80, 80)), ("/statebar/S3.png", 60, 6, (80, 120, 250)),
    ("/statebar/S4.png", 80, 10, (250, 220, 0)), ("/statebar/S5.png", 100, 20, (110, 90, 30)),
    ("/statebar/S6.png", 240, 16, (40, 40, 40)), ("/statebar/S7.png", 80, 10, (250, 60, 60)),
    ("/statebar/S8.png", 100, 30, (150, 40, 150)), ("/statebar/S9.png", 60, 9, (80, 200, 250)),
    ("/statebar/S10.png", 40, 9, (40, 100, 130)), ("/statebar/S11.png", 8, 8, (128, 128, 128)),
    ("/statebar/S12.png", 70, 16, (90, 70, 50)), ("/statebar/S13.png", 88, 10, (250, 250, 120)),
    ("/statebar/S14.png", 80, 10, (250, 250, 250)), ("/statebar/S15.png", 8, 8, (128, 128, 128)),
    ("/statebar/S16.png", 16, 16, (250, 200, 0)),
    # the glow over a charged player (FighterActor.draw)
    ("/glow.png", 48, 48, (255, 250, 200)),
    # logo (GameCanvas.splashImages): 0 splash, 1 bottom, 2 roll backdrop, 3 more-games page,
    # 4..11 the roll's parts (GameCanvas.logoRegions sizes), 12 spare
    ("/logoG/0.png", 160, 100, (180, 40, 40)), ("/logoG/1.png", 240, 40, (60, 60, 60)),
    ("/logoG/2.png", 200, 180, (30, 60, 90)), ("/logoG/3.png", 200, 150, (90, 60, 30)),
    ("/logoG/12.png", 16, 16, (128, 128, 128)),
    # world map: map, 3-frame node, frame (drawn twice, open middle), 3-frame marker, skip, path
    # point, 2-frame player, level picture flash; weapon screen; skill screen (Skill.png: 5 x 4
    # medal icons of 16 x 16)
    ("/role/bigMap.png", 300, 480, (60, 110, 60)), ("/role/bigPoint.png", 30, 10, (230, 60, 60)),
    ("/role/select.png", 30, 10, (255, 255, 255)), ("/role/skip.png", 16, 16, (255, 140, 0)),
    ("/role/smallPoint.png", 4, 4, (220, 220, 220)), ("/role/role.png", 24, 16, (60, 120, 255)),
    ("/role/flash.png", 120, 62, (250, 250, 250)),
    # new game story pictures (GameCanvas.demoImages; 1 is a 3-frame strip)
    ("/demo/0.png", 120, 110, (150, 60, 60)), ("/demo/1.png", 360, 110, (60, 150, 60)),
    ("/demo/2.png", 160, 160, (60, 60, 150)),
    ("/role/WeaponLevelBar.png", 140, 12, (100, 100, 100)),
    ("/role/WeaponLevelPoint.png", 128, 7, (250, 150, 0)), ("/role/Arrow.png", 10, 12, (250, 250, 0)),
    ("/skill/Skill.png", 80, 64, (90, 90, 160)), ("/skill/halfToneImage.png", 25, 25, (60, 60, 60)),
    ("/skill/SkillBlack.png", 25, 25, (20, 20, 20)), ("/skill/SkillMode.png", 120, 30, (160, 60, 60)),
    ("/skill/SkillSelect.png", 27, 27, (250, 250, 0)), ("/skill/SkillBar.png", 100, 20, (70, 70, 120)),
    # npc (Hero regions up to 79 x 68); map layers
    ("/npc.png", 79, 68, (200, 150, 100)),
    ("/map/ground0.png", 240, 150, (110, 90, 60)), ("/map/back0.png", 240, 100, (90, 140, 200)),
    ("/map/back1.png", 240, 80, (70, 100, 80)),
    # map objects of scene 4: still object, cartoon 0's parts (56 x 88), cartoon 7's (36 x 7)
    ("/map/1.png", 40, 30, (180, 180, 40)), ("/map/62.png", 56, 88, (240, 120, 200)),
    ("/map/69.png", 36, 7, (255, 255, 120)),
]
IMAGES += [("/logoG/%d.png" % (i + 4), w, h, col(i)) for i, (w, h) in enumerate(
    [(51, 60), (49, 29), (48, 29), (48, 46), (46, 46), (47, 30), (48, 72), (51, 60)])]
# traps /trap/T0..T10 (Enemy3 regions), goods /goods/0..5 (GoodsItem), bullets /bullet0..7 (Enemy)
IMAGES += [("/trap/T%d.png" % i, w, h, col(i)) for i, (w, h) in enumerate(
    [(60, 72), (102, 88), (66, 80), (136, 72), (22, 16), (57, 87), (43, 55), (32, 30), (23, 24), (52, 16), (102, 52)])]
IMAGES += [("/goods/%d.png" % i, w, h, col(i + 3)) for i, (w, h) in enumerate(
    [(42, 16), (46, 13), (30, 14), (32, 16), (16, 16), (25, 24)])]
IMAGES += [("/bullet%d.png" % i, w, h, col(i + 6)) for i, (w, h) in enumerate(
    [(34, 257), (127, 53), (128, 109), (196, 40), (57, 32), (155, 105), (13, 55), (11, 6)])]
# hit effects /effects/0..15 (effect kinds 0..9; GameCanvas.hitImages may hold up to 16)
IMAGES += [("/effects/%d.png" % i, 32, 32, col(i + 9) if i < 10 else (128, 128, 128)) for i in range(16)]
# actors: A0 player body (blue), A2 player strike (yellow), A3 enemy strike (red), A4..A12 enemy
# bodies of types 1..9, A20 (loaded with the defaults, unused)
IMAGES += [("/actor/A0.png", 63, 63, (40, 80, 230)), ("/actor/A2.png", 50, 40, (250, 230, 60)),
           ("/actor/A3.png", 84, 24, (250, 40, 20)), ("/actor/A20.png", 8, 8, (128, 128, 128))]
IMAGES += [("/actor/A%d.png" % (3 + t), max(FW[t]), FW[t][1], c) for t, c in zip(range(1, 10), [
    (200, 100, 60), (120, 160, 60), (160, 60, 160), (140, 100, 40), (60, 160, 160), (190, 60, 90),
    (100, 100, 100), (220, 140, 200), (90, 40, 40)])]


def main():
    out("/data/string", i16(len(STRINGS)) + b"".join(utf(s) for s in STRINGS))
    out("/data/actor", actor_data())
    out("/data/otherData", other_data())
    out("/data/effect", effect_data())
    out("/data/mapbase", mapbase())
    out("/data/stage", stage_data())
    for path, w, h, rgb in IMAGES:
        image(path, w, h, rgb)
    image("/role/frame.png", 120, 240, (150, 120, 60), border=4)   # map frame: open middle
    out("/game2.mid", midi([60, 64, 67, 72, 67, 64, 60, 55]))
    out("/logoG/sound.mid", midi([72, 71, 69, 67, 65, 64, 62, 60], 400000))


if __name__ == "__main__":
    main()
