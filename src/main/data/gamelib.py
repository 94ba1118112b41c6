#!/usr/bin/env python3
"""Writes the game library that the boot and the main menu load: src/main/resources/gamelib.0.

Run from the project directory: python3 src/main/data/gamelib.py

Only what the code needs is written, in its plainest form: no images, silent sounds, and
labels whose text the code does not give are empty. Methods named here are GameState's.

The stream (kind 184: the GameState(TextBuffer, int) constructor, openResource, readFully):
the parts "/gamelib.0", "/gamelib.1", ... read one after the other as one stream, big-endian.
  int start, int end      part length and total length (start == end: a single part)
  short count             number of tables
  int offset[count]       where each table starts, counted from the start of the stream
The header is part of the stream: loadIndex reads start and end again and drops them.

A table (kind 113, restore):
  int n, short[n]         dropped
  int items, int refs     number of items; number of objects written inline (all depths)
  object[items]           each read by readObject with its type byte
An object (readObject, and load for the kinds it builds):
  short ref               0: an object follows inline, 1: null, r >= 2: place r - 2 among the
                          items of the tables this one depends on (in their order), then among
                          the inline objects of this table (each takes its place before its parts)
  byte type               only where the reader asks for it
  ...                     what the type's reader takes

Resources are asked for by id (createNode): id >> 15 is the table, id & 32767 the cell of the
kind-1 manager (equal in every id the code uses). The tables an id depends on
(collectPrerequisites) are loaded first; the engine loads one queued table per frame.

Ids, by who asks for them, and what their items are:
  0        boot step 2, the loading overlay (kind 197): item 0 is put on the root panel
           (setMirror): an empty group.
  32769    boot step 6, the home form (kind 16): item 0, the product references (loadItems:
           the mode stays the MG_Impl variant only if the JAD names one of them), "extra,more".
  1245222, 1343529 (tables 38, 41; 41 needs 9), 65538, 1310760, 196614, 131076 (tables 2, 40,
           6, 4; 2 needs 3, 40 needs 38, 6 needs 5): asked by the page changer (kind 196) at
           the first page. 41 is the style table: item 11 is what a kind-30 frame caches
           (updateLinks): an empty group. 6 and 4 hold the sounds the sound manager gets
           (setSecondary, setTertiary): silence.
  1114146, 1146915, 1179684 (tables 34-36): the session's extras (kinds 21, 187, 131):
           item 0 is what they show (getOwner): an empty group.
  boot step 7 (command -55) stacks four pages; the top one comes first:
  819225   code -8, a question page (kind 95): item 0 its tree, 1 and 2 its soft keys
           (buttons whose first child is a label; the right one sends -45), 3 a tab row (layoutTabs:
           a list laid across, so left and right move the focus), 4 a text panel, 7 and 8 its two
           answers (buttons that take keys: the tab row's cells; the page gives their commands),
           9 a part it hides, 15 and 19 texts (empty).
  589842, 557073   codes -2 and -9, pages shown for a time (kinds 150, 125): item 0 the page,
           1 and 2 its soft keys.
  622611   code -10, the main menu (kind 53): item 0 its tree, 1 and 2 its soft keys, 3 its
           column of entries (layoutColumn; state 4: up and down move), 4 the part its frame
           links to. Each entry takes keys and sends its command (state 7: processCommand -125,
           checkValue, isOptionSet, handleGameCommand, createByCode): -48 first, a new game (the
           kind-43 stage, session slot 6, runs its phases again and sends -54, which opens code
           -11); then -14, -15, -21, -16, -22 (pages below), -20 (the store; rebuildView drops
           it while the home form's mode is 0: isComplete3) and -17 (quit: a question, yes -44).
  917532   (table 28) the pages' kind-77 part: item 0, the focus box (updateSelection sizes its
           first child).
  The pages that commands open (all need 41, 38, 40, 2; updateChildren: 0 the tree, 1 and 2
  the soft keys, whose commands come from the data unless said; the right one sends -45,
  closeMenu, back):
  753687   (table 23) code -13, the game's menu (kind 19): as the main menu (bindParentAndLink:
           3 the column, 4 the part its frame links to), 5 its title (updateLinks). Entries
           -45, -14, -15, -21, -18 (to the main menu: a question, yes -49), -17.
  720918   (table 22) code -14, the settings (kind 161): as the game's menu, 5 a tab row
           (layoutTabs: a list laid across whose children are the strip and a group of two
           arrows that take keys, cells the tabs: -36 sound off, -35 on, sent on an arrow's
           release, -111), 6 its title. Entries: the sound row (its target, getTarget, is the
           tab row, its child), -45 and -30 (a question, yes -51; init drops it for the
           selected entry 13).
  655380   (table 20) code -15, the help (kind 144): 3 the topic row (initCells, refreshPage),
           4 the text box (refreshPage: cell 0 a column in its view whose cell 0 is a label), 6
           the part its frame links to, 7 the prefix, 8-13 the topics, 14-17 texts (updateLinks),
           32-45 the headers and 46-55 the items of topics 3 and 4 (refreshPage).
  688149   (table 21) code -16, about (kind 94): 3 its text panel (layoutRow), 5 the part its
           frame links to, 6 and 7 the texts around the version (init), 8 its title.
  786456   (table 24) code -21, a text page (kind 34): 3 its text panel, 5 the part its frame
           links to, texts 20 (title), 21 (body), 9 and 14 (soft keys; init gives them
           commands 0 and -45).
  1212453  (table 37) codes -22 and -20, the store (kind 100): 3 its column (cells 5 and 6),
           4 the product tabs (a row of cells whose first child is a label, and whose target is
           3; its children hold 3, 7 and 8, so left and right reach it), 5 and 6 the buy and
           catalog buttons (shown; updateCurrentZone takes them out, gives them -25, -26 or -21
           for the chosen product and puts back those with one), 7 and 8 labels of the chosen
           product, 9 the product count (type 21, an int: 2), 10 the part its frame links to,
           11 its title; 12+k, 16+k, 24+k the texts of product k (init): 12 and 13 the products'
           names (more, extra), the others empty.
  819225   (table 25) the question pages of kind 42 (codes -17, -18, -19, -30, and -25, -26,
           the store questions, yes -27, -28: a link) are built like code -8: their text is
           item 11, 12, 13, 14 or 18 (buildView).
  The main menu is complete only once the city behind it is built (the move, kind 10):
  360459, 458766, 491535, 524304, 393228 (tables 11, 14, 15, 16, 12; 12 needs 10): the city,
           (building types, economy, map, view, object layer). 15: item 0, the
           141 x 103 tile map (layout): tile 74 (buildable: its code has bit 4096) on columns
           60-80 of rows 41-61, the start tile (76, also buildable) at column 70 of row 51 and,
           next to it, a tile of the special area (77: centerOffset, centerOffsetY), 0
           elsewhere; 16: items 0-3, the sprites a kind-124 view keeps (updateLinks) and paints
           the tiles with (drawTileAt); 12: items 0-11 (one sprite per type: render, showRating) and 10: item 0, what the object
           layer keeps (kind 141 layout, getDefaultValue items).
           11, the building types (kind 62, updateLinks): item 0 the catalog, the type ids in
           list order (type 9: copyMatching, getDefaultValue of them); items 1-12 types 0-11
           (childCount), int tables of 22 columns (getTableValue): 0 the list group (statEquals:
           isActive 0, isLocked 1, isHidden 2), 1 the footprint (getMin: getIndex, measureSize),
           2 the base cost (computeCost), 3 the level (isAffordable, applyMode), 6 a value (getValue:
           recalculateBudget), 7-16 scores (getScore: createEntry, showRating, getRating), 13
           also the capacity (getMax; a divisor in recalculateBudget, not 0), 21 the range (canAccept). Types 0-3
           group 0, 4-7 group 1, 8-11 group 2 (each build list non-empty); sizes, costs and ranges
           as SIZE, COST and RANGE below (types 1, 6 and 8 are 2 x 2; 3, 4 and 10 have a range),
           capacity 20 (houses, group 0: 20, 40, 60, 80), value 500 in group 1, scores as
           building() gives them, the level as LEVEL below (type 5 is above the starting
           money, so it is refused until code 5555), the rest 0.
           14, the economy (kind 168, laid out by kind 103's updateLinks): items 0-4 rate tables
           in percent by tier (computeCost: item 0), 5 the six descending thresholds of stats 0-4,
           6-9 those of stats 6-9 (tierOf); rates 70-130 by tier, thresholds 150 down to 50
           (stat 0 starts at 100: tier 3, rate 100).
  The new game (command -48):
  851994   (table 26; needs 41, 38, 39, 31) code -11, the game page (kind 183): item 0 its tree,
           1 and 2 its soft keys, 43 and 46-61 the soft key labels (updateToolbar: text by icon
           id). Its options popup (kind 106, content kind 151 on the same id: updateLinks) takes 6
           (focus: resetFocus) and 7-13 (its option parts, updateToggles), parts of the tree.
           The popup's question (kind 181, content kind 85 on the same id: updateLinks,
           prepare) takes 40 its tree, whose children are 41 its text panel (layoutRow) and 42
           the answer row (a list laid across: layoutTabs), whose cells are 44 and 45, the
           answers (prepare gives them their commands); 62-64 its texts.
  983070   (table 30; needs 41, 39, 31) the build list's panel (kind 104, in the kind-84 overlay:
           updateLinks, attach, prepare): item 28 its tree (attachBase), whose children are the
           other items: 0 the area its list frame builds on, 2 the list of types (a column),
           8-12 fields (labels), 6, 16 and 21-27 pictures and 15 a group with one (setChild,
           setFrame; 21-26 the rating rows' icons and arrows: updateLevel), 29 an empty
           timeline (type 18, the rating bar's animation), 30 a short table (empty), 31 and 32
           texts, the others parts.
  262152   (table 8) the game page's sound (setPrimary), played when a building cannot stand.
  425997   (table 13) the type texts (the panel's slots[20], findRecord): items 2t and 2t+1 for
           type t, empty.
           Its overlay (kind 152) takes 3, 4 (the sprite its cursor frame reads, kind 153: four
           blank frames) and 5; its ratings panel (kind 132, in the kind-41
           view) takes 14-16, 17-25 (rows), 26 (a label: the population, showNumber), 28, 29,
           30-39 (children of one group of the
           tree: setEnabledState sizes the parent of 14) and 27, the rating thresholds (type 9,
           an int table; lowerBoundIndex needs one entry above every rating).
  884763   (table 27; needs 41, 38, 39, 31) the HUD (kind 155, in the overlay): item 0 its
           tree, 1 the money, 2 the month, 3 the year (labels: setModel, assignText), 4 a part,
           5-16 the month names (texts).
"""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "resources")
TABLES = 43  # cells of the kind-1 manager


