#!/usr/bin/env python3
"""Writes the game library that the boot and the main menu load: src/main/resources/gamelib.0.

Run from anywhere: python3 src/main/data/gamelib.py

Only what the code needs is written, in its plainest form: images are left out, sounds are
silent and labels whose text the code does not give are empty.

The stream (kind 184, GameState.14 and .12): the parts "/gamelib.0", "/gamelib.1", ... read
one after the other as one stream. Big-endian throughout.
  int start, int end      part length and total length (start == end: a single part)
  short count             number of tables
  int offset[count]       where each table starts, counted from the start of the stream
The header is part of the stream: loadIndex (GameState.11) reads start and end again and drops
them before the count.

A table (kind 113, restore in GameState.10):
  int n, short[n]         dropped
  int items, int refs     number of items; number of objects written inline (all depths)
  object[items]           each read by readObject (GameState.4) with its type byte
An object:
  short ref               0: an object follows inline, 1: null, r >= 2: the (r - 2)th item
                          of the tables this one depends on, then of the inline objects
  byte type               only where the reader asks for it (top-level items and most children)
  ...                     what the type's reader takes (GameState.4 readObject, GameState.15 load)

Resources are asked for by id (createNode, GameState.17): id >> 15 is the table, id & 32767
the cell of the kind-1 manager; both are equal in every id the code uses. The dependencies of
an id (collectPrerequisites, GameState.11) are loaded first.

Ids asked for by the boot (kind 116 update, GameState.2) and the main menu:
  0        table 0: item 0 is the loading overlay put on the root panel (setMirror,
           GameState.3): an empty group.
  32769    table 1, the home form (kind 16 buildChildren, GameState.6): item 0 is the list of
           product references, a text (loadItems, GameState.10): empty.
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
    """Bytes of an object and the number of objects it writes inline."""

    def __init__(self, data=b"", inline=0):
        self.data = data
        self.inline = inline


NULL = Obj(i16(1))


def new(type_, *parts, typed=True):
    """An inline object: ref 0, the type byte if typed, then the parts (bytes or Obj)."""
    obj = Obj(i16(0) + (i8(type_) if typed else b""), 1)
    for part in parts:
        if isinstance(part, Obj):
            obj.data += part.data
            obj.inline += part.inline
        else:
            obj.data += part
    return obj


def text(s=b"", typed=True):
    """Type 4, a TextBuffer: short length, then the bytes with their 0 at the end."""
    return new(4, i16(len(s) + 1), s + b"\0", typed=typed)


def bounds(x=0, y=0, w=0, h=0, flag=0):
    """readBounds (GameState.19): x, y, w, h, a flag byte."""
    return i16(x) + i16(y) + i16(w) + i16(h) + i8(flag)


def node(*children):
    """What copyFrom reads: bounds, states 2 and 3, state 0, state 1, a short count of
    children, the children; each child is chained to the node (getChildAt)."""
    return [bounds(), i16(0), i16(0), i8(0), i8(0), i16(len(children))] + list(children)


def group(*children):
    """Type 11, a kind-110 group: a node and nothing more."""
    return new(11, *node(*children))


def button(*children):
    """Type 13, a kind-105 button: a node, its target (null), states 4, 8 and 7."""
    return new(13, *node(*children), NULL, i8(0), i8(0), i8(0))


def label(font=NULL):
    """Type 14, a kind-180 label: bounds, its text (empty), its font, state 2, a short that
    is dropped, state 0."""
    return new(14, bounds(), text(typed=False), font, i8(0), i16(0), i8(0))


def box(children=(), cells=(), type_=17):
    """Type 17, a kind-49 box (readFully): a node, up and down arrows and a scroll bar (null),
    states 4 and 5, the cell count, the room for cells, state 6, the cells (getCell)."""
    return new(type_, *node(*children), NULL, NULL, NULL, i8(0), i8(0),
               i32(len(cells)), i32(len(cells)), i16(0), *cells)


def table(items):
    """items: {position: Obj}; the positions in between hold null."""
    size = max(items) + 1 if items else 0
    objs = [items.get(at, NULL) for at in range(size)]
    body = b"".join(obj.data for obj in objs)
    refs = sum(obj.inline for obj in objs)
    return i32(0) + i32(size) + i32(refs) + body


# The tables by index, each {item position: object}; the others are empty.
LIBRARY = {
    0: {0: group()},
    1: {0: text()},
    25: {0: group(), 1: button(label()), 2: button(label()),
         3: box([group(), group(group(), group())], [button()]),
         4: box([group(), group(group(), group())], [group()]),
         7: button(), 8: button(), 9: group(), 15: text(), 19: text()},
    41: {11: group()},
}


def main():
    empty = table({})
    head = 4 + 4 + 2 + 4 * TABLES
    offsets, body = [], b""
    # Every table that has no items shares one empty table at the end.
    for index in range(TABLES):
        if index in LIBRARY:
            offsets.append(head + len(body))
            body += table(LIBRARY[index])
        else:
            offsets.append(None)
    empty_at = head + len(body)
    body += empty
    total = head + len(body)
    data = i32(total) + i32(total) + i16(TABLES)
    data += b"".join(i32(empty_at if at is None else at) for at in offsets) + body
    os.makedirs(OUT, exist_ok=True)
    with open(os.path.join(OUT, "gamelib.0"), "wb") as out:
        out.write(data)


if __name__ == "__main__":
    main()