def i8(v):
    return struct.pack(">b", v)


def i16(v):
    return struct.pack(">h", v)


def i32(v):
    return struct.pack(">i", v)


class Obj:
    """An object as it is written: chunks of bytes and references (Ref), the number of objects
    it writes inline, and the names given to some of them with their place among those."""

    def __init__(self, chunks=(), inline=0, marks=None):
        self.chunks = list(chunks)
        self.inline = inline
        self.marks = marks or {}


class Ref:
    """A reference to an object written earlier: a name given with new(..., name=...) in the
    same table, or (table, item) for an item of a table this one depends on."""

    def __init__(self, target):
        self.target = target


NULL = Obj([i16(1)])


def ref(target):
    return Obj([Ref(target)])


def new(type_, *parts, typed=True, name=None):
    """An inline object: ref 0, the type byte if typed, then the parts (bytes or Obj). Its
    place is taken before its parts are read, so it comes before them."""
    obj = Obj([i16(0) + (i8(type_) if typed else b"")], 1, {} if name is None else {name: 0})
    for part in parts:
        if isinstance(part, Obj):
            obj.chunks += part.chunks
            obj.marks.update({k: obj.inline + v for k, v in part.marks.items()})
            obj.inline += part.inline
        else:
            obj.chunks.append(part)
    return obj


def text(s=b"", typed=True):
    """Type 4, a TextBuffer: short length, then the bytes with their 0 at the end."""
    return new(4, i16(len(s) + 1), s + b"\0", typed=typed)


def bounds(x=0, y=0, w=0, h=0, flag=0):
    """readBounds: x, y, w, h, a flag byte."""
    return i16(x) + i16(y) + i16(w) + i16(h) + i8(flag)


def node(*children, h=0, shown=0):
    """What copyFrom reads: bounds (height h, the flag shown), states 2 and 3, state 0, state 1, a
    short count of children, the children; each child is chained to the node (getChildAt)."""
    return [bounds(h=h, flag=shown), i16(0), i16(0), i8(0), i8(0), i16(len(children))] + list(children)


def group(*children, name=None):
    """Type 11, a kind-110 group: a node and nothing more."""
    return new(11, *node(*children), name=name)


def button(*children, name=None, h=0, on=0, command=0, shown=0, target=NULL):
    """Type 13, a kind-105 button: a node, its target (null, or what takes the focus in its
    place: getTarget), states 4 (on: it takes keys), 8 and 7 (the command Fire on it sends:
    checkValue, then handleGameCommand)."""
    return new(13, *node(*children, h=h, shown=shown), target, i8(on), i8(0), i8(command), name=name)


def label(font=NULL, name=None, w=0):
    """Type 14, a kind-180 label: bounds (width w), its text (empty), its font, state 2, a short
    that is dropped, state 0."""
    return new(14, bounds(w=w), text(typed=False), font, i8(0), i16(0), i8(0), name=name)


def sprite(frames=1):
    """Type 5, a kind-9 sprite: its frames (type 6 untyped: frames of 8 shorts, all 0) and its
    image (null)."""
    return new(5, new(6, i16(frames), *[i16(0)] * (8 * frames), typed=False), NULL)


def picture(name=None):
    """Type 15, a kind-107 picture (readFlags: bounds, an object, null, and state bits 0 and 1),
    its sprite and the frame it shows (setFrame)."""
    return new(15, bounds(), NULL, i8(0), sprite(), i32(0), name=name)


def sound():
    """Type 7, a kind-36 sound: int 0 (audio/x-wav), then the kind-59 bytes: an int length and
    a WAV file of a tenth of a second of silence (mono, 8000 Hz, 8 bit: 800 samples of 0x80)."""
    fmt = struct.pack("<HHIIHH", 1, 1, 8000, 8000, 1, 8)
    samples = b"\x80" * 800
    wav = b"RIFF" + struct.pack("<I", 36 + len(samples)) + b"WAVEfmt " + struct.pack("<I", 16) + fmt
    wav += b"data" + struct.pack("<I", len(samples)) + samples
    return new(7, i32(0), i32(len(wav)), wav)


def data(n, at={}):
    """Type 10, a byte[]: an int length, then n bytes, 0 but for those given by position."""
    return new(10, i32(n), bytes(at.get(i, 0) for i in range(n)))


def ints(*values):
    """Type 9, a kind-93 int table: an int count, then the ints."""
    return new(9, i32(len(values)), *[i32(v) for v in values])


def font():
    """Type 22, a kind-165 text font: a kind-118 font (type 8: its glyph frames, type 6 untyped: a
    short count, 8 shorts each; an int, the size of its code table; line height, a metric, the
    format 6: metrics 1-12, then 13 and 14, whose sum is the line gap (getLineGap, which
    layoutRow divides by: 12 pixels), then a short count of kerning entries, 0), then a type-5
    sprite (kind 9: frames, replaced by the glyphs; no image). One glyph (code 32, all 0: no
    width), since load builds the code table from them."""
    glyphs = new(6, i16(1), *[i16(v) for v in (0, 0, 0, 0, 0, 0, 0, 32)], typed=False)
    return new(22, new(8, glyphs, i32(3), i8(12), i8(0), i8(6), bytes(12), i8(10), i8(2), i16(0)),
               new(5, new(6, i16(0), typed=False), NULL))


def box(children=(), cells=(), name=None, inside=()):
    """Type 17, a kind-49 box (readFully): a node whose first child is its view, up and down
    arrows (null), the view (a group, with the children inside: scroll measures the cells in it
    against it), states 4 and 5, the cell count, the room for cells, state 6, the cells
    (getCell)."""
    view = object()
    return new(17, *node(group(*inside, name=view), *children), *fill(cells, view=view), name=name)


def column(children=(), cells=(), name=None, h=0, down=0):
    """Type 16, a kind-58 list: what a box reads (state 4, down: up and down keys move the
    selection, handleSelectionEvent), then the selected cell (none) and states 8 and 7."""
    return new(16, *node(*children, h=h), *fill(cells, down), i32(-1), i8(0), i8(0), name=name)


def fill(cells, down=0, view=None):
    return [NULL, NULL, NULL if view is None else ref(view), i8(down), i8(0), i32(len(cells)),
            i32(len(cells)), i16(0)] + list(cells)


def entries(*commands):
    """A page's column of entries (layoutColumn, columnOverflows): buttons that take keys, each
    sending its command (checkValue, isOptionSet, handleGameCommand); up and down keys move
    between them. Each is 1 pixel high, with room for them above the 14 pixels kept below. An
    entry given as an object stands as it is."""
    return column([group(), group(button(), button())],
                  [c if isinstance(c, Obj) else button(label(), h=1, on=1, command=c) for c in commands],
                  name="menu", h=15 + len(commands), down=1)


def text_box():
    """A text panel (layoutRow, isOverflowing, clearItems): a kind-49 box whose children are its
    list and its bar (two buttons), with one cell, the label that shows the text in the style
    table's font (layoutRow asks it for the line height)."""
    return box([group(button(), button())], [label(ref((41, 11)))], name="panel")


def page(*parts, back=0):
    """A page's tree: the parts, its left and right soft keys (buttons whose first child is a
    label; the right one sends back, -45: closeMenu), and an empty group."""
    return group(*parts, button(label(), name="left"), button(label(), name="right", on=1, command=back),
                 group())


def building(t):
    """Type t of the type table (kind 62): 22 columns, 0 but for the group (t // 4), the
    footprint, the cost, the level (3), the value (6), the scores (7-16), the capacity (13,
    score 6) and the range (21). Group 0 houses people, groups 1 and 2 take them in; each type
    has one or two scores of stats 0-4 and 9, group 2 lowers the rates (stat 0)."""
    row = [t // 4, SIZE[t], COST[t], LEVEL[t]] + [0] * 17 + [RANGE[t]]
    row[13] = (20, 40, 60, 80)[t] if t < 4 else 20
    row[6] = 500 if t // 4 == 1 else 0
    for score, value in ({1: 2, 9: 5}, {2: 3}, {0: 10, 4: 4})[t // 4].items():
        row[7 + score] = value
    return ints(*row)


def table(index):
    """Table index: int 0, the item count, the inline object count, the items; the positions
    that LIBRARY leaves out hold null. A back-reference counts the items of the tables this
    one depends on (in the order of DEPENDS), then the inline objects of this one."""
    items = LIBRARY.get(index, {})
    objs = [items.get(at, NULL) for at in range(size(index))]
    marks, inline = {}, 0
    for obj in objs:
        marks.update({k: inline + v for k, v in obj.marks.items()})
        inline += obj.inline
    deps = DEPENDS.get(index, [])
    before = sum(size(dep) for dep in deps)
    body = b""
    for obj in objs:
        for chunk in obj.chunks:
            if isinstance(chunk, Ref):
                if isinstance(chunk.target, tuple):
                    dep, item = chunk.target
                    at = sum(size(d) for d in deps[:deps.index(dep)]) + item
                else:
                    at = before + marks[chunk.target]
                chunk = i16(2 + at)
            body += chunk
    return i32(0) + i32(len(objs)) + i32(inline) + body


def size(index):
    items = LIBRARY.get(index, {})
    return max(items) + 1 if items else 0


# The tables each table depends on, in the order collectPrerequisites gives them.
DEPENDS = {
    2: [3], 6: [5], 12: [10], 17: [41, 38, 40, 2, 33], 18: [41, 38, 40, 2], 19: [41, 38, 40, 2, 33],
    20: [41, 38, 40, 2], 21: [41, 38, 40, 2], 22: [41, 38, 40, 2], 23: [41, 38, 40, 2],
    24: [41, 38, 40, 2], 25: [41, 38, 40, 2], 26: [41, 38, 39, 31], 27: [41, 38, 39, 31], 30: [41, 39, 31], 34: [41], 35: [41], 36: [41], 37: [41, 38, 40, 2], 40: [38], 41: [9],
}

# The building types 0-11: footprint (a SIZE x SIZE square whose last cell is the cursor's), base
# cost, level (the money a type needs: isAffordable) and range (no two of a type closer than this,
# counted in rows plus columns).
SIZE = [1, 2, 1, 1, 1, 1, 2, 1, 2, 1, 1, 1]
COST = [100, 250, 50, 150, 200, 120, 400, 80, 300, 60, 180, 90]
LEVEL = [0, 0, 0, 0, 0, 30000, 0, 0, 0, 0, 0, 0]
RANGE = [0, 0, 0, 3, 2, 0, 0, 0, 0, 0, 4, 0]

# The tables by index, each {item position: object}; the others are empty.
LIBRARY = {
    0: {0: group()},
    # The home form's product references (loadItems): its mode stays the JAD's MG_Impl variant
    # only when the JAD names one of them.
    1: {0: text(b"extra,more")},
    # The question page (code -8): its tree, then the parts the page takes from it.
    # The answers are a list laid across (left and right move between them); the right soft key
    # sends back (-45), the "no" of the kind-42 questions.
    25: {0: group(column([group(), group(button(), button())],
                         [button(name="yes", on=1), button(name="no", on=1)], name="tabs"),
                   box([group(button(), button())], [group()], name="panel"),
                   group(name="extra"),
                   button(label(), name="left"), button(label(), name="right", on=1, command=-45),
                   group()),
         1: ref("left"), 2: ref("right"), 3: ref("tabs"), 4: ref("panel"), 7: ref("yes"),
         8: ref("no"), 9: ref("extra"), **{at: text() for at in (11, 12, 13, 14, 15, 18, 19)}},
    # The two pages shown for a time (codes -9 and -2, kinds 125 and 150): item 0 is the page,
    # items 1 and 2 its soft keys (updateChildren).
    17: {0: group(button(label(), name="left"), button(label(), name="right"), group()),
         1: ref("left"), 2: ref("right")},
    18: {0: group(button(label(), name="left"), button(label(), name="right"), group()),
         1: ref("left"), 2: ref("right")},
    # The two sounds the page changes give the sound manager (setSecondary, setTertiary).
    4: {0: sound()},
    6: {0: sound()},
    # The sound the game page gives the sound manager (setPrimary: id 262152), played when a
    # building cannot be placed (applyPage 2).
    8: {0: sound()},
    # The city shown behind the main menu (kind 15, id 491535): item 0 is its 141 x 103 tile
    # map (layout): a 21 x 21 block of buildable tiles (74) around tile 76, where a new game's
    # cursor starts, in the middle of the view, and tile 77 next to it, the special area that the
    # city behind the main menu and a continued city are centred on; 0, not buildable, elsewhere.
    15: {0: data(141 * 103, {**{row * 141 + col: 74 for row in range(41, 62) for col in range(60, 81)},
                             51 * 141 + 70: 76, 51 * 141 + 71: 77})},
    # The main menu page (code -10, kind 53): item 0 its tree, 1 and 2 its soft keys, 3 its
    # column of entries, 4 the part its frame links to. The entries: a new game (-48, first), the
    # settings (-14), the help (-15), the text page (-21), about (-16), the store (-22, and -20,
    # which rebuildView drops while the home form's mode is 0), quit (-17, a question) and play
    # (-62: the saved game when there is one, else a new game).
    19: {0: page(entries(-48, -14, -15, -21, -16, -22, -20, -17, -62), group(name="content")),
         1: ref("left"), 2: ref("right"), 3: ref("menu"), 4: ref("content")},
    # The game's menu (code -13, kind 19): as the main menu, and 5 its title. The entries: back
    # to the game (-45), the settings (-14), the help (-15), the text page (-21), to the main
    # menu (-18, a question) and quit (-17).
    23: {0: page(entries(-45, -14, -15, -21, -18, -17), group(name="content"), back=-45),
         1: ref("left"), 2: ref("right"), 3: ref("menu"), 4: ref("content"), 5: text()},
    # The settings (code -14, kind 161): as the game's menu, 5 a tab row (layoutTabs) and 6 its
    # title. The entries: the sound row (an entry whose target is the tab row, so the row takes
    # the focus: a list laid across whose cells send -36, off, and -35, on, applied on an arrow's
    # release), back (-45) and the reset question (-30, which init drops for entry 13).
    22: {0: page(entries(button(column([group(), group(button(on=1), button(on=1))],
                                       [button(on=1, command=-36), button(on=1, command=-35)],
                                       name="tabs"), h=1, on=1, target=ref("tabs")),
                         -45, -30), group(name="content"), back=-45),
         1: ref("left"), 2: ref("right"), 3: ref("menu"), 4: ref("content"), 5: ref("tabs"),
         6: text()},
    # The help (code -15, kind 144): 3 the topic row (the six topics: initCells, refreshPage
    # reads its selection), 4 the text box (refreshPage: its first cell is a column, inside the
    # box's view and with state 4 set, which scroll takes as drawn, whose first cell is a label
    # 20 pixels wide: right and left scroll it 11 pixels at a time against the view, which has no
    # width), 6 the part its frame links to, 7 the
    # prefix and 8-13 the six topics, 14-17 the texts of topics 0-2 and 5 (updateLinks); 32-45
    # the headers of topics 3 and 4 (seven each) and 46-55 their items (five each), hidden parts
    # of the column that refreshPage places and shows.
    20: {0: page(entries(*[0] * 6), group(name="content"),
                 box([group(button(), button())], [ref("list")], name="text",
                     inside=[column([group(name=at) for at in range(32, 56)], [label(w=20)], name="list", down=1)]),
                 back=-45),
         1: ref("left"), 2: ref("right"), 3: ref("menu"), 4: ref("text"), 6: ref("content"),
         **{at: text() for at in range(7, 18)}, **{at: ref(at) for at in range(32, 56)}},
    # About (code -16, kind 94): 3 its text panel (layoutRow), 5 the part its frame links to, 6
    # and 7 the texts around the version, 8 its title.
    21: {0: page(text_box(), group(name="content"), back=-45),
         1: ref("left"), 2: ref("right"), 3: ref("panel"), 5: ref("content"),
         **{at: text() for at in range(6, 9)}},
    # The text page (code -21, kind 34): 3 its text panel, 5 the part its frame links to; the
    # texts the code names: 20 its title, 21 its body, 9 and 14 its soft keys (which init gives
    # commands 0 and -45).
    24: {0: page(text_box(), group(name="content")),
         1: ref("left"), 2: ref("right"), 3: ref("panel"), 5: ref("content"),
         **{at: text() for at in (9, 14, 20, 21)}},
    # The store (codes -22 and -20, kind 100): 4 the product tabs, a row (left and right pick a
    # product) whose children are its strip, its arrows and the chosen product's parts: 7 and 8
    # its labels and 3 its column, whose cells are 5 and 6, the buy and catalog buttons (shown,
    # so that updateCurrentZone takes them out before it gives them the product's store
    # questions, -25 and -26, and puts them back; up and down move between them); a tab hands
    # the focus to the column. 9 the product count (type 21, an int), 10 the part its frame links
    # to, 11 its title; 12+k, 16+k, 24+k the texts of product k (init): 12 and 13 name the two
    # products, more and extra; init keeps those the JAD names, in its order.
    37: {0: page(column([group(), group(button(), button()), label(name=7), label(name=8),
                         column([group(), group(button(), button())],
                                [button(label(), name=at, h=1, on=1, shown=1) for at in (5, 6)],
                                name="menu", h=17, down=1)],
                        [button(label(), on=1, target=ref("menu")) for _ in range(2)], name="tabs"),
                 group(name="content"), back=-45),
         1: ref("left"), 2: ref("right"), 3: ref("menu"), 4: ref("tabs"), 5: ref(5), 6: ref(6),
         7: ref(7), 8: ref(8), 9: new(21, i32(2)), 10: ref("content"), 11: text(),
         12: text(b"more"), 13: text(b"extra"), **{at: text() for at in (16, 17, 24, 25)}},
    # The game page (code -11, kind 183, id 851994), also read by its parts: item 0 its tree,
    # 1 and 2 its soft keys (updateChildren; buttons whose first child is a label); 3-5 what its kind-152 part takes (4 a
    # sprite of four blank frames); 14-39 what its ratings panel (kind 132) takes: 14-16,
    # 17-25 (rows coloured by rating), 26 a label, 28, 29 and 30-39 parts (children of one group of the
    # tree: 14 sizes its parent), 27 the rating thresholds (one
    # that no rating reaches, so each row shows its first cell); 43 and 46-61 the soft key
    # labels (updateToolbar picks them by the icon id), empty; the options popup's question
    # (kind 85): 40 its tree, 41 its text panel, 42 its answer row (a list laid across, left and
    # right move between the answers), 44 and 45 the answers, 62-64 its texts (empty).
    26: {0: group(button(label(), name="left"), button(label(), name="right"), group(),
                   group(*[label(name=at) if at == 26 else group(name=at) for at in range(14, 40) if at != 27]),
                   *[group(name=at) for at in range(6, 14)]),
         1: ref("left"), 2: ref("right"), 3: group(), 4: sprite(4), 5: group(),
         **{at: ref(at) for at in range(6, 14)},
         **{at: ref(at) for at in range(14, 40)}, 27: ints(1 << 30),
         **{at: text() for at in range(43, 65) if at not in (44, 45)},
         40: group(box([group(button(), button())], [label(ref((41, 11)))], name=41),
                   column([group(), group(button(), button())],
                          [button(name=44, on=1), button(name=45, on=1)], name=42)),
         **{at: ref(at) for at in (41, 42, 44, 45)}},
    # The game page's HUD (kind 155, id 884763): item 0 its tree, 1 the money, 2 the month and
    # 3 the year (labels), 4 a part, 5-16 the month names.
    27: {0: group(label(name="money"), label(name="month"), label(name="year"),
                  group(name="part")),
         1: ref("money"), 2: ref("month"), 3: ref("year"), 4: ref("part"),
         **{at: text() for at in range(5, 17)}},
    # The build panel (kind 104, id 983070, of the build overlay kind 84; updateLinks): item 28
    # its tree, whose children are the items before it; 0 the area of its list frame, 2 the list
    # of types (a column), 8-12 fields (labels in the style table's font: setText measures its
    # text), 6, 16 and 21-27 pictures (setChild, setFrame), 15 a group whose first child is a
    # picture (applyMode), 29 the rating bar's timeline, 30 a short table, 31 and 32 texts, the
    # others parts.
    30: {**{at: group(name=at) for at in (0, 1, 4, 5, 7, 13, 14, *range(17, 21))},
         2: column([group(), group(button(), button())], name=2, h=15),
         **{at: label(ref((41, 11)), name=at) for at in range(8, 13)},
         15: group(picture(), name=15), **{at: picture(name=at) for at in (6, 16, *range(21, 28))},
         28: group(*[ref(at) for at in range(28) if at != 3]), 29: new(18, i32(0), i8(0), i32(0), i32(0)),
         30: new(20, i16(0)), 31: text(), 32: text()},
    # What the pages' kind-77 parts show (id 917532): item 0, the box that marks the entry with
    # the focus (updateSelection sizes its first child).
    28: {0: group(group())},
    # The city's object layer (kind 141 layout): items 0-11 of table 12 (which needs 10), one
    # sprite per type (render, and the build panel's showRating), and item 0 of table 10.
    10: {0: group()},
    12: {at: sprite() for at in range(12)},
    # The building types (kind 62, id 360459): item 0 the catalog, the type ids in list order
    # (copyMatching); items 1-12 types 0-11, int tables of 22 columns (getTableValue).
    11: {0: ints(*range(12)), **{1 + t: building(t) for t in range(12)}},
    # The city's economy (kind 168, id 458766, laid out by kind 103's updateLinks): items 0-4
    # rate tables by tier (computeCost), 5 the thresholds of stats 0-4 and 6-9 those of stats
    # 6-9 (tierOf: six, descending).
    14: {**{at: ints(70, 80, 90, 100, 110, 120, 130) for at in range(5)},
         **{at: ints(150, 130, 110, 90, 70, 50) for at in range(5, 10)}},
    # The type texts (id 425997, the build panel's slots[20]: findRecord): items 2t and 2t+1
    # for type t, empty.
    13: {at: text() for at in range(24)},
    # The view's frames (kind 124, id 524304): items 0-3, blank sprites, one per tile layer.
    16: {at: sprite() for at in range(4)},
    # The three extras of the session (kinds 21, 187, 131): item 0 is what they show.
    34: {0: group()},
    35: {0: group()},
    36: {0: group()},
    # The style table: item 11 is the font a kind-30 frame caches (buildMenu: textWidth, getLineGap).
    41: {11: font()},
}


def main():
    head = 4 + 4 + 2 + 4 * TABLES
    offsets, body = [], b""
    # Every table that has no items shares one empty table at the end.
    for index in range(TABLES):
        if index in LIBRARY:
            offsets.append(head + len(body))
            body += table(index)
        else:
            offsets.append(None)
    empty_at = head + len(body)
    body += table(None)
    total = head + len(body)
    stream = i32(total) + i32(total) + i16(TABLES)
    stream += b"".join(i32(empty_at if at is None else at) for at in offsets) + body
    os.makedirs(OUT, exist_ok=True)
    with open(os.path.join(OUT, "gamelib.0"), "wb") as out:
        out.write(stream)


if __name__ == "__main__":
    main()
